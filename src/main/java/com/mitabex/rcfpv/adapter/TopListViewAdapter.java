/*
 * Turns a list of tab names into the top bar's views, one per name, building each view fresh on
 * every getView. Names are matched against string resources to pick special behaviour. The icon
 * comes from the name-to-icon map unless the item's state picks another. The setters only store
 * state; the bar changes only when the host asks for the views again, as after
 * notifyDataSetChanged.
 */
package com.mitabex.rcfpv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitabex.rcfpv.R;
import com.mitabex.rcfpv.tools.FlyController;

import java.util.List;
import java.util.Map;

/** The top bar: one icon a name; the states it is told of show on their items. */
public class TopListViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mList;
    private final Map<String, Integer> mIconMap;
    private boolean isTurn180;
    private boolean isRecordVideo;
    /**
     * Text shown on the record item while recording. It is reset to "00:00" each time recording is
     * switched on or off.
     */
    private String mTimer = "";
    /**
     * Power level as a number. 14 and 9 pick their own icons; any other value, this starting 4
     * included, shows icon_power_30.
     */
    private int mCurrPower = 4;
    private boolean isMenuOpen;
    private boolean isFixedHeightMode;
    private boolean isControlMode;

    public TopListViewAdapter(Context context, List<String> list, Map<String, Integer> iconMap) {
        mContext = context;
        mList = list;
        mIconMap = iconMap;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String name = mList.get(position);
        // While recording, the record item becomes a text view showing the timer in place of its
        // icon, and none of the checks below run.
        if (isRecordVideo && is(name, R.string.tab_record_video)) {
            TextView timerView = new TextView(mContext);
            timerView.setGravity(Gravity.CENTER);
            timerView.setBackgroundColor(0xFFD32F2F);
            timerView.setTextColor(Color.WHITE);
            timerView.setText(mTimer);
            return timerView;
        }
        // This is null when the name has no map entry. In that case the image view stays empty
        // unless a case below sets an icon.
        Integer icon = mIconMap.get(name);
        boolean highlighted = false;
        if (is(name, R.string.tab_power)) {
            icon = mCurrPower == 14 ? R.mipmap.icon_power_100
                    : mCurrPower == 9 ? R.mipmap.icon_power_60 : R.mipmap.icon_power_30;
        } else if (is(name, R.string.tab_control_mode)) {
            icon = isControlMode ? R.mipmap.icon_control_model_on : R.mipmap.icon_control_model_off;
        } else if (is(name, R.string.tab_fixed_height)) {
            icon = isFixedHeightMode ? R.drawable.drawable_fixed_height_yellow : R.drawable.drawable_fixed_height;
        } else if (is(name, R.string.tab_turn_180)) {
            // These two keep their mapped icon and only pass their flag on to
            // FlyController.showState.
            highlighted = isTurn180;
        } else if (is(name, R.string.tab_down_menu)) {
            highlighted = isMenuOpen;
        }
        ImageView imageView = new ImageView(mContext);
        if (icon != null) {
            imageView.setImageResource(icon);
        }
        FlyController.showState(imageView, highlighted);
        return imageView;
    }

    /**
     * Compares with the resource string in the current locale, so list entries must come from the
     * same resources to be recognised.
     */
    private boolean is(String name, int resId) {
        return name.equals(mContext.getString(resId));
    }

    public void setTurn180(boolean turn180) {
        isTurn180 = turn180;
    }

    /**
     * Used both to start and to stop recording. Either way the timer text goes back to "00:00"
     * until setTimer gives a new value.
     */
    public void setRecordVideo(boolean recordVideo) {
        isRecordVideo = recordVideo;
        mTimer = "00:00";
    }

    public void setTimer(String timer) {
        mTimer = timer;
    }

    public void setCurrPower(int currPower) {
        mCurrPower = currPower;
    }

    public boolean isMenuOpen() {
        return isMenuOpen;
    }

    public void setMenuOpen(boolean menuOpen) {
        isMenuOpen = menuOpen;
    }

    public void setFixedHeightMode(boolean fixedHeightMode) {
        isFixedHeightMode = fixedHeightMode;
    }

    public boolean isControlMode() {
        return isControlMode;
    }

    public void setControlMode(boolean controlMode) {
        isControlMode = controlMode;
    }
}
