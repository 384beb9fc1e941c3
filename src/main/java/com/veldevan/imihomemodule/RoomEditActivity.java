/*
 * Serves both room creation and room renaming; the mode depends on whether handleIntent found a
 * RoomBean. Save checks the trimmed name, then calls createRoom or updateRoom with a Done callback
 * that carries the action to broadcast. Done closes the progress dialog. On success it broadcasts,
 * returns RESULT_OK and finishes; on failure it shows the error tip and leaves the screen open for
 * a retry.
 */
package com.veldevan.imihomemodule;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.aliyun.iot.commonapp.base.constants.RoomEvent;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.imihomemodule.service.IMIUserRoomManager;
import com.veldevan.imihomemodule.service.RoomCodeTips;
import com.veldevan.link.telvelia.model.RoomBean;

/**
 * Creates a room ("link://room/pages/toAddRoom", no extras) or renames one
 * ("link://room/pages/toEditRoom": the room under key_room_info, key_room_edit_type false), then tells
 * the room lists with action_create_room / action_update_room and closes.
 */
public class RoomEditActivity extends BaseImiActivity implements View.OnClickListener {

    /**
     * Null means create mode; the field is set only in handleIntent.
     */
    private RoomBean mRoomBean;
    private EditText mEtRoomName;

    @Override
    protected void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // When the key is absent this gives null, and the screen works in create mode.
            mRoomBean = (RoomBean) bundle.getSerializable(RoomEvent.KEY_ROOM_INFO);
        }
    }

    @Override
    protected void initActivityNeed() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_room_edit;
    }

    @Override
    public void initView() {
        mEtRoomName = findViewById(R.id.et_room_name);
        ((TextView) findViewById(R.id.title_bar_title)).setText(mRoomBean == null ? R.string.imi_app_home_add_room : R.string.imi_home_room_edit);
    }

    @Override
    public void initData() {
        if (mRoomBean != null) {
            // In rename mode the field starts with the current name.
            mEtRoomName.setText(mRoomBean.name);
        }
    }

    @Override
    public void setListener() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.title_bar_return == id) {
            finish();
        } else if (R.id.btn_save == id) {
            // Trimming makes a name of only spaces count as empty and keeps outer spaces out of
            // the saved name.
            String name = mEtRoomName.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.showMessage(activity(), R.string.imi_home_room_add_placeholder);
            } else if (name.length() > 20) {
                ToastUtil.showMessage(activity(), R.string.imi_common_input_count_limit);
            } else if (mRoomBean == null) {
                showComProgressDialog();
                // A new room is sent with only its name; the other arguments are null and false.
                IMIUserRoomManager.getInstance().createRoom(name, null, false, new Done(RoomEvent.ACTION_CREATE_ROOM));
            } else {
                showComProgressDialog();
                // Renaming keeps the room's background image, id and defaulted flag, so only the
                // name changes.
                IMIUserRoomManager.getInstance().updateRoom(name, mRoomBean.backgroudImage, mRoomBean.roomId,
                        mRoomBean.defaulted, new Done(RoomEvent.ACTION_UPDATE_ROOM));
            }
        }
    }

    /**
     * One callback type serves both requests; the action it holds decides which broadcast is sent.
     */
    private class Done implements ILCallback<Object> {
        private final String action;

        Done(String action) {
            this.action = action;
        }

        @Override
        public void onSuccess(Object result) {
            cancelComProgressDialog();
            LocalBroadcastManager.getInstance(activity()).sendBroadcast(new Intent(action));
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailed(ILException error) {
            cancelComProgressDialog();
            // On failure the screen stays open so the user can change the name and save again.
            RoomCodeTips.showCodeTips(activity(), error.getCode(), error.getMessage());
        }
    }
}
