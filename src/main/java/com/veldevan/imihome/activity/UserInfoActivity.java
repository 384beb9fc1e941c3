/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone, email, password and the
 * MI and WECHAT third-party bindings. Profile data is read from the current LoginComponent's
 * IMIPeople. initData renders it through refurbishUserIcon and refurbishUserInfo, and onResume
 * refetches it and renders it again. Each successful edit, bind or unbind re-renders in the same
 * way. An avatar change runs as a chain of activity results: camera or album, then a system crop,
 * then an upload, with cameraUri and cropUri carrying the image between steps. Phone, email and
 * password edits go to routed account pages, with a Bundle holding the current values.
 */
package com.veldevan.imihome.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.aliyun.iot.aep.component.router.Router;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.bean.BaseBean;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sdk.SDKType;
import com.veldevan.comm.sdk.country.CountryUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.imihome.R;
import com.veldevan.independent.bean.ThirdUserInfo;
import com.veldevan.independent.bean.UserInfo;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iot.aep.oa.core.OACodeTips;
import com.veldevan.iot.aep.utils.StringUtil;
import com.veldevan.misdk.auth.MIAuthComponent;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.wx.auth.WXAuthComponent;
import com.fentaria.loglib.Ilog;
import com.melvenex.cameralib.utils.ImageSaveUtil;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;

