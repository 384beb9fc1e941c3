/*
 * handleIntent reads the device and its timer page description, and initView binds one adapter to
 * the timers list, which the activity refills. load asks the automation manager for the device's
 * automations and replaces the list contents on the UI thread, then updates the empty view. Adding
 * and editing both start a page for REQUEST_EDIT, and only a RESULT_OK from it triggers load
 * again. A row's switch calls setEnabled, which changes the flag first and puts it back if the
 * server refuses. A long press calls remove, which drops the row only after the server confirms.
 */
package com.veldevan.independent.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.iot.bean.TimePageInfo;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.timer.AutomationInfo;
import com.veldevan.independent.iot.ICommAutoManager;
import com.veldevan.independent.utils.CorntabUtils;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The timers of a device: each with its start and end time and repeat, a switch to turn it on or
 * off, a long press to delete it; a tap edits it and the add button makes a new one. Timers are
 * kept by the platform's automation manager; without one the list stays empty.
 */
public class CommTimerListActivity extends BaseImiActivity {

    /**
     * One code for both add and edit, since both only need a reload when they succeed.
     */
    private static final int REQUEST_EDIT = 3001;

    private DeviceInfo deviceInfo;
    private TimePageInfo timePageInfo;
    /**
     * Created once and handed to the adapter; load and remove change it in place, so the click
     * listeners' position lookups and the adapter see the same rows.
     */
    private final List<AutomationInfo> timers = new ArrayList<>();
    private TimerAdapter adapter;

    public static Intent createIntent(Context context, DeviceInfo deviceInfo, TimePageInfo timePageInfo) {
        Intent intent = new Intent(context, CommTimerListActivity.class);
        intent.putExtra("key_device_deviceinfo", deviceInfo);
        intent.putExtra("intent_key_timer_page_info", timePageInfo);
        return intent;
    }

    @Override
    protected void handleIntent(Intent intent) {
        deviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        timePageInfo = intent.getParcelableExtra("intent_key_timer_page_info");
        if (deviceInfo == null) {
            finish();
        }
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_comm_timer_list;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        TextView title = findViewById(R.id.title_bar_title);
        if (title != null) {
            title.setText(R.string.comm_timer_title);
        }
        RecyclerView list = findViewById(R.id.timer_list);
        adapter = new TimerAdapter(this, timers);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // A tap opens the editor with the tapped automation, taken from timers by the same
        // position the adapter shows.
        adapter.setOnItemClickListener((recyclerView, view, position) ->
                startActivityForResult(CommTimerEditActivity.createIntent(this, deviceInfo, timePageInfo, timers.get(position)), REQUEST_EDIT));
        // A long press deletes at once, with no confirmation dialog.
        adapter.setOnItemLongClickListener((recyclerView, view, position) -> {
            remove(timers.get(position));
            return true;
        });
    }

    @Override
    public void setListener() {
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(v -> finish());
        }
        // Opens the add page without an automation, so that page creates a new timer.
        findViewById(R.id.timer_add).setOnClickListener(v ->
                startActivityForResult(CommTimerAddActivity.createIntent(this, deviceInfo, timePageInfo), REQUEST_EDIT));
    }

    @Override
    public void initData() {
        // Fills the list when the page opens; later reloads come only from onActivityResult.
        load();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled add or edit leaves the list as it is, with no request.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            load();
        }
    }

    /**
     * Reads the device's timers again.
     */
    public void load() {
        ICommAutoManager manager = IndependentHelper.getCommAutoManager();
        // With no manager the list stays empty and only the empty view is shown.
        if (manager == null) {
            showEmpty();
            return;
        }
        manager.getDeviceAutoList(deviceInfo.getDeviceId(), new ImiCallback<List<AutomationInfo>>() {
            @Override
            public void onSuccess(List<AutomationInfo> data) {
                // The list is cleared and refilled on the UI thread; null data gives an empty
                // list, and showEmpty runs after the adapter update so it sees the new size.
                runOnUiThread(() -> {
                    timers.clear();
                    if (data != null) {
                        timers.addAll(data);
                    }
                    adapter.refurbishData(timers);
                    showEmpty();
                });
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                // On failure the old rows stay and the error text is shown.
                runOnUiThread(() -> Toast.makeText(CommTimerListActivity.this, errorInfo, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private void showEmpty() {
        View empty = findViewById(R.id.timer_empty);
        if (empty != null) {
            // The empty view shows only while timers has no rows.
            empty.setVisibility(timers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Optimistic switch: the flag is set before the call and nothing else happens on success; on
     * failure it is flipped back and the whole list is redrawn, so a switch turned off that the
     * server refuses shows as on again.
     */
    private void setEnabled(AutomationInfo info, boolean enable) {
        ICommAutoManager manager = IndependentHelper.getCommAutoManager();
        if (manager == null) {
            return;
        }
        info.setEnable(enable);
        manager.operateAuto(info, new ImiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                runOnUiThread(() -> {
                    info.setEnable(!enable);
                    adapter.notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * The row leaves the list only after the server confirms; timers.remove drops the first
     * element equal to info according to AutomationInfo.equals.
     */
    private void remove(AutomationInfo info) {
        ICommAutoManager manager = IndependentHelper.getCommAutoManager();
        if (manager == null) {
            return;
        }
        manager.removeAuto(info.getAutoId(), new ImiCallback<String>() {
            @Override
            public void onSuccess(String data) {
                runOnUiThread(() -> {
                    timers.remove(info);
                    adapter.refurbishData(timers);
                    showEmpty();
                });
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                runOnUiThread(() -> Toast.makeText(CommTimerListActivity.this, errorInfo, Toast.LENGTH_SHORT).show());
            }
        });
    }

    private static String time(CorntabUtils.CorntabParam p) {
        // A null crontab parameter shows as "--:--".
        return p == null ? "--:--" : String.format(Locale.ROOT, "%02d:%02d", p.getHourString(), p.getMinuteString());
    }

    /**
     * An inner class so that convert can reach setEnabled and time.
     */
    private class TimerAdapter extends ComRecyclerAdapter<AutomationInfo> {
        TimerAdapter(Context context, List<AutomationInfo> list) {
            super(context, list);
        }

        @Override
        public int getItemLayoutID(int viewType) {
            return R.layout.item_comm_timer;
        }

        @Override
        public void convert(BaseRecyclerHolder holder, AutomationInfo item, int position, boolean isScroll) {
            // Each row shows "start - end", with either side "--:--" when its time is null.
            holder.setText(R.id.timer_time, time(item.getStartTime()) + " - " + time(item.getEndTime()));
            // The repeat text comes from the start time only; the add page writes the same
            // weekdays into both start and end.
            holder.setText(R.id.timer_repeat, item.getStartTime() == null ? "" : item.getStartTime().getRepeatString(context));
            View toggle = holder.getView(R.id.timer_switch);
            if (toggle instanceof CompoundButton) {
                CompoundButton sw = (CompoundButton) toggle;
                // The old listener is removed before setChecked, so binding a recycled row does
                // not call setEnabled for this item; the new listener is attached afterwards.
                sw.setOnCheckedChangeListener(null);
                sw.setChecked(item.isEnable());
                sw.setOnCheckedChangeListener((b, checked) -> setEnabled(item, checked));
            }
        }
    }
}
