/*
 * Binds each sleep timing rule to a row showing its trigger time, repeat days, target state and an
 * enable switch. convert reads the rule's trigger items through CronUtil into a DateBean. It
 * formats the hour and minute with formatTime. It turns the DateBean's week list into a label with
 * returnUserSelectType, which looks up day names in the seven-entry table built by the
 * constructor. Row taps and switch releases go to a single OnItemLickListener, if one is set.
 */
package com.veldevan.automationmodule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veldevan.automationmodule.R;
import com.veldevan.automationmodule.activity.AddTimingActivity;
import com.veldevan.automationmodule.model.bean.DateBean;
import com.veldevan.automationmodule.model.bean.SleepTimerItem;
import com.veldevan.automationmodule.model.bean.SleepTimingInfoBean;
import com.veldevan.automationmodule.utils.CronUtil;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.utils.ILStringUtils;
import com.xiaomi.smarthome.common.ui.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠定时适配器
 */
public class SleepTimingAdapter extends ComRecyclerAdapter<SleepTimingInfoBean> {
    private static final String TAG = SleepTimingAdapter.class.getSimpleName();

    // 星期一到星期日的序号
    private static final Integer ONE = 1;
    private static final Integer TWO = 2;
    private static final Integer THREE = 3;
    private static final Integer FOUR = 4;
    private static final Integer FIVE = 5;
    private static final Integer SIX = 6;
    private static final Integer SEVEN = 7;

    /**
     * Receives row and switch events; while it is null, taps on rows and switches are ignored.
     */
    private OnItemLickListener onItemLickListener;

    /**
     * Day names indexed by weekday number minus one, with Monday at 0 and Sunday at 6;
     * returnUserSelectType depends on this order.
     */
    private ArrayList<SleepTimerItem> sleepTimerItems =new ArrayList<SleepTimerItem>();

    @Override
    public int getItemLayoutID(int viewType) {
        // Every row uses this same layout whatever the viewType.
        return R.layout.sleep_data_item;
    }

    public SleepTimingAdapter(Context context, List<SleepTimingInfoBean> list) {
        super(context, list);
        // Built in Monday-to-Sunday order so that list position equals weekday number minus one;
        // names come from string resources through the context passed to super.
        SleepTimerItem monday =new SleepTimerItem(getResourcesString(R.string.plug_timer_monday), AddTimingActivity.MONDAY_INDEX,false);
        SleepTimerItem tuesday =new SleepTimerItem(getResourcesString(R.string.plug_timer_tuesday), AddTimingActivity.TUESDAY_INDEX,false);
        SleepTimerItem wednesday =new SleepTimerItem(getResourcesString(R.string.plug_timer_wednesday), AddTimingActivity.WEDNESDAY_INDEX,false);
        SleepTimerItem thursday =new SleepTimerItem(getResourcesString(R.string.plug_timer_thursday), AddTimingActivity.THURSDAY_INDEX,false);
        SleepTimerItem friday =new SleepTimerItem(getResourcesString(R.string.plug_timer_friday), AddTimingActivity.FRIDAY_INDEX,false);
        SleepTimerItem saturday =new SleepTimerItem(getResourcesString(R.string.plug_timer_saturday), AddTimingActivity.SATURDAY_INDEX,false);
        SleepTimerItem sunday =new SleepTimerItem(getResourcesString(R.string.plug_timer_sunday), AddTimingActivity.SUNDAY_INDEX,false);
        sleepTimerItems.add(monday);
        sleepTimerItems.add(tuesday);
        sleepTimerItems.add(wednesday);
        sleepTimerItems.add(thursday);
        sleepTimerItems.add(friday);
        sleepTimerItems.add(saturday);
        sleepTimerItems.add(sunday);

    }

    public OnItemLickListener getOnItemLickListener() {
        return onItemLickListener;
    }