public class UserInfoActivity extends BaseImiActivity implements View.OnClickListener {
// ------------------------------------------ Constants ----------------------------------------

private static final int MIN_DELAY_TIME = 1000;
/**
 * Static, so it is shared by every instance; isFastClick overwrites it on each call.
 */
private static long lastClickTime;

/**
 * At most one progress dialog is held. showXqProgressDialog cancels any previous dialog before
 * creating a new one, and cancelXqProgressDialog nulls the field, so a second cancel does nothing.
 */
private XQProgressDialog mXQProgressDialog;
/**
 * Counted in getWordCountRegex units, where each character above 0xFF counts as two, so 20 ASCII
 * letters or 10 Chinese characters fit.
 */
private final int MAX_NAME_LENGTH = 20;
// ------------------------------------------ Fields ------------------------------------------

private View mReturn;
private View mTitleBar;
private TextView mTitleText;
private ImageView mUserIcon;
private TextView mImiId;
private TextView mUserName;
private TextView mUserPhoneNum;
private TextView mUserEmailNum;
private TextView mWXBindState;
private TextView mMIBindState;
private TextView mUserPwd;
private TextView mTitlePhone;
private TextView mTitleMail;

private View mAccountRoot;
private View mEmailRoot;

private View mRoot3rd;
/**
 * Output Uri of the camera capture, set by openCamera and passed to startCrop when the
 * REQUEST_CODE_CAMERA result is OK; it is null if the cache directory could not be created.
 */
Uri cameraUri;
/**
 * Output Uri of the crop step, set by startCrop and read when the REQUEST_CODE_CROP result
 * arrives; it is a MediaStore row from Q on and a file Uri before Q.
 */
Uri cropUri;
/**
 * The three request codes let onActivityResult tell which step has returned: camera, album or
 * crop.
 */
public static final int REQUEST_CODE_CAMERA = 1;
public static final int REQUEST_CODE_ALBUM = 2;
public static final int REQUEST_CODE_CROP = 3;

// ------------------------------------------ Activity ----------------------------------------

@Override
protected void initExtra() {
}

@Override
public int getLayoutId() {
    return R.layout.activity_userinfo_manager;
}

@Override
public BasePresenter getPresenter() {
    // There is no presenter; the screen calls the user service directly through IndependentHelper.
    return null;
}

@Override
protected void handleIntent(Intent intent) {
}

public static void showUserInfoActivity(Activity activity) {
    final Intent intent = new Intent(activity, UserInfoActivity.class);
    // No extras are passed, because every value shown comes from the login component.
    activity.startActivity(intent);
}

@Override
public void initData() {
    // The first render uses whatever the login component already holds; onResume then refetches
    // and renders again.
    refurbishUserIcon();
    refurbishUserInfo();
    // Sets up the WX and MI auth components for the bind flow; onDestroy releases the components
    // for both SDK types.
    LoginPlatform.getInstance().setup(this, new WXAuthComponent());
    LoginPlatform.getInstance().setup(this, new MIAuthComponent());
}

/**
 * Runs on every resume, so edits made on the routed account pages show up when the user returns;
 * on failure the screen keeps its last render.
 */
private void getUserInfo() {
    IndependentHelper.getCommUser().getUserInfo(new ImiCallback<UserInfo>() {
        @Override
        public void onSuccess(UserInfo data) {
            refurbishUserIcon();
            refurbishUserInfo();
        }

        @Override
        public void onFailed(int errorCode, String errorInfo) {

        }
    });
}

@Override
public void initView() {
    mReturn = findView(R.id.title_bar_return);
    mTitleBar = findView(R.id.title_bar_more);
    mTitleBar.setVisibility(View.GONE);
    mTitleText = (TextView) findView(R.id.title_bar_title);
    mUserIcon = (ImageView) findView(R.id.user_info_icon_value);
    mUserName = (TextView) findView(R.id.user_info_name_value);
    mUserPhoneNum = (TextView) findView(R.id.user_info_phone_value);
    mUserEmailNum = (TextView) findView(R.id.user_info_email_value);
    mTitlePhone = (TextView) findView(R.id.tv_user_phone_tab);
    mTitleMail = (TextView) findView(R.id.tv_user_email_tab);
    mTitleText.setText(R.string.user_info_title);
    mImiId = (TextView) findView(R.id.user_info_imi_id_value);
    mWXBindState = (TextView) findView(R.id.wx_bind_state_name);
    mMIBindState = (TextView) findView(R.id.mi_bind_state_name);
    mUserPwd = (TextView) findView(R.id.reset_user_pwd);
    // initBind writes to mTitlePhone, mTitleMail, mUserPhoneNum and mUserEmailNum, so it must run
    // after the lookups above.
    initBind();
}

/**
 * 初始化绑定信息
 */
private void initBind() {
    // Sets the phone and email tab titles, and shows the bind prompt only where the value is
    // empty; refurbishUserInfo later fills and masks non-empty values. With no logged-in user the
    // views are left untouched.
    LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
    if (loginComponent == null || loginComponent.getIMIPeople() == null) {
        return;
    }
    String userPhone = loginComponent.getIMIPeople().getUserPhone();
    String userEmail = loginComponent.getIMIPeople().getUserEmail();

    mTitlePhone.setText(getResources().getString(R.string.user_info_phone_str));
    if (TextUtils.isEmpty(userPhone)) {
        mUserPhoneNum.setText(getResources().getString(R.string.state_login_info_item_bind));
    }

    mTitleMail.setText(getResources().getString(R.string.user_info_email_str_new));
    if (TextUtils.isEmpty(userEmail)) {
        mUserEmailNum.setText(getResources().getString(R.string.state_login_info_item_bind));
    }
}

@Override
public void setListener() {
    mReturn.setOnClickListener(this);
    mUserIcon.setOnClickListener(this);
    findView(R.id.user_info_name).setOnClickListener(this);
    mAccountRoot = findView(R.id.user_info_phone);
    mEmailRoot = findView(R.id.user_info_email);
    mAccountRoot.setOnClickListener(this);
    mEmailRoot.setOnClickListener(this);
    // The icon row and the icon image both open the picker; onClick treats the two ids the same.
    findView(R.id.user_info_icon).setOnClickListener(this);
    findView(R.id.user_info_icon_value).setOnClickListener(this);
    findView(R.id.wx_user_info_name_root).setOnClickListener(this);
    findView(R.id.mi_user_info_name_root).setOnClickListener(this);
    findView(R.id.user_info_set_password_root).setOnClickListener(this);
}

@Override
public void onClick(View v) {
    // Each clickable id maps to one action. The MI and WECHAT rows choose between unbind and bind
    // from the Boolean tag that refurbishUserInfo stores on their state views.
    final int id = v.getId();
    if (id == R.id.title_bar_return) {
        finish();
    } else if (id == R.id.user_info_icon || id == R.id.user_info_icon_value) {
        selectPic();
    } else if (id == R.id.user_info_name) {
        doReUserName();
    } else if (id == R.id.mi_user_info_name_root) {
        // A tap on the MI row that comes within MIN_DELAY_TIME of the previous checked tap is
        // dropped.
        if (isFastClick()) {
            return;
        }
        // The tag is true only for an account that refurbishUserInfo found bound; otherwise a
        // login starts so the account can be bound.
        if ((Boolean) mMIBindState.getTag()) {
            showUnbindDialog(SDKType.TYPE_MI);
        } else {
            startToOAThirdPartLogin(SDKType.TYPE_MI);
        }
    } else if (id == R.id.wx_user_info_name_root) {
        if ((Boolean) mWXBindState.getTag()) {
            showUnbindDialog(SDKType.TYPE_WECHAT);
        } else {
            startToOAThirdPartLogin(SDKType.TYPE_WECHAT);
        }
    } else if (id == R.id.user_info_set_password_root) {
        doSetPassword();
    } else if (id == R.id.user_info_phone) {
        //用户绑定check
        toChangeUserPhone();
    } else if (id == R.id.user_info_email) {
        //用户绑定check
        toChangeUserEmail();
    }
}

/**
 * 是否快速点击
 */
public static boolean isFastClick() {
    // Compares against the previous call and always records the current time, so a steady stream
    // of taps keeps being rejected. With calls at 0, 600 and 1500 ms, the first passes, and the
    // second (600 ms gap) and the third (900 ms gap) count as fast.
    long currentTime = System.currentTimeMillis();
    boolean isFastClick = (currentTime - lastClickTime) < MIN_DELAY_TIME;
    lastClickTime = currentTime;
    return isFastClick;
}

private void toChangeUserPhone() {
    // Goes to the add page when no phone is on file and to the change page otherwise; the current
    // phone, possibly empty, travels under value_auth_imi_mobile.
    LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
    if (loginComponent == null || loginComponent.getIMIPeople() == null) {
        return;
    }
    String userPhone = loginComponent.getIMIPeople().getUserPhone();
    Bundle bundle = new Bundle();
    bundle.putString("value_auth_imi_mobile", userPhone);
    if (TextUtils.isEmpty(userPhone)) {
        Router.getInstance().toUrl(this, "link://account/pages/toUpdateNewPhone", bundle);
    } else {
        Router.getInstance().toUrl(this, "link://account/pages/toChangeUserPhone", bundle);
    }
}

private void toChangeUserEmail() {
    // Uses the same two routes as toChangeUserPhone, told apart by the extra type of 2 and by the
    // email under value_auth_imi_email.
    LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
    if (loginComponent == null || loginComponent.getIMIPeople() == null) {
        return;
    }
    String userEmail = loginComponent.getIMIPeople().getUserEmail();
    Bundle bundle = new Bundle();
    bundle.putString("value_auth_imi_email", userEmail);
    bundle.putInt("type", 2);
    if (TextUtils.isEmpty(userEmail)) {
        Router.getInstance().toUrl(this, "link://account/pages/toUpdateNewPhone", bundle);
    } else {
        Router.getInstance().toUrl(this, "link://account/pages/toChangeUserPhone", bundle);
    }
}

/**
 * 设置密码页面调转
 */
private void doSetPassword() {
    LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
    if (loginComponent == null || loginComponent.getIMIPeople() == null) {
        return;
    }
    String uid = loginComponent.getIMIPeople().getImiAccount().getUserID();
    String account;
    // In China the phone is preferred, with the email as fallback; elsewhere the order is
    // reversed, so an account holding only one of the two still sends it.
    if (CountryUtils.isChina()) {
        account = loginComponent.getIMIPeople().getUserPhone();
        if (TextUtils.isEmpty(account)) {
            account = loginComponent.getIMIPeople().getUserEmail();
        }
    } else {
        account = loginComponent.getIMIPeople().getUserEmail();
        if (TextUtils.isEmpty(account)) {
            account = loginComponent.getIMIPeople().getUserPhone();
        }
    }
    Bundle bundle = new Bundle();
    bundle.putString("result_auth_imi_uid", uid);
    bundle.putString("value_auth_imi_mobile", account);
    bundle.putString("value_auth_imi_country_code", loginComponent.getIMIPeople().getCountryCode());
    // An account that already has a password goes to the update page, and one without goes to the
    // setting page; refurbishUserInfo labels the row with the same check.
    if (loginComponent.getIMIPeople().getImiAccount().isPassword()) {
        Router.getInstance().toUrl(this, "link://account/pages/updatePassword", bundle);
    } else {
        Router.getInstance().toUrl(this, "link://account/pages/settingPassword", bundle);
    }
}

@Override
public void onDestroy() {
    // 退出界面时释放第三方登录组件
    LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_MI.value()).onDestroy();
    LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_WECHAT.value()).onDestroy();
    super.onDestroy();
}

