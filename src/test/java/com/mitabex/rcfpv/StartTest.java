/*
 * Checks the first screens: the main menu with its four buttons and the one-time disclaimer, the
 * stick swap of right-hand mode, and the play screen's ten-item top bar. stop() and start() are
 * paired to show what survives a restart.
 */
package com.mitabex.rcfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.mitabex.rcfpv.libs.HorizontalListView;
import com.mitabex.rcfpv.tools.PreferencesHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppRig {

    @Test
    public void firstStartShowsTheMenuAndTheDisclaimerOnce() {
        start();
        assertEquals(View.VISIBLE, view(R.id.device_menu_layout).getVisibility());
        for (int id : new int[]{R.id.main_play_btn, R.id.main_help_btn, R.id.main_setting_btn, R.id.main_media_btn}) {
            assertNotNull(((ImageView) view(id)).getDrawable());
        }
        // The disclaimer dialog is found by its fragment tag on the first start and is absent
        // after a restart, so it is shown only once.
        assertNotNull(activity.getFragmentManager().findFragmentByTag("dialog_declare"));
        stop();
        start();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog_declare"));
    }

    @Test
    public void rightHandModeSwapsTheSticks() {
        // The preference is stored before start, so the control screen is built with it.
        PreferencesHelper.putBooleanValue(RuntimeEnvironment.getApplication(), "right_hand_mode", true);
        start();
        view(R.id.main_play_btn).performClick();
        // Top item 3 enters control mode so the sticks are laid out.
        clickTopItem(3);
        int[] left = new int[2];
        int[] right = new int[2];
        view(R.id.view_control_device_left_rocker).getLocationInWindow(left);
        view(R.id.view_control_device_right_rocker).getLocationInWindow(right);
        // The sticks are swapped: the left stick sits past x 400 and the right stick before it.
        assertTrue(left[0] > 400 && right[0] < 400);
    }

    @Test
    public void playShowsTheTopBarAndBackShowsTheMenu() {
        start();
        view(R.id.main_play_btn).performClick();
        assertEquals(View.GONE, view(R.id.device_menu_layout).getVisibility());
        HorizontalListView topBar = view(R.id.bar_device_top_list_view);
        // Playing hides the menu and fills the top bar with ten image items; item 0 returns to the
        // menu.
        assertEquals(10, topBar.getChildCount());
        for (int i = 0; i < 10; i++) {
            assertNotNull(((ImageView) topBar.getChildAt(i)).getDrawable());
        }
        clickTopItem(0);
        assertEquals(View.VISIBLE, view(R.id.device_menu_layout).getVisibility());
    }
}
