/*
 * Shows a bottom sheet for choosing between the "normal" and "gray" service values, starting from
 * the value given to the constructor. Tapping a row stores the new value in the service field, and
 * setCheckBox then makes the two read-only checkboxes match it. Confirm sends the current value to
 * the optional listener and then closes the sheet. Cancel calls the listener's cancel and closes
 * it as well.
 */
package com.veldevan.imihome.widget.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.veldevan.imihome.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ServiceGraySelectDialog extends BottomSheetDialog implements View.OnClickListener{

    /**
     * Must not be null, because setCheckBox switches on it and a switch on a null String throws
     * NullPointerException.
     */
    private String service;
    private CheckBox mCbServiceNormal,mCbServiceGray;

    public ServiceGraySelectDialog(@NonNull Context context,String service) {
        super(context);
        this.service = service;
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
        // Both boxes are display-only, so their checked state changes only through setCheckBox and
        // always follows the service field.
        mCbServiceNormal.setClickable(false);
        mCbServiceGray.setClickable(false);
        // Runs after both checkboxes are looked up, because setCheckBox uses them.
        setCheckBox();
    }

    private void setCheckBox() {
        // Example: with "gray" the second box is checked and the first cleared. A value that
        // matches no case, such as "debug", leaves both boxes unchanged.
        switch (service){
            case "normal":
                mCbServiceNormal.setChecked(true);
                mCbServiceGray.setChecked(false);
                break;
            case "gray":
                mCbServiceNormal.setChecked(false);
                mCbServiceGray.setChecked(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:
                // In both button cases the listener is called first and cancel() closes the sheet
                // afterwards.
                if(onClickListener!=null){
                    onClickListener.cancel();
                }
                cancel();
                break;
            case R.id.tv_confirm:
                if(onClickListener!=null){
                    // Passes the last row chosen, or the constructor value if no row was tapped.
                    onClickListener.confirm(service);
                }
                cancel();
                break;
            case R.id.service_item_normal:
                service = "normal";
                setCheckBox();
                break;
            case R.id.service_item_gray:
                service = "gray";
                setCheckBox();
                break;
        }
    }

    /**
     * May stay null, in which case the buttons only close the sheet.
     */
    private OnClickListener onClickListener;

    /**
     * Inside this class the plain name OnClickListener means this interface, not
     * View.OnClickListener.
     */
    public interface OnClickListener{
        void confirm(String service);
        void cancel();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