@Override
public void onResume() {
    super.onResume();
    // 获取用户信息
    getUserInfo();
}

// ------------------------------------------ Methods -------------------------------------------

/**
 * 第三方账号登录（用于绑定）
 */
private void startToOAThirdPartLogin(SDKType sdkType) {

    // The component picked by sdkType.value() runs its own login. Only a success string moves on,
    // passed to statOACodeLogin as the code to bind; error, cancel and loading are ignored.
    LoginPlatform.getInstance().getLoginComponent(
            sdkType.value()
    ).login(activity(), new ComponentListener<String>() {
        @Override
        public void onSuccess(String result) {
            statOACodeLogin(result, sdkType);
        }

        @Override
        public void onError(String msg, int code) {

        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onLoading() {
        }
    });

}

/**
 * 使用授权码绑定第三方账号
 */
private void statOACodeLogin(String result, SDKType sdkType) {
    // On success a toast shows and the screen re-renders. On failure OACodeTips maps the error
    // code and text to a message.
    IndependentHelper.getCommUser().bindThirdPartUser(sdkType, result, new ImiCallback<BaseBean>() {
        @Override
        public void onSuccess(BaseBean data) {
            ToastUtil.showMessage(activity(), R.string.action_success);
            refurbishUserInfo();
        }

        @Override
        public void onFailed(int errorCode, String errorInfo) {
            OACodeTips.showOACodeTips(getApplicationContext(),
                    errorCode, errorInfo);
        }
    });
}

/**
 * 渲染用户信息-更新
 */
final void refurbishUserInfo() {
    mRoot3rd = findView(R.id.root_ll_3rd);
    // The third-party section is visible only in China. This runs before the login check, so the
    // visibility is set even when there is no user.
    mRoot3rd.setVisibility(CountryUtils.isChina() ? View.VISIBLE : View.GONE);
    LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
    if (loginComponent == null || loginComponent.getIMIPeople() == null) {
        return;
    }
    IMIPeople imiPeople = loginComponent.getIMIPeople();
    // The display name falls back through user name, user ID and email, taking the first non-empty
    // one; the phone is the last step and is used even if empty.
    String userName = !TextUtils.isEmpty(imiPeople.getUserName())
            ? imiPeople.getUserName()
            : (!TextUtils.isEmpty(imiPeople.getImiAccount().getUserID())
            ? imiPeople.getImiAccount().getUserID()
            : (!TextUtils.isEmpty(imiPeople.getUserEmail())
            ? imiPeople.getUserEmail()
            : imiPeople.getUserPhone()));
    String name = userName;
    mUserName.setText(name);
    mImiId.setText(imiPeople.getImiAccount().getUserID());
    // Both bind states are reset to the bind prompt with a false tag before the loop, so an
    // account unbound since the last render goes back to the prompt.
    mWXBindState.setText(R.string.state_login_info_item_bind);
    mMIBindState.setText(R.string.state_login_info_item_bind);
    mWXBindState.setTag(false);
    mMIBindState.setTag(false);
    if (imiPeople.getImiAccount().isPassword()) {
        mUserPwd.setText(R.string.imi_account_change_password);
    } else {
        mUserPwd.setText(R.string.imi_sdk_openaccount_text_set_password);
    }
    // Only entries whose type matches MI or WECHAT and that report bound change the views; the tag
    // set here is what onClick reads to choose unbind.
    for (ThirdUserInfo info : imiPeople.getThirdUserInfos()) {
        String type = info.getTypeName();
        if (TextUtils.equals(type, SDKType.TYPE_MI.value()) && info.isBind()) {
            String nickName = info.getNickName();
            mMIBindState.setText(nickNameFormat(nickName));
            mMIBindState.setTag(info.isBind());
        } else if (TextUtils.equals(type, SDKType.TYPE_WECHAT.value()) && info.isBind()) {
            String nickName = info.getNickName();
            mWXBindState.setText(nickNameFormat(nickName));
            mWXBindState.setTag(info.isBind());
        }
    }
    String phone = imiPeople.getUserPhone();
    String phoneNum = phone;
    String email = imiPeople.getUserEmail();
    // An empty phone or email leaves its view as it was, showing the bind prompt set by initBind.
    if (!TextUtils.isEmpty(phoneNum)) {
        // Masks the middle four digits of an 11-digit run, so 12345678901 becomes 123****8901; a
        // phone without eleven consecutive digits is shown unchanged.
        phoneNum = phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        mUserPhoneNum.setText(phoneNum);
    }
    if (!TextUtils.isEmpty(email)) {
        email = StringUtil.hideAccountString(email);
        mUserEmailNum.setText(email);

    }
}

/**
 * Keeps only the first and last character of a name longer than two characters: alice becomes
 * a***e, while ab is returned unchanged.
 */
private String nickNameFormat(String nickName) {
    int mMaxLengthShowText = 2;
    if (nickName.length() > mMaxLengthShowText) {
        return nickName.subSequence(0, 1) + "***" + nickName.subSequence(nickName.length() - 1, nickName.length());
    } else {
        return nickName;
    }
}

/**
 * 渲染用户头像-更新
 */
private void refurbishUserIcon() {
    // Loads the avatar into mUserIcon as a circle, passing the default avatar drawable for both
    // fallback arguments; nothing is loaded when there is no IMIPeople.
    IMIPeople imiPeople = LoginPlatform.getInstance().getLoginComponent().getIMIPeople();
    if (imiPeople != null) {
        ImageUtils.getInstance().displayCircleImg(mUserIcon, imiPeople.getIcon(),
                R.drawable.mine_icon_defauletavatar, R.drawable.mine_icon_defauletavatar);
    }
}

/**
 * 用户昵称修改
 */
private void doReUserName() {

    final MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
    builder.setTitle(R.string.user_info_rename);
    builder.setEmojiCheckOpen(false);
    // The input starts with the name currently shown. The watcher does nothing, so the length is
    // checked only when OK is pressed.
    builder.setInputViewWithWarn(mUserName.getText().toString(), true, 0, new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });

    builder.setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
    });

    builder.setPositiveButton(R.string.ok_button, (DialogInterface dialog, int which) -> {
        String name = builder.getInputWithWarnViewInputView().getText().toString();
        // Characters above 0xFF count twice: 10 Chinese characters count 20 and pass, while 11
        // count 22 and bring the too-long toast. An empty name is ignored with no message.
        if (getWordCountRegex(name) <= MAX_NAME_LENGTH) {
            if (!TextUtils.isEmpty(name)) {
                // The progress dialog stays up until a doChangeUserName callback closes it,
                // whether the change succeeds or fails.
                showXqProgressDialog(getResources().getString(R.string.wait_text));
                doChangeUserName(name);
            }
        } else {
            Toast.makeText(activity(),
                    R.string.nickname_too_long_enter_again, Toast.LENGTH_SHORT).show();

        }
    });
    builder.show();
}

