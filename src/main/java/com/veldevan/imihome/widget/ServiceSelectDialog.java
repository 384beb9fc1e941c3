/*
 * A bottom sheet that lets the user pick one of three service values ("debug", "preview" or
 * "release") and then confirm or cancel. The constructor stores the starting value, inflates the
 * layout and ticks the matching check box. Tapping a row replaces the stored value and re-ticks
 * the boxes. Confirm passes the value held at that moment to the optional listener, cancel only
 * notifies it, and either one then closes the dialog.
 */
package com.veldevan.imihome.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.veldevan.imihome.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ServiceSelectDialog extends BottomSheetDialog implements View.OnClickListener {

    private OnClickListener onClickListener;
    /**
     * Current choice. It must not be null, because setCheckBox switches on it and a switch on a
     * null String throws NullPointerException.
     */
    private String service = "";
    private CheckBox mCbServiceDebug;
    private CheckBox mCbServicePreview;
    private CheckBox mCbServiceRelease;

    /**
     * The view setup runs inside the constructor, so the check boxes exist before any click can
     * reach onClick.
     */
    public ServiceSelectDialog(@NonNull Context context, String service) {
        super(context);
        this.service = service;
        init();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * The check box lookups must come before setCheckBox, which dereferences all three fields.
     */
    private void init(){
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

        setCheckBox();
    }

    /**
     * Exactly one box is ticked for a known value. There is no default branch, so any other string
     * leaves the boxes as the layout set them.
     */
    private void setCheckBox(){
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
        }
    }


    @Override
    public void onClick(View v) {
        // If the user confirms without tapping a row, confirm receives the value first given to
        // the constructor.
        switch (v.getId()){
            case R.id.tv_cancel:
                if (onClickListener != null){
                    onClickListener.cancel();
                }
                // The listener is told before cancel() closes the dialog.
                cancel();
                break;
            case R.id.tv_confirm:
                if (onClickListener != null){
                    onClickListener.confirm(service);
                }
                cancel();
                break;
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
     * Receives the outcome. confirm gets one of the three service strings, or the constructor's
     * value if no row was tapped.
     */
    public interface OnClickListener{
        void cancel();
        void confirm(String service);
    }

}
