/*
 * Replaces the sound of a recorded video with a music track. The setters gather the choice and the
 * video path. startCompose then resolves the music file on the calling thread and runs compose on
 * a new thread. compose keeps the video's picture tracks, cuts the music to their length, writes
 * the result next to the video and moves it over the original.
 */
package com.mitabex.rcfpv.models;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.mitabex.rcfpv.interfaces.OnMusicComposeListener;
import com.mitabex.rcfpv.utils.Dbug;
import com.mitabex.rcfpv.utils.MusicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Puts the chosen music (type 1 or 2: the app's, by name; 3: a file) into a recorded video as its sound track. */
public class VideoModel {

    private static final String TAG = "VideoModel";
    private final Fragment mFragment;
    private int mType;
    private String mName;
    private String mMusicPath;
    private String mCurrentVideoPath;
    private OnMusicComposeListener mListener;
    private Thread mComposeThread;
    /**
     * Set on the caller's thread and read on the worker, hence volatile.
     */
    private volatile boolean isCancelled;

    public VideoModel(Fragment fragment) {
        mFragment = fragment;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setMusicPath(String musicPath) {
        mMusicPath = musicPath;
    }

    public void setCurrentVideoPath(String videoPath) {
        mCurrentVideoPath = videoPath;
    }

    public void setOnMusicComposeListener(OnMusicComposeListener listener) {
        mListener = listener;
    }

    /** With music chosen, composes on a worker thread between onComposeStart and onComposeFinish. */
    public void startCompose() {
        // The listener is read once, so setting another later does not change who hears about a
        // compose already started.
        final OnMusicComposeListener listener = mListener;
        if (mType == 0 || listener == null || mCurrentVideoPath == null) {
            return;
        }
        Context context = mFragment.getActivity();
        // Type 3 uses the stored path. Any other non-zero type asks MusicUtils.getAssetMusic for a
        // file for the asset name, passing the cache folder along.
        final String musicPath = mType == 3 ? mMusicPath
                : MusicUtils.getAssetMusic(context.getAssets(), context.getCacheDir(), mName).getPath();
        final String videoPath = mCurrentVideoPath;
        isCancelled = false;
        mComposeThread = new Thread(() -> {
            // Both callbacks run on the worker thread, and onComposeFinish comes even when
            // composing failed.
            listener.onComposeStart();
            try {
                compose(videoPath, musicPath);
            } catch (IOException | RuntimeException e) {
                Dbug.e(TAG, "compose " + videoPath + ": " + e);
            }
            listener.onComposeFinish();
        });
        mComposeThread.start();
    }

    private void compose(String videoPath, String musicPath) throws IOException {
        Movie video = MovieCreator.build(videoPath);
        Movie music = MovieCreator.build(musicPath);
        Movie composed = new Movie();
        double seconds = 0;
        for (Track track : video.getTracks()) {
            // Only picture tracks are kept, so any sound the video had is dropped.
            if ("vide".equals(track.getHandler())) {
                composed.addTrack(track);
                // The length in seconds comes from the last picture track: a duration of 900000 at
                // timescale 90000 gives 10.
                seconds = (double) track.getDuration() / track.getTrackMetaData().getTimescale();
            }
        }
        for (Track track : music.getTracks()) {
            if ("soun".equals(track.getHandler())) {
                // The music is cut to the video's length
                long[] durations = track.getSampleDurations();
                // Sample durations are summed until they reach the video's end, so the last sample
                // may run past it. For a 10 s video, at timescale 44100 with 1024-tick samples,
                // end is 441000. 430 samples reach only 440320, so 431 are kept.
                long end = (long) (seconds * track.getTrackMetaData().getTimescale());
                int samples = 0;
                for (long time = 0; samples < durations.length && time < end; samples++) {
                    time += durations[samples];
                }
                composed.addTrack(new CroppedTrack(track, 0, samples));
            }
        }
        File out = new File(videoPath + ".tmp");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            new DefaultMp4Builder().build(composed).writeContainer(stream.getChannel());
        } finally {
            for (Track track : video.getTracks()) {
                track.close();
            }
            for (Track track : music.getTracks()) {
                track.close();
            }
        }
        // The flag is read only here, after the file is complete, so a stop throws the finished
        // result away and the recorded video stays. A failed rename does the same.
        if (isCancelled || !out.renameTo(new File(videoPath))) {
            out.delete();
        }
    }

    public boolean isRecording() {
        return mComposeThread != null && mComposeThread.isAlive();
    }

    /** Stops the composing: the video stays as it was recorded. */
    public void stopRecorder() {
        isCancelled = true;
    }
}
