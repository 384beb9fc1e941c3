/*
 * Works through the hooks of BaseImiActivity. handleIntent reads the devices, initView connects
 * the adapter to mRoomList, and initData starts the room query. The query callback fills
 * mRoomList, marks the current room, then posts to mHandler so handleMessage refreshes the
 * adapter. The move button reads the room the adapter has marked and sends every device there. On
 * success it broadcasts, returns RESULT_OK and closes; on failure it shows the error tip and stays
 * open.
 */
package com.veldevan.imihomemodule;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.adapter.MoveDeviceAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.link.telvelia.model.RoomBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the devices picked in the home page's edit mode to another room
 * ("link://room/pages/toMoveRoom", the devices under key_device_deviceinfo_list): the user's
 * rooms are listed, the room of the first device is marked, a tap marks another and "move" sends
 * the devices there. The home pages hear of it through the "action_refresh_user_device" broadcast.
 */
public class MoveDeviceActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Public so callers use the same extra name that createIntent writes and handleIntent reads.
     */
    public static final String KEY_DEVICE_LIST = "key_device_deviceinfo_list";
    private static final int GET_ROOM_LIST_SUCCESS = 1001;
    /**
     * Only the success code makes handleMessage refresh the list.
     */
    private static final int GET_ROOM_LIST_FAILED = -1001;

    private ArrayList<DeviceInfo> mDeviceList;
    private final List<RoomBean> mRoomList = new ArrayList<>();
    private MoveDeviceAdapter mAdapter;
    private RecyclerView mRoomView;
    private Button mMoveButton;

    public static Intent createIntent(Context context, ArrayList<DeviceInfo> devices) {
        Intent intent = new Intent(context, MoveDeviceActivity.class);
        intent.putParcelableArrayListExtra(KEY_DEVICE_LIST, devices);
        return intent;
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing extra becomes an empty list, so the later isEmpty and get calls never see
        // null.
        mDeviceList = intent.getParcelableArrayListExtra(KEY_DEVICE_LIST);
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_move_device;
    }

    @Override
    public void initView() {
        TextView title = findViewById(R.id.title_bar_title);
        if (title != null) {
            title.setText(R.string.imi_home_edit_move);
        }
        mRoomView = findViewById(R.id.rv_room);
        mMoveButton = findViewById(R.id.next_step);
        mRoomView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given the same mRoomList instance that the query callback refills.
        mAdapter = new MoveDeviceAdapter(this, mRoomList);
        mRoomView.setAdapter(mAdapter);
    }

    @Override
    public void initData() {
        getRoomList();
    }

    @Override
    public void setListener() {
        View back = findViewById(R.id.title_bar_return);
        if (back != null) {
            back.setOnClickListener(this);
        }
        mMoveButton.setOnClickListener(this);
        // A tap makes that row the adapter's current room, which moveDevices later reads back with
        // getCurrent.
        mAdapter.setOnItemClickListener((parent, view, position) -> mAdapter.toggleCurrent(position));
    }

    private void getRoomList() {
        showComProgressDialog();
        IMIUserRoomManager.getInstance().queryRoomList(true, new ILCallback<List<RoomBean>>() {
            @Override
            public void onSuccess(List<RoomBean> roomList) {
                cancelComProgressDialog();
                // Clearing first stops a repeated query from doubling the rooms; a null result
                // leaves the list empty.
                mRoomList.clear();
                if (roomList != null) {
                    mRoomList.addAll(roomList);
                }
                // The room the (first) device is in now starts marked.
                String currentRoomId = mDeviceList.isEmpty() ? null : mDeviceList.get(0).getRoomId();
                // isCurrent is rewritten on every room, so at most the matching room is marked and
                // a stale mark cannot survive.
                for (RoomBean bean : mRoomList) {
                    bean.isCurrent = currentRoomId != null && currentRoomId.equals(bean.roomId);
                }
                // The adapter is refreshed in handleMessage through mHandler rather than directly
                // in this callback.
                mHandler.obtainMessage(GET_ROOM_LIST_SUCCESS).sendToTarget();
            }

            @Override
            public void onFailed(ILException error) {
                cancelComProgressDialog();
                mHandler.obtainMessage(GET_ROOM_LIST_FAILED).sendToTarget();
                RoomCodeTips.showCodeTips(activity(), error.getCode(), error.getMessage());
            }
        });
    }

    private void moveDevices() {
        RoomBean room = mAdapter.getCurrent();
        // With no room marked or no devices to move, the user is asked to pick a room and no
        // request is sent.
        if (room == null || mDeviceList.isEmpty()) {
            ToastUtil.showMessage(activity(), R.string.imi_home_select_room);
            return;
        }
        showComProgressDialog();
        IMIUserRoomManager.getInstance().transferRoom(room.roomId, mDeviceList, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                cancelComProgressDialog();
                // The home pages listen for this action to reload their devices.
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent("action_refresh_user_device"));
                ToastUtil.showMessage(activity(), R.string.action_success);
                // RESULT_OK tells the starting page that the move went through.
                setResult(RESULT_OK, new Intent());
                finish();
            }

            @Override
            public void onFailed(ILException error) {
                cancelComProgressDialog();
                RoomCodeTips.showCodeTips(activity(), error.getCode(), error.getMessage());
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.next_step) {
            moveDevices();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == GET_ROOM_LIST_SUCCESS) {
            // Redraws the list from mRoomList as the success callback filled it.
            mAdapter.refurbishData(mRoomList);
        }
    }
}