/**
 * 获取字符串的长度，对双字节字符（包括汉字）计数2，英文和数字以及单字节字符计数1
 *
 * @param s 需要得到长度的字符串
 * @return int 得到的字符串长度
 */
public static int getWordCountRegex(String s) {
    // Each character outside 0x00–0xFF becomes two asterisks, so it adds two to the length: "ab中"
    // turns into "ab**", which has length 4.
    s = s.replaceAll("[^\\x00-\\xff]", "**");
    return s.length();
}


/**
 * 修改昵称
 */
private void doChangeUserName(final String name) {
    Ilog.i(TAG, "doChangeUserName: nick_name=" + name);
    IndependentHelper.getCommUser().setNickName(name, new ImiCallback<String>() {
        @Override
        public void onSuccess(String data) {
            // The screen is re-rendered from the login component first, and then the dialog opened
            // in doReUserName is closed.
            refurbishUserInfo();
            cancelXqProgressDialog();
        }

        @Override
        public void onFailed(int errorCode, String errorInfo) {
            Ilog.e(TAG, "doChangeUserName error=" + errorCode + ",errorInfo=" + errorInfo);
            cancelXqProgressDialog();
            Toast.makeText(activity(),
                    R.string.comm_change_failed, Toast.LENGTH_SHORT).show();
        }
    });
}

