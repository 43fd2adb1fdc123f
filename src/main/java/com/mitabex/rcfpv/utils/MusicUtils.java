/*
 * Works out the length of the chosen music from its MP4 movie header and keeps it for getDuration.
 * Asset music is first copied once into the cache folder, so it has a file path.
 */
package com.mitabex.rcfpv.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieHeaderBox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** The music chosen for a music video (MP4 audio): the app's own under assets/music, or a file. */
public class MusicUtils {

    private final Context mContext;
    private long mDuration;

    public MusicUtils(Context context) {
        mContext = context;
    }

    /** A music of the app's assets by name (types 1 and 2). */
    public void setComposeMusic(AssetManager assetManager, int type, String name) {
        setComposeMusic(getAssetMusic(assetManager, mContext.getCacheDir(), name).getPath());
    }

    public void setComposeMusic(String path) {
        try (IsoFile isoFile = new IsoFile(path)) {
            MovieHeaderBox header = isoFile.getMovieBox().getMovieHeaderBox();
            // Header units to ms: 441000 at timescale 44100 gives 10000 ms; multiplying first
            // keeps the precision.
            mDuration = header.getDuration() * 1000 / header.getTimescale();
        } catch (IOException | RuntimeException e) {
            Dbug.e("MusicUtils", "no duration in " + path + ": " + e);
            mDuration = 0;
        }
    }

    /** The chosen music's length in ms. */
    public long getDuration() {
        return mDuration;
    }

    /** The app's music assets/music/name as a file in folder, copied there once. */
    public static File getAssetMusic(AssetManager assetManager, File folder, String name) {
        File file = new File(folder, name);
        // An existing file of that name is reused as it is.
        if (!file.exists()) {
            try (InputStream in = assetManager.open("music/" + name)) {
                // Closes only the output; the asset stream is closed by this try.
                StorageUtil.copy(in, file);
            } catch (IOException e) {
                // The file is returned even after a failed copy, and setComposeMusic then logs and
                // keeps 0.
                Dbug.e("MusicUtils", "copy " + name + ": " + e);
            }
        }
        return file;
    }
}
