/*
 * Checks background music for recordings. It covers choosing a track in MusicActivity, a
 * music-mode recording that ends on its own, and VideoModel adding the music to a finished video
 * as a sound track. pickMusic() plays out the round trip an activity result needs under
 * Robolectric: it takes the intent started for a result, builds MusicActivity with it, picks an
 * item, and hands that activity's result back to the main activity. The compose test reads the
 * tracks of a real MP4 before and after through mp4parser.
 */
package com.mitabex.rcfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.mitabex.rcfpv.activity.MusicActivity;
import com.mitabex.rcfpv.interfaces.OnMusicComposeListener;
import com.mitabex.rcfpv.models.VideoModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class MusicTest extends AppRig {

    /** The music button opens MusicActivity; the item at position is picked. */
    private void pickMusic(int position) {
        // The intent is taken from the started-for-result record so that the result can be matched
        // back to this request.
        view(R.id.down_menu_btn_music).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, request).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) music.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking by position sets MusicActivity's result intent.
        list.performItemClick(null, position, position);
        // Robolectric delivers no result by itself, so receiveResult passes the picked music to
        // onActivityResult.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(music).getResultIntent());
        // idle lets the work posted by the result run.
        idle();
    }

    @Test
    public void musicActivityOffersNoneAppAndPhoneMusic() throws Exception {
        File phoneMusic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        phoneMusic.mkdirs();
        // An empty file in the public Music folder stands as phone music; the list shows it after
        // the none entry and the app's own chime.m4a.
        new File(phoneMusic, "song.m4a").createNewFile();
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) music.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, list.getCount());
        assertEquals("chime.m4a", list.getItemAtPosition(1));
        list.performItemClick(null, 2, 2);
        // Position 2, phone music, is returned as choose 3 together with its file path.
        assertEquals(3, shadowOf(music).getResultIntent().getIntExtra("choose", 0));
        assertTrue(shadowOf(music).getResultIntent().getStringExtra("path").endsWith("song.m4a"));
    }

    @Test
    public void musicModeRecordingStopsBeforeTheMusicEnds() {
        start();
        view(R.id.main_play_btn).performClick();
        pickMusic(1);
        // Picking the chime turns music mode on, which this view shows.
        assertEquals(View.VISIBLE, view(R.id.device_video_mv_mode).getVisibility());
        clickTopItem(2);
        // Four seconds into the recording nothing is saved yet. By five seconds it has stopped on
        // its own and the file is scanned, with no second click.
        idleFor(4000);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        idleFor(1000);
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        // Position 0 turns the music off again.
        pickMusic(0);
        assertEquals(View.GONE, view(R.id.device_video_mv_mode).getVisibility());
    }

    @Test
    public void videoModelPutsTheMusicIntoTheVideoOnlyWithMusic() throws Exception {
        start();
        File video = new File(activity.getCacheDir(), "clip.mp4");
        // The sample clip comes from the test resources and is copied to a file, because composing
        // changes the file in place.
        try (InputStream clip = getClass().getResourceAsStream("/clip.mp4")) {
            Files.copy(clip, video.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        List<String> events = new ArrayList<>();
        VideoModel model = new VideoModel(fragment);
        model.setCurrentVideoPath(video.getPath());
        // The listener records the file's track handlers when composing starts and when it
        // finishes.
        model.setOnMusicComposeListener(new OnMusicComposeListener() {
            @Override
            public void onComposeStart() {
                events.add("start " + tracks(video));
            }

            @Override
            public void onComposeFinish() {
                events.add("finish " + tracks(video));
            }
        });
        // Without a music type or name this call adds no event, since the final list holds only
        // one start.
        model.startCompose();
        model.setType(1);
        model.setName("chime.m4a");
        model.startCompose();
        // With type 1 and the chime named, composing runs; the loop polls isRecording until it is
        // done.
        while (model.isRecording()) {
            Thread.sleep(50);
        }
        // Before composing the file holds only the vide track; afterwards it also has a soun
        // track.
        assertEquals("[start [vide], finish [vide, soun]]", events.toString());
    }

    /**
     * Lists each track's handler and closes the track; any parse failure fails the test as an
     * AssertionError.
     */
    private static List<String> tracks(File video) {
        List<String> handlers = new ArrayList<>();
        try {
            for (Track track : MovieCreator.build(video.getPath()).getTracks()) {
                handlers.add(track.getHandler());
                track.close();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return handlers;
    }
}
