/*
 * Lets the user pick one of three services, "debug", "preview" or "release", in a bottom sheet and
 * reports the pick. The service string is the only selection state. Each row tap overwrites it and
 * calls setCheckBox, which sets all three checkboxes to match. Confirm passes the current string
 * to the listener and then closes the sheet. Cancel notifies the listener and closes without
 * reporting a value.
 */
package com.veldevan.personal.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.veldevan.personal.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ServiceSelectDialog extends BottomSheetDialog implements View.OnClickListener {
    private OnClickListener onClickListener;
    /**
     * Must be non-null before init runs, because switching on a null string throws
     * NullPointerException.
     */
    private String service;

    private CheckBox mCbServiceDebug;
    private CheckBox mCbServicePreview;
    private CheckBox mCbServiceRelease;

    public ServiceSelectDialog(@NonNull Context context, String s) {
        super(context);
        service = s;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_service_selecet, null);
        setContentView(view);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        view.findViewById(R.id.service_item_debug).setOnClickListener(this);
        view.findViewById(R.id.service_item_preview).setOnClickListener(this);
        view.findViewById(R.id.service_item_release).setOnClickListener(this);
        mCbServiceDebug = view.findViewById(R.id.cb_service_debug);
        mCbServicePreview = view.findViewById(R.id.cb_service_preview);
        mCbServiceRelease = view.findViewById(R.id.cb_service_release);

        // The boxes ignore direct taps, so the only way to change the selection is through a row
        // click, which also updates service.
        mCbServiceDebug.setClickable(false);
        mCbServicePreview.setClickable(false);
        mCbServiceRelease.setClickable(false);
        setCheckBox();
    }

    private void setCheckBox() {
        // Each case sets all three boxes, so after any row tap exactly one is checked. For
        // example, tapping preview after debug clears debug and checks preview.
        switch (service) {
            case "debug":
                mCbServiceDebug.setChecked(true);
                mCbServicePreview.setChecked(false);
                mCbServiceRelease.setChecked(false);
                break;
            case "preview":
                mCbServiceDebug.setChecked(false);
                mCbServicePreview.setChecked(true);
                mCbServiceRelease.setChecked(false);
                break;
            case "release":
                mCbServiceDebug.setChecked(false);
                mCbServicePreview.setChecked(false);
                mCbServiceRelease.setChecked(true);
                break;
            // An unrecognised starting value leaves all three boxes as they were, unchecked by
            // default, until a row is tapped.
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
                // Passes the last tapped option, or the constructor's string if no row was tapped.
                onClickListener.confirm(service);
            }
            cancel();

        } else if (id == R.id.service_item_debug) {
            service = "debug";
            setCheckBox();
        } else if (id == R.id.service_item_preview) {
            service = "preview";
            setCheckBox();
        } else if (id == R.id.service_item_release) {
            service = "release";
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
