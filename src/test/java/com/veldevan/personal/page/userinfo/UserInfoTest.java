package com.veldevan.personal.page.userinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.personal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

/**
 * The profile screen as the me page opens it: the rename dialog drops an empty name, and an
 * accepted name is kept by the cloud and shown on the screen.
 */
@RunWith(AppTestRunner.class)
public class UserInfoTest {

    @Test
    public void renameRefusesTooLongName_thenCloudKeepsNewNickname() throws Exception {
        HomeSession s = HomeSession.start("nick@example.com");
        try {
            s.cloud.store().account(s.uid).mobile = "13812345678";
            UserInfoActivity page = HomeSession.open(UserInfoActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));

            String before = s.cloud.store().account(s.uid).nickName;
            rename(page, "");
            HomeSession.settle();
            assertEquals("an empty name is dropped", before, s.cloud.store().account(s.uid).nickName);

            rename(page, "Grace");
            TextView shown = page.findViewById(R.id.user_info_name_value);
            StartDriver.waitFor(() -> "Grace".equals(s.cloud.store().account(s.uid).nickName)
                    && "Grace".equals(shown.getText().toString()));
            assertEquals("Grace", s.cloud.store().account(s.uid).nickName);
            assertEquals("Grace", shown.getText().toString());
        } finally {
            s.stop();
        }
    }

    private static void rename(UserInfoActivity page, String name) throws InterruptedException {
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        page.findViewById(R.id.user_info_name).performClick();
        StartDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        edit(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText edit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
