/*
 * Checks the screens reached from the main menu: help, settings and the media library. open()
 * clicks a menu button, takes the intent the activity tried to start, and builds that screen with
 * it, because Robolectric records started activities without launching them. Each screen's content
 * is read by child position under android.R.id.content, so the tests depend on the order in which
 * the views are built.
 */
package com.mitabex.rcfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mitabex.rcfpv.activity.BrowseFileActivity;
import com.mitabex.rcfpv.activity.GenericActivity;
import com.mitabex.rcfpv.libs.MyScaleView;
import com.mitabex.rcfpv.tools.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuScreensTest extends AppRig {

    /** The screen that the menu button starts, opened with its intent. */
    private Activity open(int button) {
        view(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only the media library has its own class; any other menu target is a GenericActivity
        // driven by the intent.
        Class<? extends Activity> screen = intent.getComponent().getClassName().endsWith("BrowseFileActivity")
                ? BrowseFileActivity.class : GenericActivity.class;
        // setup() runs create, start and resume, so the content is in place.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void helpShowsTheHelpText() {
        start();
        ViewGroup help = open(R.id.main_help_btn).findViewById(android.R.id.content);
        // The help text is the first child of the screen's first view.
        TextView text = (TextView) ((ViewGroup) help.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.help_text), text.getText().toString());
    }

    @Test
    public void settingsPersistAndTakeEffect() {
        start();
        ViewGroup settings = (ViewGroup) ((ViewGroup) open(R.id.main_setting_btn).findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the first two options checks them; opening settings again must show both still
        // checked, which shows they were stored.
        settings.getChildAt(0).performClick();
        settings.getChildAt(1).performClick();
        settings = (ViewGroup) ((ViewGroup) open(R.id.main_setting_btn).findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((CheckBox) settings.getChildAt(0)).isChecked() && ((CheckBox) settings.getChildAt(1)).isChecked());
        assertTrue(PreferencesHelper.getSharedPreferences(activity).getBoolean("right_hand_mode", false));
        // Back on the main screen, one click on the vertical add button leaves the vertical scale
        // at 12.
        view(R.id.view_control_device_vertical_add).performClick();
        assertEquals(12, ((MyScaleView) view(R.id.view_control_device_vertical_bar)).getCurrentValue());
    }

    @Test
    public void mediaLibraryListsPhotosAndVideosOrSaysThereAreNone() {
        start();
        TextView none = (TextView) ((ViewGroup) open(R.id.main_media_btn).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(R.string.no_media), none.getText().toString());
        // Take a photo (item 1), wait, start and stop a recording (item 2 twice), then return to
        // the menu (item 0).
        view(R.id.main_play_btn).performClick();
        clickTopItem(1);
        idleFor(600);
        clickTopItem(2);
        clickTopItem(0);
        ListView list = (ListView) ((ViewGroup) open(R.id.main_media_btn).findViewById(android.R.id.content)).getChildAt(0);
        // Reopened, the library lists two entries, with the photo first.
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().startsWith("IMG_"));
        assertTrue(list.getItemAtPosition(1).toString().startsWith("VID_"));
    }
}
