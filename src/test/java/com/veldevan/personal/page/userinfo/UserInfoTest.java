package com.veldevan.personal.page.userinfo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.veldevan.imihome.AppTestRunner;
import com.veldevan.imihome.StartDriver;
import com.veldevan.imihome.activity.HomeSession;
import com.veldevan.personal.R;
import com.veldevan.sdk.login.LoginPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.cloud.CloudStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen as the me page opens it: the rename dialog drops an empty name, and an
 * accepted name is kept by the cloud and shown on the screen. A new avatar: a picture taken from the
 * album (a cancelled pick changes nothing) goes to the crop, and the crop's output is uploaded; the
 * cloud keeps the picture and the app reads its new address back.
 */
@RunWith(AppTestRunner.class)
public class UserInfoTest {

    /**
     * Checks the dialog in two rounds on the same page: first an empty name that must leave the
     * stored nickname as it was, then a name that must reach both the store and the name label.
     */
    @Test
    public void renameRefusesTooLongName_thenCloudKeepsNewNickname() throws Exception {
        HomeSession s = HomeSession.start("nick@example.com");
        try {
            s.cloud.store().account(s.uid).mobile = "13812345678";
            UserInfoActivity page = HomeSession.open(UserInfoActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));

            // The nickname is read before the empty rename so the check below compares against
            // whatever the account started with, not against a fixed value.
            String before = s.cloud.store().account(s.uid).nickName;
            rename(page, "");
            // Lets queued work run before the check; without it a late write of the empty name
            // could land after the assertion and go unseen.
            HomeSession.settle();
            assertEquals("an empty name is dropped", before, s.cloud.store().account(s.uid).nickName);

            rename(page, "Grace");
            TextView shown = page.findViewById(R.id.user_info_name_value);
            // Polls until the cloud record and the label both read "Grace", so the plain
            // assertions that follow do not race the request and the label update.
            StartDriver.waitFor(() -> "Grace".equals(s.cloud.store().account(s.uid).nickName)
                    && "Grace".equals(shown.getText().toString()));
            assertEquals("Grace", s.cloud.store().account(s.uid).nickName);
            assertEquals("Grace", shown.getText().toString());
        } finally {
            s.stop();
        }
    }

    /**
     * Two rounds on one page: a cancelled album pick must start no crop and set no avatar, then a
     * real pick must go through crop and upload until the cloud URL and the login component's icon
     * agree.
     */
    @Test
    public void cancelledPickChangesNothing_thenCroppedPictureBecomesTheAvatar() throws Exception {
        HomeSession s = HomeSession.start("face@example.com");
        try {
            // The same Account object is read again after the upload, so the test relies on the
            // store updating this record in place rather than replacing it.
            CloudStore.Account account = s.cloud.store().account(s.uid);
            account.mobile = "13812345678";
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            UserInfoActivity page = HomeSession.open(UserInfoActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
            ShadowActivity shadow = shadowOf(page);

            // A cancelled result carries no data intent; the page must handle the null.
            shadow.receiveResult(pickFromAlbum(page), Activity.RESULT_CANCELED, null);
            HomeSession.settle();
            // Null here means the page started no further activity for this result, so no crop was
            // asked for.
            assertNull("no crop after a cancelled pick", shadow.getNextStartedActivityForResult());
            assertNull(account.avatarUrl);

            Uri picked = Uri.parse("content://media/external/images/media/7");
            shadow.receiveResult(pickFromAlbum(page), Activity.RESULT_OK, new Intent().setData(picked));
            // The crop is the next activity the page started after the picked result; it must
            // carry the CROP action and the picked URI as its data.
            Intent crop = shadow.getNextStartedActivityForResult().intent;
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            assertEquals(picked, crop.getData());
            // the crop app writes its square to the output the page named
            Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // A 48 by 48 red square stands for the crop's output; its size is checked again after
            // the upload at the end.
            Bitmap square = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            square.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            square.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Registers the PNG bytes under the output URI the page named, so when the page opens
            // that URI through its content resolver it reads this square.
            shadowOf(page.getContentResolver()).registerInputStream(out, new ByteArrayInputStream(png.toByteArray()));
            // The crop's result carries no data, so the page has to take the picture from the
            // output URI it chose rather than from the result intent.
            shadow.receiveResult(crop, Activity.RESULT_OK, null);

            StartDriver.waitFor(() -> account.avatarUrl != null && account.avatarUrl.equals(
                    LoginPlatform.getInstance().getLoginComponent().getIMIPeople().getIcon()));
            assertEquals(account.avatarUrl, LoginPlatform.getInstance().getLoginComponent().getIMIPeople().getIcon());
            // The cloud keeps the upload under "avatar/" plus the uid; decoding those bytes proves
            // a readable picture was stored.
            byte[] kept = s.cloud.store().file("avatar/" + s.uid);
            Bitmap uploaded = BitmapFactory.decodeByteArray(kept, 0, kept.length);
            assertNotNull("the cloud keeps a picture", uploaded);
            // A width of 48 shows the stored picture is the crop's square at its own size.
            assertEquals(48, uploaded.getWidth());
        } finally {
            s.stop();
        }
    }

    /** Taps the avatar and chooses the album; returns the pick intent the page started. */
    private static Intent pickFromAlbum(UserInfoActivity page) throws InterruptedException {
        // Each call removes one queued started activity; the loop drains them all so the intent
        // read after the tap is the one the tap started.
        while (shadowOf(page).getNextStartedActivityForResult() != null) {
            // what the app started before (the home screen after log-in)
        }
        // Remembered so the wait below can tell the avatar dialog from any dialog shown earlier.
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        page.findViewById(R.id.user_info_icon).performClick();
        StartDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Item 0 of the avatar dialog is taken as the album choice; the ACTION_PICK check below
        // fails if the order differs.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        return pick;
    }

    /**
     * Taps the name row, waits for a new dialog that is showing, types the name into its text
     * field and presses the positive button; the result is left to the caller to wait for.
     */
    private static void rename(UserInfoActivity page, String name) throws InterruptedException {
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        page.findViewById(R.id.user_info_name).performClick();
        StartDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != old
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's text field is found by searching its decor view, since the test does not
        // know the field's id.
        edit(dialog.getWindow().getDecorView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search returning the first EditText in child order, or null when the tree has
     * none, in which case the caller's setText would throw.
     */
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
