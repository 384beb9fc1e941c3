/*
 * Builds a two-column grid inside the shared settings layout and fills it from a paged server
 * query each time the page resumes. showPoints rebuilds mPoints from the reply and puts a
 * placeholder entry first while fewer than MAX_POINTS are saved. The adapter gets the same list,
 * and the click handler tells the placeholder from a real point by its id of -1. The delete
 * callback sets the result to OK for the opener and reloads. openAddPoint derives the next serial
 * and the used positions from mPoints, so it depends on showPoints having run.
 */
package com.melvenex.cameralib.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.veldevan.comm.BasePresenter;
import com.veldevan.common.exception.ILException;
import com.veldevan.iotplan.telvelia.iot.impl.bean.login.bean.CollectionBean;
import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.ILNetKit;
import com.veldevan.netkit.callback.ILRequestCallback;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.device.MZCameraDevice;
import com.melvenex.cameralib.ui.BaseCameraPluginActivity;
import com.melvenex.cameralib.ui.setting.Adapter.CollectionPointAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The collection (preset) points of a pan-tilt camera, for the collection cruise: a grid of the
 * saved points' snapshots, each with a delete button, and an "add" cell first while fewer than
 * ten are saved. Adding opens ChooseCollectionPointsActivity (move the camera and save the view)
 * with the next free serial number and the positions already used; the list is reloaded from the
 * server when the page shows again.
 */
public class AddCollectionPointActivity extends BaseCameraPluginActivity<MZCameraDevice> implements View.OnClickListener {

    /**
     * Also the page size of the query, so at most this many points are ever fetched.
     */
    private static final int MAX_POINTS = 10;

    /**
     * Shared with the adapter and the click handler, so a grid position is an index into this
     * list.
     */
    private final List<CollectionBean.ResultBean.RecordsBean> mPoints = new ArrayList<>();
    private CollectionPointAdapter mAdapter;
    private RecyclerView mGrid;

    public static Intent createIntent(Context context) {
        return new Intent(context, AddCollectionPointActivity.class);
    }

    @Override
    protected void handleIntent(Intent intent) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_setting_home;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void initView() {
        super.initView();
        // If the base class has already finished the page, nothing is built.
        if (isFinishing()) {
            return;
        }
        TextView title = findViewById(R.id.title_bar_title);
        if (title != null) {
            title.setText(R.string.collect_cruise);
        }
        LinearLayout container = findViewById(R.id.setting_container);
        mGrid = new RecyclerView(this);
        // Two columns, and the grid height wraps its content inside the settings container.
        mGrid.setLayoutManager(new GridLayoutManager(this, 2));
        container.addView(mGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mAdapter = new CollectionPointAdapter(activity(), mPoints, mDeviceInfo);
        mGrid.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((recyclerView, v, position) -> {
            // The index is checked because the list can be rebuilt between bind and click; only
            // the placeholder reacts to a tap.
            CollectionBean.ResultBean.RecordsBean item = position < mPoints.size() ? mPoints.get(position) : null;
            if (item != null && item.getId() == -1) {
                openAddPoint();
            }
        });
        // Only the position comes back; the page reloads the whole list instead of removing one
        // entry, and RESULT_OK tells the opener that something changed.
        mAdapter.setonDeleteItemListener(position -> {
            setResult(RESULT_OK);
            loadPoints();
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading waits until both the device and the adapter exist, since loadPoints and
        // showPoints use them.
        if (mDeviceInfo != null && mAdapter != null) {
            loadPoints();
        }
    }

    @Override
    public void setListener() {
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(this);
        }
    }

    private void loadPoints() {
        // Asks for page 1 with MAX_POINTS entries; if building the JSON fails, no request is sent
        // and the grid is left as it was.
        JSONObject jo = new JSONObject();
        try {
            jo.put("iotId", mDeviceInfo.getDeviceId());
            jo.put("pageNo", 1);
            jo.put("pageSize", MAX_POINTS);
        } catch (JSONException e) {
            return;
        }
        ILNetItem item = new ILNetItem.Builder()
                .apiUrl("api/app_device/collect/query_page_list")
                .params(String.valueOf(jo))
                .create();
        ILNetKit.getDefault().request(item, new ILRequestCallback() {
            @Override
            public void onSuccess(String result) {
                List<CollectionBean.ResultBean.RecordsBean> records = null;
                try {
                    // The reply is parsed straight into ResultBean; a parse error, a null bean or
                    // null records all give null here and so a grid with the add cell only.
                    CollectionBean.ResultBean bean = JSON.parseObject(result, CollectionBean.ResultBean.class);
                    records = bean == null ? null : bean.getRecords();
                } catch (Exception ignored) {
                    // unreadable reply: show the add cell only
                }
                final List<CollectionBean.ResultBean.RecordsBean> list = records;
                // The grid is only changed on the UI thread, so the result is posted there.
                runOnUiThread(() -> showPoints(list));
            }

            @Override
            public void onFailed(ILException e) {
                // A failed request also shows just the add cell, so the user can still add a
                // point.
                runOnUiThread(() -> showPoints(null));
            }
        });
    }

    private void showPoints(List<CollectionBean.ResultBean.RecordsBean> records) {
        // The reply can arrive after the user has left the page.
        if (isFinishing()) {
            return;
        }
        mPoints.clear();
        int saved = records == null ? 0 : records.size();
        // With 3 saved, the grid has 4 entries, placeholder first; with 10 saved, it shows the 10
        // points only.
        if (saved < MAX_POINTS) {
            // the add cell: no picture, id -1
            mPoints.add(new CollectionBean.ResultBean.RecordsBean());
        }
        if (records != null) {
            mPoints.addAll(records);
        }
        mAdapter.refurbishData(mPoints);
    }

    private void openAddPoint() {
        ArrayList<String> positions = new ArrayList<>();
        // the count of saved points: the choose page adds one, so the new point is the next number,
        // the last entry of the cruise point list it writes to the camera
        int serial = 0;
        // The placeholder is skipped; with it plus 3 points, serial becomes 3 and positions holds
        // the points' non-null positions.
        for (CollectionBean.ResultBean.RecordsBean p : mPoints) {
            if (p.getId() != -1) {
                if (p.getPosition() != null) {
                    positions.add(p.getPosition());
                }
                serial++;
            }
        }
        startActivity(ChooseCollectionPointsActivity.createIntent(activity(), serial, positions));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_return) {
            finish();
        }
    }
}
