/*
 * LoadSir page state built from layout_custom whose reload hook puts a toast on the gift image.
 */
package com.veldevan.imihome.iview.callback;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.veldevan.imihome.R;
import com.kingja.loadsir.callback.Callback;

/**
 * Description 自定义设置回调
 */
public class CustomCallback extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_custom;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        view.findViewById(R.id.iv_gift)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context.getApplicationContext(), "It's your gift! :p", Toast.LENGTH_SHORT)
                        .show();
                }
            });
        // Returns true to report the reload event as handled here; each call replaces the gift
        // image's click listener.
        return true;
    }
}