private void doChangeUserIcon(final String path) {
    Ilog.i(TAG, "doChangeUserIcon: iconUrl=" + path);
    // path is a local file produced in onActivityResult. On success only the avatar is
    // re-rendered, and both outcomes close the dialog opened by setAvtar.
    IndependentHelper.getCommUser().uploadAvatar(path, new ImiCallback<String>() {
        @Override
        public void onSuccess(String avatar) {
            refurbishUserIcon();
            cancelXqProgressDialog();
        }

        @Override
        public void onFailed(int errorCode, String errorInfo) {
            Ilog.e(TAG, "doChangeUserIcon error=" + errorCode + ",errorInfo=" + errorInfo);
            Toast.makeText(activity(),
                    R.string.error_network_anomalies_retry, Toast.LENGTH_SHORT).show();
            cancelXqProgressDialog();
        }
    });
}

/**
 * 头像选择
 */
private void selectPic() {
    // Asks for the camera permission first. Once it is granted, a two-item chooser opens the album
    // (item 0) or the camera (item 1), and the camera's output Uri is kept in cameraUri for the
    // crop step. A denial shows a toast instead.
    FanPermissionUtils.with(activity())
            .addPermissions(Manifest.permission.CAMERA)
            .setPermissionsCheckListener(new FanPermissionListener() {
                @Override
                public void permissionRequestSuccess() {
                    CharSequence[] items = {getResources().getString(R.string.bottom_video_album),
                            getResources().getString(R.string.user_info_icon_select_camera)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity());
                    builder.setTitle(R.string.user_info_icon_select);
                    builder.setItems(items, (DialogInterface dialog, int which) -> {
                        if (which == 0) {
                            openAlbum(activity());
                        } else {
                            cameraUri = openCamera(activity());
                        }
                    }).create();
                    builder.show();
                }

                @Override
                public void permissionRequestFail(String[] permissions,
                                                  String[] grantResults, String[] noPermissions) {
                    ToastUtil.showMessage(activity(), R.string.scan_camera_permission_denied);
                }
            }).createConfig().setForceAllPermissionsGranted(false).buildConfig()
            .startCheckPermission();

}

