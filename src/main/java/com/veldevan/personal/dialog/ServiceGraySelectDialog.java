/*
 * Lets the user choose between a "normal" and a "gray" service in a bottom sheet and reports the
 * choice. The service string holds the selection. Row taps overwrite it and call setCheckBox to
 * show it on the two checkboxes. Confirm passes it to the listener and then closes the sheet.
 * Cancel notifies the listener and closes without reporting a value.
 */
package com.veldevan.personal.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.veldevan.personal.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ServiceGraySelectDialog extends BottomSheetDialog implements View.OnClickListener {
    private OnClickListener onClickListener;
    /**
     * Must be non-null before init runs, because the switch in setCheckBox throws
     * NullPointerException on a null string.
     */
    private String service;

    private CheckBox mCbServiceNormal;
    private CheckBox mCbServiceGray;

    public ServiceGraySelectDialog(@NonNull Context context, String s) {
        super(context);
        service = s;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.debug_dialog_gray_service_selecet, null);
        setContentView(view);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.service_item_normal).setOnClickListener(this);
        view.findViewById(R.id.service_item_gray).setOnClickListener(this);
        mCbServiceNormal = view.findViewById(R.id.cb_service_normal);
        mCbServiceGray = view.findViewById(R.id.cb_service_gray);

        // The boxes ignore direct taps, so only row clicks change service, and the field and the
        // boxes always match.
        mCbServiceNormal.setClickable(false);
        mCbServiceGray.setClickable(false);
        setCheckBox();
    }

    private void setCheckBox() {
        // Each case sets both boxes, so a tap on either row clears the other row's check.
        switch (service) {
            case "normal":
                mCbServiceNormal.setChecked(true);
                mCbServiceGray.setChecked(false);
                break;
            case "gray":
                mCbServiceNormal.setChecked(false);
                mCbServiceGray.setChecked(true);
                break;
            // Any other starting value leaves both boxes unchecked until a row is tapped. In that
            // case confirm passes the value through unchanged.
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            if (onClickListener != null) {
                onClickListener.cancel();
            }
            cancel();

        } else if (id == R.id.tv_confirm) {
            if (onClickListener != null) {
                onClickListener.confirm(service);
            }
            cancel();

        } else if (id == R.id.service_item_normal) {
            service = "normal";
            setCheckBox();
        } else if (id == R.id.service_item_gray) {
            service = "gray";
            setCheckBox();
        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void cancel();

        void confirm(String type);
    }
}
