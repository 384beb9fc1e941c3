/*
 * Lets the user pick or create a room and move one device into it. The device comes from the
 * intent. The room list comes from IMIUserRoomManager, and its callbacks post handler messages
 * that rebuild two FloatLayouts: the user's rooms plus an add-room tile, and a fixed set of
 * recommended names. Selection lives in mSelectRoom. toggleRoomView restyles items by matching a
 * name+roomId+recommendStatus tag and enables Next. Next either creates the selected room and then
 * transfers the device, or transfers it straight away. A successful transfer sets RESULT_OK and
 * closes the screen.
 */
package com.veldevan.imihomemodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.DensityUtil;
import com.veldevan.comm.util.RegexUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.link.telvelia.model.RoomBean;
import com.fentaria.view.CommonBottomPopupWindow;
import com.fentaria.view.FloatLayout;
import com.fentaria.view.load.callback.AnimateCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import java.util.ArrayList;
import java.util.List;

public class SelectRoomActivity extends BaseImiActivity implements View.OnClickListener {


    /**
     * Set in initData around view_content. handleMessage switches it between the success and error
     * states, and a reload from the error state queries the room list again.
     */
    private LoadService mLoadService;
    /**
     * Server rooms plus any names the user typed in the add dialog. The typed ones have needCreate
     * set and no roomId until Next creates them.
     */
    private List<RoomBean> mRoomList;
    /**
     * Built per activity. AnimateCallback is the default, so view_content shows the loading state
     * from registration until the first room-list result arrives.
     */
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyCallback())
            .addCallback(new AnimateCallback())
            .addCallback(new ErrorCallback())
            .setDefaultCallback(AnimateCallback.class)
            .build();

    // 获取房间列表成功
    private final int GET_ROOM_LIST_SUCCESS = 1001;
    // 获取房间列表失败
    private final int GET_ROOM_LIST_FAILED = -1001;
    /**
     * Recommended room names read from string resources in initActivityNeed. formatRecommend turns
     * them into fresh RoomBean entries each time it runs.
     */
    private String[] roomListArr;

    // 设备需要关联房间
    private DeviceInfo mDeviceInfo;

    /**
     * Callers must add the device under "key_device_deviceinfo". Without it handleIntent closes
     * the screen.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SelectRoomActivity.class);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Without device info there is nothing to assign a room to, so the screen closes. finish
        // does not stop the lifecycle calls that follow, so initData returns at once then.
        mDeviceInfo = intent.getParcelableExtra("key_device_deviceinfo");
        if (mDeviceInfo == null) {
            finish();
        }
    }

    /**
     * Queries the room list with true as the first argument and hands the result to the main flow
     * through handler messages, so rebuilding the views happens in handleMessage.
     */
    private void getRoomList() {
        IMIUserRoomManager.getInstance().queryRoomList(true, new ILCallback<List<RoomBean>>() {
            @Override
            public void onSuccess(List<RoomBean> roomList) {
                cancelComProgressDialog();
                mRoomList = roomList;
                formatRecommend();
                // Recommended names that already exist on the server take the server roomId and
                // drop needCreate, so picking one transfers without creating a duplicate. For
                // example, a server room "Office" with id "r7" makes the recommended "Office"
                // entry carry "r7".
                for (int i = 0; i < mRoomList.size(); i++) {
                    for (int j = 0; j < mRecommendList.size(); j++) {
                        if (TextUtils.equals(mRecommendList.get(j).name, mRoomList.get(i).name)) {
                            mRecommendList.get(j).roomId = mRoomList.get(i).roomId;
                            mRecommendList.get(j).needCreate = false;
                        }
                    }
                }
                // Posting the message rather than redrawing here leaves the view rebuild to
                // handleMessage.
                mHandler.obtainMessage(GET_ROOM_LIST_SUCCESS).sendToTarget();
            }

            @Override
            public void onFailed(ILException error) {
                cancelComProgressDialog();
                mHandler.obtainMessage(GET_ROOM_LIST_FAILED).sendToTarget();
                // The error state was already requested above, so the user sees both the tip and a
                // retry screen.
                RoomCodeTips.showCodeTips(activity(),error.getCode(),error.getMessage());
            }
        });
    }

    /**
     * Creates the named room on the server, then transfers the device into it if the server
     * returns a String id. The progress dialog shown here stays up into transferRoom on that path.
     */
    private void createRoom(String roomName) {
        showComProgressDialog();
        // The selection is captured when the call starts, so the later id update lands on the room
        // that was created even if mSelectRoom changes meanwhile.
        final RoomBean createdRoom = mSelectRoom;
        IMIUserRoomManager.getInstance().createRoom(roomName, null, false, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException error) {
                cancelComProgressDialog();
                RoomCodeTips.showCodeTips(activity(), error.getCode(), error.getMessage());
            }

            @Override
            public void onSuccess(Object roomId) {
                // Other screens listening on the local broadcast manager learn that a room was
                // added. This happens before the id type is checked.
                Intent intent = new Intent("action_create_room");
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
                // A transfer runs only when the server result is a String id. Otherwise the
                // selection is cleared and the list is fetched again, so the new room can be
                // chosen with its server id.
                if (roomId instanceof String) {
                    // Storing the id and clearing needCreate means a second press of Next after a
                    // failed transfer goes straight to transferRoom instead of creating the room
                    // again.
                    if (createdRoom != null) {
                        createdRoom.roomId = (String) roomId;
                        createdRoom.needCreate = false;
                    }
                    transferRoom((String) roomId);
                } else {
                    cancelComProgressDialog();
                    mSelectRoom = null;
                    toggleRoomView();
                    getRoomList();
                }
            }
        });
    }

    /**
     * 转移设备到目标房间
     *
     * @param roomId
     */
    private void transferRoom(String roomId) {
        // Moves only mDeviceInfo into the given room. On failure the screen stays open with the
        // selection kept, so Next can be pressed again.
        showComProgressDialog();
        ArrayList<DeviceInfo> deviceInfos = new ArrayList<>();
        deviceInfos.add(mDeviceInfo);
        IMIUserRoomManager.getInstance().transferRoom(roomId, deviceInfos, new ILCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
                // The result carries no extras, so the caller only learns that the move succeeded.
                setResult(RESULT_OK, new Intent());
                cancelComProgressDialog();
                ToastUtil.showMessage(activity(), R.string.action_success);
                finish();
            }

            @Override
            public void onFailed(ILException error) {
                cancelComProgressDialog();
                RoomCodeTips.showCodeTips(activity(), error.getCode(), error.getMessage());
            }
        });
    }

    /**
     * Holds one item per room in mRoomList, followed by the add-room tile, which is always the
     * last child.
     */
    private FloatLayout mFlRoom;
    private FloatLayout mFlRecommend;
    /**
     * Null until something is selected. toggleRoomView disables Next while it is null, and onClick
     * reads needCreate from it.
     */
    private RoomBean mSelectRoom;
    private Button mNextStep;
    private ImageView mIvDeviceIcon;

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_room;
    }

    @Override
    public void initView() {
        mFlRoom = findViewById(R.id.fl_room);
        // With the title return button hidden and onBackPressed ignored, back gives no exit. The
        // screen closes through finish after a transfer or when the device is missing.
        findViewById(R.id.title_bar_return).setVisibility(View.GONE);
        mFlRecommend = findViewById(R.id.fl_recommend);
        mNextStep = findViewById(R.id.next_step);
        mIvDeviceIcon = findViewById(R.id.iv_device_icon);
    }

    /**
     * Rebuilt by formatRecommend, so entries always start with needCreate true and recommendStatus
     * 1 until getRoomList matches them to server rooms by name.
     */
    private List<RoomBean> mRecommendList;

    private void formatRecommend() {
        mRecommendList = new ArrayList<>();
        for (int i = 0; i < roomListArr.length; i++) {
            RoomBean roomBean = new RoomBean();
            roomBean.name = roomListArr[i];
            roomBean.needCreate = true;
            roomBean.recommendStatus = 1;
            mRecommendList.add(roomBean);
        }
    }

    @Override
    public void initData() {
        // finish from handleIntent does not stop this call, so the device is checked again before
        // any request or view work.
        if (mDeviceInfo == null) {
            return;
        }
        // The reload listener reruns the same query, so leaving the error state needs no extra
        // reset.
        mLoadService = mLoadSir.register(findView(R.id.view_content), new Callback.OnReloadListener() {
            @Override
            public void onReload(View view) {
                getRoomList();
            }
        });
        getRoomList();
        ImageUtils.getInstance().display(mIvDeviceIcon, mDeviceInfo.iconUrl);
    }

    @Override
    public void setListener() {
        mNextStep.setOnClickListener(this);
    }

    /**
     * The body does nothing and skips the super call, so the back key neither closes the screen
     * nor returns a result.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Clears and refills both layouts from mRoomList and mRecommendList. Each item gets a tag that
     * toggleRoomView later compares against the selection.
     */
    private void refurbishRoomList() {
        mFlRoom.removeAllViews();
        if (mRoomList != null && mRoomList.size() > 0) {
            for (int i = 0; i < mRoomList.size(); i++) {
                RoomBean room = mRoomList.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.item_view_select_room, null);
                TextView tvRoom = view.findViewById(R.id.tv_room);
                // A defaulted room becomes the selection while the list is built. This overrides
                // any earlier mSelectRoom, so callers that want a different room must set it after
                // calling this method.
                if (room.defaulted) {
                    tvRoom.setTextColor(getResources().getColor(R.color.white));
                    tvRoom.setBackgroundResource(R.drawable.shape_bg_item_room_select);
                    mSelectRoom = room;
                    toggleRoomView();
                }
                tvRoom.setText(room.name);
                // The tag joins name, roomId and recommendStatus as text. For example, a
                // recommended "Office" with no id gives "Officenull1", and with server id "r7" it
                // gives "Officer71". toggleRoomView builds the same string from mSelectRoom to
                // find the item.
                view.setTag(room.name + room.roomId + room.recommendStatus);
                mFlRoom.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSelectRoom = room;
                        toggleRoomView();
                    }
                });
            }
        }
        // Added after every room item, which is why toggleRoomView stops one child short in
        // mFlRoom.
        View view = LayoutInflater.from(this).inflate(R.layout.item_view_add_room_2, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddRoomDialog();
            }
        });
        mFlRoom.addView(view);

        // Recommended items get no default selection here and are only highlighted through
        // toggleRoomView.
        mFlRecommend.removeAllViews();
        if (mRecommendList != null && mRecommendList.size() > 0) {
            for (int i = 0; i < mRecommendList.size(); i++) {
                RoomBean room = mRecommendList.get(i);
                View itemView = LayoutInflater.from(this).inflate(R.layout.item_view_select_room, null);
                TextView tvRoom = itemView.findViewById(R.id.tv_room);
                tvRoom.setText(room.name);
                itemView.setTag(room.name + room.roomId + room.recommendStatus);
                mFlRecommend.addView(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mSelectRoom = room;
                        toggleRoomView();
                    }
                });
            }
        }
    }

    /**
     * 添加房间提示
     */
    @SuppressLint("ResourceType")
    private void showAddRoomDialog() {
        // Invalid input shows a toast and leaves the dialog open. Only valid input dismisses it,
        // and that input only adds a local entry. The server call waits for Next.
        CommonBottomPopupWindow dialog = new CommonBottomPopupWindow(activity());
        dialog.setNegative(getResources().getString(R.string.cancel))
                .setPositive(getResources().getString(R.string.ok_button))
                .setTitle(getResources().getString(R.string.imi_app_home_add_room))
                .setBtnHorizontal()
                .dismissInternal(false)
                .showInput(true)
                .setInputHint(getResources().getString(R.string.imi_home_room_add_placeholder))
                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int which, CommonBottomPopupWindow.ItemBean item) {
                    }

                    @Override
                    public void onNegativeSelect() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean item) {
                        String editTextContent = dialog.getInputBox().getEditTextContent();
                        if (TextUtils.isEmpty(editTextContent)) {
                            ToastUtil.showMessage(activity(), R.string.imi_home_room_add_placeholder);
                        } else if (editTextContent.length() > 20) {
                            ToastUtil.showMessage(activity(), R.string.imi_common_input_count_limit);
                        } else {
                            dialog.dismiss();
                            // A name already in mRoomList is rewritten until it is unique.
                            // Recommended names are not part of this check.
                            String name = checkRoomName(editTextContent);
                            RoomBean room = new RoomBean();
                            room.name = name;
                            room.needCreate = true;
                            mRoomList.add(room);
                            refurbishRoomList();
                            // The selection is set after refurbishRoomList because that rebuild
                            // may select a defaulted room instead.
                            mSelectRoom = room;
                            toggleRoomView();
                        }
                    }
                })
                .setMargin(DensityUtil.dip2px(activity(), 20), 0, DensityUtil.dip2px(activity(), 20), 0)
                .setAnimationStyle(R.style.picker_view_alpha_anim)
                .setBackground(R.drawable.imi_bg_common_center_dialog)
                .build()
                .showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Collects the current room names once, then keeps passing the name through
     * RegexUtils.getRoomName until the result is not among them. The loop ends only when
     * getRoomName produces an unused name.
     */
    private String checkRoomName(String name) {
        List<String> names = new ArrayList<>();
        for (RoomBean room : mRoomList) {
            names.add(room.name);
        }
        while (names.contains(name)) {
            name = RegexUtils.getRoomName(name);
        }
        return name;
    }

    /**
     * 更新房间选中状态
     */
    private void toggleRoomView() {
        // Next is enabled only while a room is selected. This keeps onClick from reading a null
        // mSelectRoom.
        if (mSelectRoom == null) {
            mNextStep.setEnabled(false);
            return;
        } else {
            mNextStep.setEnabled(true);
        }
        // The last child is the add-room tile, which is left out of the restyle.
        for (int i = 0; i < mFlRoom.getChildCount() - 1; i++) {
            View child = mFlRoom.getChildAt(i);
            TextView tvRoom = child.findViewById(R.id.tv_room);
            // An empty selected name highlights nothing. Otherwise exactly the items whose tag
            // equals the rebuilt string are shown as selected.
            if (!TextUtils.isEmpty(mSelectRoom.name) &&
                    (mSelectRoom.name + mSelectRoom.roomId + mSelectRoom.recommendStatus).equals(child.getTag())) {
                tvRoom.setTextColor(getResources().getColor(R.color.white));
                tvRoom.setBackgroundResource(R.drawable.shape_bg_item_room_select);
            } else {
                tvRoom.setTextColor(getResources().getColor(R.color.imi_common_setting_item_grey));
                tvRoom.setBackgroundResource(R.drawable.shape_bg_item_room_default);
            }
        }
        // Every child here is a room item, so the whole recommended layout is checked against the
        // same tag.
        for (int j = 0; j < mFlRecommend.getChildCount(); j++) {
            View child = mFlRecommend.getChildAt(j);
            TextView tvRoom = child.findViewById(R.id.tv_room);
            if (!TextUtils.isEmpty(mSelectRoom.name) &&
                    (mSelectRoom.name + mSelectRoom.roomId + mSelectRoom.recommendStatus).equals(child.getTag())) {
                tvRoom.setTextColor(getResources().getColor(R.color.white));
                tvRoom.setBackgroundResource(R.drawable.shape_bg_item_room_select);
            } else {
                tvRoom.setTextColor(getResources().getColor(R.color.imi_common_setting_item_grey));
                tvRoom.setBackgroundResource(R.drawable.shape_bg_item_room_default);
            }
        }
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.next_step == id) {
            // needCreate marks entries with no server room yet, whether typed in the dialog or
            // recommended but unmatched. Those go through createRoom first. Other entries transfer
            // using their roomId.
            if (mSelectRoom.needCreate) {
                createRoom(mSelectRoom.name);
            } else {
                transferRoom(mSelectRoom.roomId);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case GET_ROOM_LIST_SUCCESS:
                // 获取房间列表成功更新界面
                mLoadService.showSuccess();
                // The rebuild runs only after the loading layer is replaced. Any defaulted room
                // becomes the selection again.
                refurbishRoomList();
                break;
            case GET_ROOM_LIST_FAILED:
                // The error layer offers reload, which calls getRoomList through the listener set
                // in initData.
                mLoadService.showCallback(ErrorCallback.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initActivityNeed() {
        // The recommended names come from resources, so they follow the app language and are
        // matched against server room names by exact text.
        roomListArr = new String[]{
                getResources().getString(R.string.imi_app_home_tab__living_room),
                getResources().getString(R.string.imi_app_home_tab_front_gate),
                getResources().getString(R.string.imi_app_home_tab_bedroom),
                getResources().getString(R.string.imi_app_home_tab_Master_bedroom),
                getResources().getString(R.string.imi_app_home_tab_dining_room),
                getResources().getString(R.string.imi_app_home_tab_toilet),
                getResources().getString(R.string.imi_app_home_tab_children_room),
                getResources().getString(R.string.imi_app_home_tab_office)
        };
        // Building the recommended list here means mRecommendList is non-null before any room
        // query returns.
        formatRecommend();
        // An empty list lets the add dialog and checkRoomName work before the server list has
        // arrived.
        mRoomList = new ArrayList<>();
    }
}
