/*
 * Shows at most one floating "Reload" button per process. show builds the button only while the
 * static init flag is false. exit clears the flag and destroys the float window, so a later show
 * can build the button again.
 */
package com.veldevan.rn.core.debug;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.veldevan.rn.core.R;
import com.veldevan.windows.floatwindow.FloatWindow;

public class DebugFloatBtn {

    public static boolean init;

    public static void show(Activity activity, View.OnClickListener listener) {
        if (init) {
            return;
        }
        TextView textView = new TextView(activity);
        textView.setBackgroundColor(activity.getResources().getColor(R.color.main_color));
        textView.setText("Reload");
        textView.setPadding(30, 30, 30, 30);
        // The caller's listener decides what a tap does.
        textView.setOnClickListener(listener);
        FloatWindow
                .with(activity.getApplicationContext())
                .setView(textView)
                .setX(100)
                .setY(1, 0.3f)
                .setDesktopShow(true)
                .build();
        init = true;
    }

    public static void exit() {
        init = false;
        FloatWindow.destroy();
    }
}
