/*
 * Calls StreamClient's static entry points by hand and checks their effects on the activity,
 * MainApplication and the client. Message 5 sets the version text and the double-camera flag, and
 * message 2 clears the flag. A JPEG frame marks the started client active, and later frames reach
 * the ImageView of the fragment the play button opens. Leaving that screen clears isOpenStream,
 * and destroying the activity stops the server.
 */
package com.mitabex.rcfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.mitabex.rcfpv.base.MainApplication;
import com.mitabex.rcfpv.utils.StreamClient;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

/** The native library's calls into StreamClient, made by hand. */
public class StreamTest extends AppRig {

    @Test
    public void messageSetsResolutionAndDoubleCamera() {
        start();
        StreamClient.functionMessage(5);
        idle();
        assertEquals("5", ((TextView) view(R.id.main_version_tv)).getText().toString());
        assertTrue(MainApplication.getInstance().isDoubleCamera());
        StreamClient.functionMessage(77);
        StreamClient.functionMessage(88);
        idle();
        // Messages 77 and 88 leave the fake resolution number at the 5 set by the first message.
        assertEquals(5, MainApplication.getInstance().getFakeResolutionNumber());
        StreamClient.functionMessage(2);
        // No idle() comes before this check, so the flag must change inside functionMessage
        // itself.
        assertFalse(MainApplication.getInstance().isDoubleCamera());
    }

    @Test
    public void framesOpenTheOtherScreenWhichShowsThem() throws Exception {
        start();
        assertTrue(StreamClient.getInstance().isStartServer());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        StreamClient.functionPicture(jpeg.toByteArray(), jpeg.size(), (byte) 0);
        assertTrue(StreamClient.getInstance().isActive());
        view(R.id.main_play_btn).performClick();
        idle();
        ImageView frames = (ImageView) activity.getSupportFragmentManager().findFragmentByTag("device_bl_fragment").getView();
        StreamClient.functionPicture(jpeg.toByteArray(), jpeg.size(), (byte) 0);
        idle();
        assertNotNull(frames.getDrawable());
        activity.onBackPressed();
        idle();
        // isOpenStream is private and is read by reflection, so renaming it breaks this test only
        // at run time.
        Field isOpenStream = StreamClient.class.getDeclaredField("isOpenStream");
        isOpenStream.setAccessible(true);
        assertFalse(isOpenStream.getBoolean(StreamClient.getInstance()));
        controller.pause().stop().destroy();
        assertFalse(StreamClient.getInstance().isStartServer());
    }
}
