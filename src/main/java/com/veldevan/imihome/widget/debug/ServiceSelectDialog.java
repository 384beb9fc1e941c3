/*
 * Shows a bottom sheet for choosing one of the "debug", "preview" and "release" service values,
 * starting from the value given to the constructor. Tapping one of the three rows stores that
 * value in the service field, and setCheckBox then makes the three read-only checkboxes match it.
 * Confirm sends the current value to the optional listener, cancel calls only the listener's
 * cancel, and both buttons then close the sheet.
 */
package com.veldevan.imihome.widget.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.veldevan.imihome.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ServiceSelectDialog extends BottomSheetDialog implements View.OnClickListener{

    /**
     * Must not be null, because setCheckBox switches on it and a switch on a null String throws
     * NullPointerException.
     */
    private String service;
    private CheckBox mCbServiceDebug,mCbServicePreview,mCbServiceRelease;

    public ServiceSelectDialog(@NonNull Context context,String service) {
        super(context);
        this.service = service;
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
        // The boxes are made unclickable so that only the row handlers change the selection, which
        // keeps exactly one box in step with service.
        mCbServiceDebug.setClickable(false);
        mCbServicePreview.setClickable(false);
        mCbServiceRelease.setClickable(false);
        // Runs only after all three checkboxes are assigned, because setCheckBox uses each of
        // them.
        setCheckBox();
    }

    private void setCheckBox() {
        // Each case sets all three boxes, so the previous selection is always cleared. Example:
        // going from "debug" to "release" clears debug, leaves preview unchecked and checks
        // release. A value that matches no case, such as "gray", changes no box.
        switch (service){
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
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:
                // The listener is optional. If it is null, the button still closes the dialog.
                if(onClickListener!=null){
                    onClickListener.cancel();
                }
                cancel();
                break;
            case R.id.tv_confirm:
                if(onClickListener!=null){
                    // Sends the last row tapped, or the constructor value if no row was chosen.
                    onClickListener.confirm(service);
                }
                cancel();
                break;
            // Row taps only update the selection. The value reaches the listener only when confirm
            // is pressed.
            case R.id.service_item_debug:
                service = "debug";
                setCheckBox();
                break;
            case R.id.service_item_preview:
                service = "preview";
                setCheckBox();
                break;
            case R.id.service_item_release:
                service = "release";
                setCheckBox();
                break;
        }
    }

    /**
     * Set through setOnClickListener. It is read only when a button is tapped, so it may be set at
     * any point before then.
     */
    private OnClickListener onClickListener;

    public interface OnClickListener{
        void confirm(String service);
        void cancel();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
