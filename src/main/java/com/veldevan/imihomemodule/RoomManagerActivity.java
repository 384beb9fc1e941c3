/*
 * Shows the user's rooms in a pull-to-refresh list fetched from IMIUserRoomManager, with two
 * synthetic rows around the server's rooms: an "all" row first and a shared-device row last.
 * Network callbacks never touch views directly; they post messages to mHandler, and handleMessage
 * switches the load state, stops the refresh spinner and builds or refreshes the adapter. The edit
 * button, a long press on a real room, and back press move in and out of an edit mode that hides
 * the add-room bar, disables refresh and opens item menus. Deleting goes through a confirmation
 * popup, a server call, local removal and a local broadcast carrying the room id, while broadcasts
 * for created or updated rooms trigger a reload.
 */
package com.veldevan.imihomemodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.commonapp.base.router.homecn.CnHomeRouterKey;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.adapter.decorator.DragViewAdapterDecorator;
import com.veldevan.comm.adapter.helper.ItemMoveCallback;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihomemodule.adapter.RoomManagerAdapter;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.independent.utils.UserDeviceCacheManager;
import com.veldevan.link.telvelia.model.RoomBean;
import com.veldevan.link.telvelia.model.RoomTotalResultData;
import com.fentaria.view.CommonBottomPopupWindow;
import com.fentaria.view.callback.AnimatePageCallback;
import com.fentaria.view.load.callback.EmptyCallback;
import com.fentaria.view.load.callback.ErrorCallback;
import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 房间管理页面
 */
