/*
 * Builds a list of music choices and returns the picked one as the result Intent, with the extras
 * choose, path and name. Entries are collected in order: the none entry, then each file of the
 * assets' music folder, then the .m4a and .mp4 files of the shared music folder.
 */
package com.mitabex.rcfpv.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitabex.rcfpv.R;
import com.mitabex.rcfpv.utils.Dbug;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the music of a music video: none (choose 0), the app's own (choose 1, name) or an MP4
 * audio file of the phone's music folder (choose 3, path).
 */
public class MusicActivity extends Activity {

    /**
     * These are parallel lists: the title at each position belongs to the Intent at the same
     * position, and the click handler relies on that.
     */
    private final List<String> mTitles = new ArrayList<>();
    private final List<Intent> mChoices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addChoice(getString(R.string.music_none), 0, null, null);
        try {
            for (String name : getAssets().list("music")) {
                addChoice(name, 1, null, name);
            }
        } catch (IOException e) {
            Dbug.e("MusicActivity", "no music in assets: " + e);
        }
        // listFiles gives null when the folder is missing or unreadable, hence the empty array
        // below.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        for (File file : files == null ? new File[0] : files) {
            // The suffix test is case-sensitive, so "SONG.M4A" is left out.
            if (file.getName().endsWith(".m4a") || file.getName().endsWith(".mp4")) {
                addChoice(file.getName(), 3, file.getPath(), file.getName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mTitles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, mChoices.get(position));
            finish();
        });
        setContentView(list);
    }

    private void addChoice(String title, int choose, String path, String name) {
        mTitles.add(title);
        mChoices.add(new Intent().putExtra("choose", choose).putExtra("path", path).putExtra("name", name));
    }
}
