/*
 * Builds its screen in code from the key_fragment_tag extra. The settings tag gives a column of
 * check boxes, each tied to one boolean preference. Any other value, a missing one included, gives
 * the scrollable help text.
 */
package com.mitabex.rcfpv.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitabex.rcfpv.R;
import com.mitabex.rcfpv.tools.PreferencesHelper;

/** Shows what key_fragment_tag names: "settings_fragment" the settings, "instructions_fragment" the help. */
public class GenericActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("settings_fragment".equals(getIntent().getStringExtra("key_fragment_tag"))) {
            LinearLayout settings = new LinearLayout(this);
            settings.setOrientation(LinearLayout.VERTICAL);
            settings.addView(setting(R.string.settings_right_hand, "right_hand_mode"));
            settings.addView(setting(R.string.settings_fine_tune, "fine_tunE_params"));
            setContentView(settings);
        } else {
            TextView help = new TextView(this);
            help.setText(R.string.help_text);
            ScrollView scrollView = new ScrollView(this);
            scrollView.addView(help);
            setContentView(scrollView);
        }
    }

    /**
     * Makes one check box that starts from the value stored under key, false when none is stored.
     * It writes each change back at once, so there is no separate save step. The key is used
     * verbatim for both the read and the write.
     */
    private CheckBox setting(int label, String key) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(label);
        checkBox.setChecked(PreferencesHelper.getSharedPreferences(this).getBoolean(key, false));
        checkBox.setOnCheckedChangeListener((view, checked) -> PreferencesHelper.putBooleanValue(this, key, checked));
        return checkBox;
    }
}