@Override
protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Camera result: the captured file is cropped, and the method returns at once.
    if (requestCode == REQUEST_CODE_CAMERA) {
        if (resultCode == RESULT_OK) {
            if (cameraUri != null) {
                cropUri = startCrop(UserInfoActivity.this, cameraUri);
                return;
            }
        }
    }
    if (requestCode == REQUEST_CODE_ALBUM) {
        if (resultCode == RESULT_OK) {
            // Album result: the picked image's Uri is cropped; without data no crop starts.
            if (data != null) {
                cropUri = startCrop(UserInfoActivity.this, data.getData());
            }
        }
    }
    if (requestCode == REQUEST_CODE_CROP) {
        if (resultCode == RESULT_OK) {
            if (cropUri != null) {
                // From Q on, cropUri is a MediaStore row, so the image is decoded from it and
                // saved as a JPEG under the cache Avatar directory, and that file path is
                // uploaded. Nothing is uploaded if the directory cannot be created.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Bitmap bitmap = ImageSaveUtil.getBitmapFromUri(activity(), cropUri);
                    String dir = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator;
                    if (ToolFile.createDir(dir)) {
                        String cropFileName = System.currentTimeMillis() + ".jpg";
                        File cropFile = new File(dir + cropFileName);
                        ImageSaveUtil.save(bitmap, cropFile, Bitmap.CompressFormat.JPEG, 100, true);
                        setAvtar(cropFile.getAbsolutePath());
                    }
                } else {
                    // Before Q, cropUri is a file Uri from startCrop, so its encoded path names
                    // the cropped file directly.
                    File cropFile = new File(cropUri.getEncodedPath());
                    String path;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        path = String.valueOf(cropFile);
                    } else {
                        path = Uri.fromFile(cropFile).getEncodedPath();
                    }
                    setAvtar(path);
                }
            }
        }
    }

}

private void setAvtar(String path) {
    // The blocking dialog opens before the upload starts, and the doChangeUserIcon callbacks close
    // it.
    showXqProgressDialog(getResources().getString(R.string.wait_text));
    Ilog.i(TAG, "setAvtar path=" + path);
    doChangeUserIcon(path);
}

