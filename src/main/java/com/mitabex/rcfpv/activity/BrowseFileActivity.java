/*
 * Finds the record folder for the camera named in the key_dir_type extra and lists its file names,
 * sorted, one per row. When there is nothing to list, it shows a single no-media message instead.
 */
package com.mitabex.rcfpv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitabex.rcfpv.R;
import com.mitabex.rcfpv.base.MainApplication;
import com.mitabex.rcfpv.utils.AppUtils;

import java.io.File;
import java.util.Arrays;

/** Lists the photos and videos saved for the camera that key_dir_type names ("front_view"). */
public class BrowseFileActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dirType = getIntent().getStringExtra("key_dir_type");
        // File.list gives null when the path is not a readable directory, so a missing folder and
        // an empty one both end in the message below.
        String[] names = new File(AppUtils.splicingFilePath(MainApplication.getInstance().getAppName(),
                dirType, "record", null)).list();
        if (names == null || names.length == 0) {
            TextView empty = new TextView(this);
            empty.setText(R.string.no_media);
            setContentView(empty);
            return;
        }
        // Sorts in plain String order, so "b10" comes before "b9".
        Arrays.sort(names);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(list);
    }
}