    public void setOnItemLickListener(OnItemLickListener onItemLickListener) {
        this.onItemLickListener = onItemLickListener;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void convert(final BaseRecyclerHolder baseRecyclerHolder, final SleepTimingInfoBean itemData, final int position, boolean isScrolling) {
        TextView textView_time = baseRecyclerHolder.itemView.findViewById(R.id.device_sleep_time);
        TextView textView_day = baseRecyclerHolder.itemView.findViewById(R.id.device_sleep_day);
        TextView textView_mi = baseRecyclerHolder.itemView.findViewById(R.id.device_sleep_state);
        final SwitchButton switchButton = baseRecyclerHolder.itemView.findViewById(R.id.sleep_switch);
        // Only the row at position 0 hides its divider; other rows do not touch its visibility.
        if (position == 0) {
            View view_line = baseRecyclerHolder.itemView.findViewById(R.id.list_line);
            view_line.setVisibility(View.GONE);
        }

        // Stays null when the rule has no trigger items, and then neither the time text nor the
        // day text is set.
        DateBean dateBean = null;
        List<SleepTimingInfoBean.TriggersBean.ItemsBean> items = itemData.getTriggers().getItems();
        // Each trigger overwrites the time text and dateBean, so with several triggers the row
        // shows only the last one's time and weekdays.
        for (int i = 0; i < items.size(); i++) {
            SleepTimingInfoBean.TriggersBean.ItemsBean itemsBean = items.get(i);
            //时间
            dateBean = CronUtil.getCronToDate(itemsBean.getParams());
            String hour = dateBean.getHour();
            String minute = dateBean.getMinute();
            String formatTime = formatTime(hour, minute);

            textView_time.setText(formatTime);
        }
        if (dateBean != null) {
            //转日期
            List<Integer> week = dateBean.getWeek();
            String returnUserSelectType = returnUserSelectType(week);
            textView_day.setText(returnUserSelectType);
        }
        List<SleepTimingInfoBean.ActionsBean> serviceActions = itemData.getActions();
        // As with triggers, each action overwrites the state text, so the last action's localized
        // value name is shown, inserted into the imi_device_sleep_state format string.
        for (int i = 0; i < serviceActions.size(); i++) {
            SleepTimingInfoBean.ActionsBean serviceAction = serviceActions.get(i);
            String serviceActionKey = serviceAction.getParams().getLocalizedCompareValueName();
            textView_mi.setText(context.getResources().getString(R.string.imi_device_sleep_state, serviceActionKey));
        }
        switchButton.setChecked(itemData.isEnable());

        // position is captured at bind time and passed to the listener along with the rule.
        baseRecyclerHolder.itemView.setOnClickListener(v -> {
            if (onItemLickListener != null) {
                onItemLickListener.onItemLickListener(itemData, position);
            }
        });
        // A touch listener runs before the switch's own touch handling; reporting on ACTION_UP and
        // returning false lets the switch still receive and process the same touch.
        switchButton.setOnTouchListener((v, event) -> {
            if(event.getAction()==MotionEvent.ACTION_UP){
                if (onItemLickListener != null) {
                    onItemLickListener.onCheckBoxClick(itemData, position,switchButton);
                }
            }
            return false;
        });


    }

    /**
     * Callback for a row tap and for a finger lifted from a row's enable switch; the switch itself
     * is passed so the receiver can read or change it.
     */
    public interface OnItemLickListener {
        void onItemLickListener(SleepTimingInfoBean itemData, int position);

        void onCheckBoxClick(SleepTimingInfoBean itemData, int position,SwitchButton switchButton);
    }

    /**
     * Parses both parts with ILStringUtils.toInt and left-pads values below 10 with a zero; for
     * example hour "7" and minute "5" give "07 : 05", while 13 and 30 give "13 : 30".
     */
    private String formatTime(String hour, String minute) {
        int thour = ILStringUtils.toInt(hour);
        int tminute = ILStringUtils.toInt(minute);
        String stringBuilder_h = "" + thour;
        String stringBuilder_m = "" + tminute;
        if (thour < 10) {
            stringBuilder_h = "0" + thour;
        }
        if (tminute < 10) {
            stringBuilder_m = "0" + tminute;
        }
        return stringBuilder_h + " : " + stringBuilder_m;
    }

    private String getResourcesString(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Maps weekday numbers (1 is Monday through 7 is Sunday) to a label, testing full week, Monday
     * to Friday, weekend and empty in that order; each size check stops a list with extra days
     * from matching a shorter pattern.
     */
    private String returnUserSelectType(List<Integer> params) {
        String everyday ="";

        if (params.contains(ONE)
                && params.contains(TWO)
                && params.contains(THREE)
                && params.contains(FOUR)
                && params.contains(FIVE)
                && params.contains(SIX)
                && params.contains(SEVEN)
                && params.size() == 7) {
            // 每天
            everyday = getResourcesString(R.string.plug_timer_everyday);
            return everyday;
        }

        if (params.contains(ONE)
                && params.contains(TWO)
                && params.contains(THREE)
                && params.contains(FOUR)
                && params.contains(FIVE)
                && params.size() == 5) {
            everyday = getResourcesString(R.string.plug_timer_monday_friday);
            return everyday;
        }

        if (params.contains(SIX)
                && params.contains(SEVEN)
                && params.size() == 2) {
            everyday = getResourcesString(R.string.plug_timer_weekend);
            return everyday;
        }

        // An empty list means the rule does not repeat.
        if (params.size() < 1) {
            everyday = getResourcesString(R.string.plug_timer_onetime);
            return everyday;
        }

        // Any other set is spelled out from sleepTimerItems in list order, each name preceded by a
        // space, so [1, 3] gives a space, Monday's name, a space and Wednesday's name; every value
        // must be 1 to 7 or get throws IndexOutOfBoundsException.
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            SleepTimerItem key = sleepTimerItems.get(params.get(i) - 1);
            stringBuilder.append(" ");
            stringBuilder.append(key.key);
        }
        return stringBuilder.toString();
    }
}