public class RoomManagerActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * What code for a finished deletion; the message's obj carries the deleted room id as a
     * String.
     */
    private static final int MSG_DELETE_ROOM = 1010;
    private ImageView mTitleBarReturn;
    private ImageView mTitleBarMore;
    private View mRlAddRoom;
    private View mLlAddRoom;
    /**
     * Server rooms plus the two synthetic rows, replaced on every successful fetch and handed to
     * the adapter, either at construction or through refurbishData.
     */
    private List<RoomBean> mRoomList;
    private RoomManagerAdapter mRoomManagerAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LoadService mLoadService;
    /**
     * The animated page is the default state, so the content area shows it from registration until
     * showSuccess or the error state is chosen in handleMessage.
     */
    private final LoadSir mLoadSir = new LoadSir.Builder()
            .addCallback(new EmptyCallback())
            .addCallback(new AnimatePageCallback())
            .addCallback(new ErrorCallback())
            .setDefaultCallback(AnimatePageCallback.class)
            .build();

    public static Intent createIntent(Context context) {
        return new Intent(context, RoomManagerActivity.class);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Created or updated rooms trigger a full reload; any other action, including the
            // red-point action the filter also accepts, falls to default and does nothing.
            switch (action) {
                case "action_update_room":
                case "action_create_room":
                    getRoomList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered through LocalBroadcastManager, so only in-process broadcasts arrive; it is paired
     * with unBindReceiver in onDestroy.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter("action_red_point_REFURBISH");
        intentFilter.addAction("action_create_room");
        intentFilter.addAction("action_update_room");
        LocalBroadcastManager.getInstance(activity()).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manage_room;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initActivityNeed() {
        registerReceiver();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.imi_home_room_manager);
        mTitleBarReturn = (ImageView) findViewById(R.id.title_bar_return);
        mTitleBarMore = (ImageView) findViewById(R.id.title_bar_more);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRlAddRoom = findViewById(R.id.rl_add_room);
        mLlAddRoom = findViewById(R.id.ll_add_room);
        // The "more" icon serves as the edit toggle; enterEditMode and exitEditMode swap its image
        // between the finish and edit icons.
        mTitleBarMore.setVisibility(View.VISIBLE);
        mTitleBarMore.setImageResource(R.drawable.imi_common_btn_edit);
        mRefreshLayout = findViewById(R.id.refreshLayout);

    }

    @Override
    public void initData() {
        // Wraps view_content so the load states replace it; a reload from the error state fetches
        // the list again.
        mLoadService = mLoadSir.register(findView(R.id.view_content), new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                getRoomList();
            }
        });
        // The result is handled in handleMessage, which uses mRefreshLayout and mLoadService, both
        // set by the time this runs.
        getRoomList();
    }


    @Override
    public void setListener() {
        mTitleBarReturn.setOnClickListener(this);
        mLlAddRoom.setOnClickListener(this);
        mTitleBarMore.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getRoomList();
            }
        });
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.title_bar_return == i) {
            finish();
        } else if (R.id.title_bar_more == i) {
            // The adapter is created only after the first successful fetch, so until then the edit
            // button does nothing.
            if (null != mRoomManagerAdapter) {
                if (mRoomManagerAdapter.isManage()) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }
            }
        } else if (R.id.ll_add_room == i) {
            CnHomeRouterKey.toAddRoom(activity()); //创建房间
        }
    }


    /**
     * 获取房间列表
     */
    private void getRoomList() {
        // Both outcomes post to mHandler: -1001 leads to the error page, 1001 to showing the
        // content and refreshing the adapter.
        IMIUserRoomManager.getInstance().roomManage(new ILCallback<RoomTotalResultData>() {
            @Override
            public void onFailed(ILException exception) {
                mHandler.obtainMessage(-1001).sendToTarget();
                RoomCodeTips.showCodeTips(activity(), exception.getCode(), exception.getMessage());
            }

            @Override
            public void onSuccess(RoomTotalResultData resultData) {
                // The returned list is mutated in place by the two inserts below.
                mRoomList = resultData.getItems();
                RoomBean allRoomBean = new RoomBean();
                allRoomBean.name = getResources().getString(R.string.imi_app_all);
                allRoomBean.roomId = "roomForImi";
                // The "all" row's count is the server's total, not a sum over the rooms.
                allRoomBean.deviceCnt = resultData.total;
                mRoomList.add(0, allRoomBean);
                RoomBean shareDeviceBean = new RoomBean();
                shareDeviceBean.name = getResources().getString(R.string.imi_app_share_device);
                shareDeviceBean.roomId = "roomForShareDevice";
                shareDeviceBean.deviceCnt = resultData.shareDevice;
                // Example: server rooms [A, B] become [all, A, B, share], so every real room sits
                // one index higher than in the response.
                mRoomList.add(mRoomList.size(), shareDeviceBean);
                mHandler.obtainMessage(1001).sendToTarget();
            }
        });
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        // The guard keeps a long press while already editing from reapplying the visuals, but
        // refresh is disabled in every case.
        if (!mRoomManagerAdapter.isManage()) {
            mRlAddRoom.setVisibility(View.GONE);
            mTitleBarMore.setImageResource(R.drawable.imi_attach_icon_finish);
            mRoomManagerAdapter.openItemMenu();
        }
        mRefreshLayout.setEnableRefresh(false);
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        // Runs unconditionally; onClick, handleMessage and onBackPressed check isManage first,
        // while refurbishAdapter calls it on every reload.
        mRlAddRoom.setVisibility(View.VISIBLE);
        mTitleBarMore.setImageResource(R.drawable.imi_common_btn_edit);
        mRoomManagerAdapter.closeItemMenu();
        mRefreshLayout.setEnableRefresh(true);
    }

    /**
     * 更新列表
     */
    private void refurbishAdapter() {
        // The first successful load builds the adapter and its listeners once; later loads only
        // swap the data and leave edit mode.
        if (null == mRoomManagerAdapter) {
            mRoomManagerAdapter = new RoomManagerAdapter(activity(), mRoomList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity());
            // The move callback refuses a drop whose target is the "all" or shared-device row, so
            // those rows stay at the ends.
            new DragViewAdapterDecorator(mRoomManagerAdapter).attachToRecyclerView(mRecyclerView, false, new ItemMoveCallback.OnMoveInterface() {
                @Override
                public boolean onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                    if (target.getLayoutPosition() > mRoomManagerAdapter.list.size()) {
                        return false;
                    }
                    return !"roomForImi".equals(mRoomManagerAdapter.list.get(target.getLayoutPosition()).roomId)
                            && !"roomForShareDevice".equals(mRoomManagerAdapter.list.get(target.getLayoutPosition()).roomId);
                }
            });
            // Dragging starts disabled on the adapter.
            mRoomManagerAdapter.setItemTouchHelperEnable(false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mRoomManagerAdapter);
            mRoomManagerAdapter.setOnItemLongClickListener(new ComRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position) {
                    // Long presses on the synthetic rows return false and never enter edit mode.
                    if (!"roomForImi".equals(mRoomManagerAdapter.list.get(position).roomId)
                            && !"roomForShareDevice".equals(mRoomManagerAdapter.list.get(position).roomId)) {
                        enterEditMode();
                        return true;
                    }
                    return false;
                }
            });
            mRoomManagerAdapter.setOnItemClickListener(new ComRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView adapter, View view, int position) {
                    if (!"roomForImi".equals(mRoomManagerAdapter.list.get(position).roomId)
                            && !"roomForShareDevice".equals(mRoomManagerAdapter.list.get(position).roomId)) {
                        // A click on the delete icon opens the confirmation; any other click on a
                        // real room opens the room editor, but only outside edit mode.
                        if (null != view && view.getId() == R.id.iv_delete_room) {
                            showDeleteDialog(position); // 删除房间
                        } else {
                            if (!mRoomManagerAdapter.isManage()) {
                                Bundle bundle = new Bundle();
                                // The room is passed serialized under key_room_info, with
                                // key_room_edit_type set to false.
                                bundle.putSerializable("key_room_info", mRoomManagerAdapter.list.get(position));
                                bundle.putBoolean("key_room_edit_type", false);
                                CnHomeRouterKey.toEditRoom(activity(), bundle); //编辑房间
                            }
                        }
                    }
                }
            });
        } else {
            mRoomManagerAdapter.refurbishData(mRoomList);
            // Any reload, including one from a broadcast, closes the item menus and restores the
            // add-room bar.
            exitEditMode();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // On failure the spinner stops and the error page covers the content, whose reload
            // listener fetches again.
            case -1001:
                mRefreshLayout.finishRefresh();
                mLoadService.showCallback(ErrorCallback.class);
                break;
            case 1001:
                mLoadService.showSuccess();
                mRefreshLayout.finishRefresh();
                refurbishAdapter();
                break;
            case MSG_DELETE_ROOM:
                Object obj = msg.obj;
                // Only a String payload is treated as a room id; edit mode is left below whether
                // or not one was present.
                if (obj instanceof String) {
                    deleteCacheRoom((String) obj);
                }
                if (null != mRoomManagerAdapter && mRoomManagerAdapter.isManage()) {
                    exitEditMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新删除了Room的列表
     *
     * @param roomId roomId
     */
    private void deleteCacheRoom(String roomId) {
        if (null != mRoomManagerAdapter) {
            // Removes the row by id from the adapter's data; before the adapter exists there is
            // nothing to remove.
            mRoomManagerAdapter.removeItem(roomId);
        }
    }

    /**
     * 删除时添加弹窗提示
     *
     * @param position 位置
     */
    private void showDeleteDialog(int position) {
        // The room is captured as final, so the popup's positive button deletes exactly this one.
        final RoomBean room = mRoomList.get(position); // 预删除的房间
        // Default rooms are refused before the count, with their own hint.
        if (room.defaulted) {
            ToastUtil.showMessage(activity(), R.string.imi_app_hint_default_room_1);
            // 默认房间，不可删除
            return;
        }
        // The two synthetic rows are skipped, so only real non-default rooms are counted.
        int roomCount = 0;
        for (RoomBean bean : mRoomList) {
            if (!bean.defaulted && !"roomForImi".equals(bean.roomId)
                    && !"roomForShareDevice".equals(bean.roomId)) {
                roomCount++;
            }
        }
        // Example: [all, Default, A, share] counts 1 and is refused; [all, Default, A, B, share]
        // counts 2 and reaches the confirmation.
        if (roomCount <= 1) {
            // 除开默认房间之外至少存在一个房间
            ToastUtil.showMessage(activity(), R.string.imi_app_hint_default_room_3);
            return;
        }
        String tips;
        // The title warns differently when the room still holds devices; both texts lead to the
        // same delete call.
        if (room.deviceCnt > 0) {
            tips = getResources().getString(R.string.imi_app_hint_default_room_2);
        } else {
            tips = getResources().getString(R.string.imi_app_hint_delete_room_confirm);
        }
        com.fentaria.view.wheelview.CustomPopWindow bottomPopupWindow = new CommonBottomPopupWindow(activity()).setNegative(getResources().getString(R.string.cancel))
                .setPositive(getResources().getString(R.string.delete)).setTitle(tips).setBtnHorizontal()
                .setItemSelectListener(new CommonBottomPopupWindow.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int position, CommonBottomPopupWindow.ItemBean bean) {

                    }

                    @Override
                    public void onPositiveSelect(CommonBottomPopupWindow.ItemBean bean) {
                        // Only the positive button acts; item selection and cancel are left empty.
                        deleteRoom(room.roomId);
                    }

                    @Override
                    public void onNegativeSelect() {

                    }
                }).build();
        // Anchored to the decor view so the popup sits at the bottom of the window.
        bottomPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 删除房间
     *
     * @param roomId 房间id
     */
    private void deleteRoom(final String roomId) {
        // The progress dialog is dismissed in both callbacks of the delete call.
        showComProgressDialog();
        IMIUserRoomManager.getInstance().deleteRoom(roomId, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException exception) {
                RoomCodeTips.showCodeTips(activity(), exception.getCode(), exception.getMessage());
                cancelComProgressDialog();
            }

            @Override
            public void onSuccess(Object object) {

                // The list update goes through mHandler; the id is then broadcast as key_room_id
                // and removed from UserDeviceCacheManager.
                Message message = mHandler.obtainMessage(MSG_DELETE_ROOM);
                message.obj = roomId;
                message.sendToTarget();
                cancelComProgressDialog();
                Intent intent = new Intent("action_delete_room");
                intent.putExtra("key_room_id", roomId);
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
                UserDeviceCacheManager.removeRoom(roomId);
            }
        });
    }

    /**
     * 排序房间
     */
    private void sortRoom() {
        // Builds the ordered id list from mRoomList in its current order, skipping both synthetic
        // rows; with no real rooms nothing is sent.
        if (null == mRoomList || mRoomList.isEmpty()) {
            return;
        }
        ArrayList<String> roomIdList = new ArrayList<>();
        for (int i = 0; i < mRoomList.size(); i++) {
            RoomBean bean = mRoomList.get(i);
            if (bean.roomId.equals("roomForShareDevice") || bean.roomId.equals("roomForImi")) {
                continue;
            }
            roomIdList.add(bean.roomId);
        }
        if (roomIdList.isEmpty()) {
            return;
        }
        showComProgressDialog();

        IMIUserRoomManager.getInstance().sortRoom(roomIdList, new ILCallback<Object>() {
            @Override
            public void onFailed(ILException exception) {
                RoomCodeTips.showCodeTips(activity(), exception.getCode(), exception.getMessage());
                cancelComProgressDialog();
            }

            @Override
            public void onSuccess(Object object) {
                // Success reuses the 1001 message, so the adapter is refreshed from mRoomList and
                // edit mode is left, then "action_sort_room" is broadcast locally.
                mHandler.obtainMessage(1001).sendToTarget();
                Intent intent = new Intent("action_sort_room");
                LocalBroadcastManager.getInstance(activity()).sendBroadcast(intent);
            }
        });
    }

    private void unBindReceiver() {
        if (null == mReceiver) {
            return;
        }
        LocalBroadcastManager.getInstance(activity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initActivityNeed.
        unBindReceiver();
    }

    @Override
    public void onBackPressed() {
        // Back press first leaves edit mode; only a second press outside it closes the screen.
        if (null != mRoomManagerAdapter && mRoomManagerAdapter.isManage()) {
            exitEditMode();
            return;
        }
        super.onBackPressed();
    }
}