private void showXqProgressDialog(String text) {
    // Any dialog still open is cancelled so that only one shows. setCancelable(false) keeps the
    // new one up until cancelXqProgressDialog runs.
    if (mXQProgressDialog != null) {
        mXQProgressDialog.cancel();
        mXQProgressDialog = null;
    }
    mXQProgressDialog = new XQProgressDialog(this);
    mXQProgressDialog.setCancelable(false);
    mXQProgressDialog.setMessage(text);
    mXQProgressDialog.show();
}

private void cancelXqProgressDialog() {
    if (mXQProgressDialog != null) {
        mXQProgressDialog.cancel();
        mXQProgressDialog = null;
    }

}

public Uri openCamera(Activity activity) {
    // Writes the capture to a timestamped JPEG under the cache Avatar directory and returns its
    // Uri. When the directory cannot be created it returns null without starting the camera.
    String cameraFileName = System.currentTimeMillis() + ".jpg";
    String dir = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator;
    Uri imageUri = null;
    if (ToolFile.createDir(dir)) {
        File cameraFile = new File(dir + cameraFileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // From N on, the Uri comes from FileProvider with the package name plus .provider as
        // authority, and the camera app is granted read access; earlier versions use a plain file
        // Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", cameraFile);
        } else {
            imageUri = Uri.fromFile(cameraFile);
        }
        // The camera writes the full image to imageUri, so the REQUEST_CODE_CAMERA handler uses
        // cameraUri and not the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }
    return imageUri;
}

public static void openAlbum(Activity activity) {
    // The picked image's Uri comes back as the result intent's data under REQUEST_CODE_ALBUM.
    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
}

public Uri startCrop(Activity activity, Uri imageUri) {
    // Asks for a square 500 by 500 JPEG crop, written to EXTRA_OUTPUT and not returned in the
    // intent. The returned Uri is where onActivityResult reads the result; it is null when the
    // pre-Q cache directory cannot be created, in which case no crop starts.
    Intent intent = new Intent("com.android.camera.action.CROP");
    intent.setDataAndType(imageUri, "image/*");
    intent.putExtra("circleCrop", true);
    intent.putExtra("scale", true);
    //输出图片比例与大小
    intent.putExtra("aspectX", 1);
    intent.putExtra("aspectY", 1);
    intent.putExtra("outputX", 500);
    intent.putExtra("outputY", 500);
    intent.putExtra("scale", true);
    intent.putExtra("scaleUpIfNeeded", true);
    intent.putExtra("return-data", false);
    Uri cropImageUri = null;
    String cropPictureFileName = "crop_" + System.currentTimeMillis() + ".jpg";
    // From Q on, the output is a new MediaStore image row named crop_ plus the current time;
    // before Q it is a file in the cache Avatar directory.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "imi_home");
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, cropPictureFileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
        cropImageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    } else {
        String dir = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator;
        if (!ToolFile.createDir(dir)) {
            return null;
        }
        File cropPictureFile = new File(dir + cropPictureFileName);
        cropImageUri = Uri.fromFile(cropPictureFile);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Lets the crop app read the input Uri, which can be the FileProvider Uri made by
        // openCamera.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    // From Q on, the crop app also needs write access to the MediaStore output row. The intent's
    // flags cover only its data Uri (the picked picture), not EXTRA_OUTPUT.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cropImageUri != null) {
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            activity.grantUriPermission(info.activityInfo.packageName, cropImageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
    intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    activity.startActivityForResult(intent, REQUEST_CODE_CROP);
    return cropImageUri;
}

/**
 * 提示解绑
 *
 * @param type 解绑的类型。小米、微信
 */
private void showUnbindDialog(SDKType type) {
    // Only OK starts the unbind; UnbindCallback re-renders the screen on success and shows a
    // failure toast otherwise.
    MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
    builder.setMessage(getResources().getString(R.string.third_part_login_unbin_title));
    builder.setNegativeButton(R.string.cancel, ((dialog, which) -> dialog.dismiss()));
    builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
        dialog.dismiss();
        IndependentHelper.getCommUser().unBindThirdPartUser(type, new UnbindCallback(UserInfoActivity.this));

    });
    builder.show();
}
}
