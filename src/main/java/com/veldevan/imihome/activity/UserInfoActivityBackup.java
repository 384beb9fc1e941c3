/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone, email, password, region,
 * server and third-party account bindings. The views are filled from the login component's
 * IMIPeople object by refurbishUserIcon and refurbishUserInfo; onResume calls getUserInfo, which
 * fetches from the server and then runs both again. An avatar change is a chain of activity
 * results: selectPic gets camera permission, openAlbum or openCamera starts an external app,
 * onActivityResult passes the image to startCrop, and the cropped result becomes a local path
 * uploaded by doChangeUserIcon. The cameraUri and cropUri fields carry URIs between these steps,
 * and one progress dialog field is shared by the rename and upload flows.
 */
package com.veldevan.imihome.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.commonapp.base.router.account.AccountService;
import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.comm.util.ToolFile;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.exception.ILException;
import com.veldevan.common.iot.model.ThirdUserInfo;
import com.veldevan.common.iot.model.UserInfo;
import com.veldevan.common.model.BaseBean;
import com.veldevan.common.model.enums.SDKType;
import com.veldevan.imihome.R;
import com.veldevan.independent.permission.FanPermissionListener;
import com.veldevan.independent.permission.FanPermissionUtils;
import com.veldevan.independent.utils.IndependentHelper;
import com.veldevan.iotplan.telvelia.auth.ALMJLoginImpl;
import com.veldevan.iotplan.telvelia.auth.TaobaoBindStatusActivity;
import com.veldevan.misdk.auth.MIAuthComponent;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.login.IMIPeople;
import com.veldevan.sdk.login.LoginComponent;
import com.veldevan.sdk.login.LoginPlatform;
import com.veldevan.third_base.country.CountryUtils;
import com.veldevan.third_base.model.ILIotCountry;
import com.veldevan.wx.auth.WXAuthComponent;
import com.fentaria.loglib.Ilog;
import com.fentaria.utils.StringUtil;
import com.melvenex.cameralib.utils.ImageSaveUtil;
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog;
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog;

import java.io.File;
import java.util.List;

/**
 * The rows registered in setListener all send their clicks to the single onClick dispatcher; the
 * rest of the work is started from initData, onResume and onActivityResult.
 */
public class UserInfoActivityBackup extends BaseImiActivity implements View.OnClickListener {
    private static final String TAG = UserInfoActivityBackup.class.getSimpleName();
    /**
     * Request codes that onActivityResult uses to tell the camera, album and crop results apart;
     * they must stay distinct because each result is matched only by its code and RESULT_OK.
     */
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_ALBUM = 2;
    public static final int REQUEST_CODE_CROP = 3;
    /**
     * Minimum gap in milliseconds between accepted clicks in isFastClick.
     */
    private static final int MIN_DELAY_TIME = 1000;
    /**
     * Static, so the last click time is shared by every instance of this screen and outlives
     * recreation of the activity.
     */
    private static long lastClickTime;
    /**
     * Output location given to the camera app by openCamera; for a camera result onActivityResult
     * reads this field and does not look at the returned Intent.
     */
    Uri cameraUri;
    /**
     * Where startCrop told the crop app to write its output; read back on REQUEST_CODE_CROP, and
     * the crop result is ignored while it is null.
     */
    Uri cropUri;
    private View mReturn;
    private TextView mTitleText;
    private XQProgressDialog mXQProgressDialog;
    private ImageView mUserIcon;
    private TextView mUserName;
    private View mAccountRoot;
    private View mEmailRoot;
    private TextView mUserPhoneNum;
    private TextView mUserEmailNum;
    private TextView mTitlePhone;
    private TextView mTitleMail;
    private TextView mUserPwd;
    private TextView mImiId;
    private TextView mWXBindState;
    private TextView mMIBindState;
    private View mRoot3rd;
    private TextView mRegionName;
    private View mRegionRoot;
    private TextView mServerName;
    private View mServerNameRoot;
    private View mRootLlPartnerAuthorization;
    private TextView mAliLivingStatus;
    private View mTitleBar;
    /**
     * Limit checked against StringUtil.getWordCountRegex of the new name, not String.length, so
     * that helper's counting rule decides what 20 means.
     */
    private final int MAX_NAME_LENGTH = 20;

    @Override
    public int getLayoutId() {
        return R.layout.activity_userinfo_manager;
    }

    @Override
    protected void initActivityNeed() {

    }


    @Override
    public BasePresenter getPresenter() {
        // No presenter; this activity calls LoginPlatform and IndependentHelper directly.
        return null;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initData() {
        // Fills the views from the locally held IMIPeople right away; onResume repeats this after
        // the server fetch.
        refurbishUserIcon();
        refurbishUserInfo();
        // Registers the three login components with LoginPlatform; onDestroy and the bind and
        // unbind flows later look components up from the same LoginPlatform by SDKType value.
        LoginPlatform.getInstance().setup(activity(), new WXAuthComponent());
        LoginPlatform.getInstance().setup(activity(), new MIAuthComponent());
        LoginPlatform.getInstance().setup(activity(), new ALMJLoginImpl());
    }

    @Override
    public void initView() {
        mReturn = findView(R.id.title_bar_return);
        mTitleBar = findView(R.id.title_bar_more);
        // The title bar's extra action button is hidden on this screen.
        mTitleBar.setVisibility(View.GONE);
        mTitleText = findView(R.id.title_bar_title);
        mUserIcon = findView(R.id.user_info_icon_value);
        mUserName = findView(R.id.user_info_name_value);
        mUserPhoneNum = findView(R.id.user_info_phone_value);
        mUserEmailNum = findView(R.id.user_info_email_value);
        mTitlePhone = findView(R.id.tv_user_phone_tab);
        mTitleMail = findView(R.id.tv_user_email_tab);
        mTitleText.setText(R.string.user_info_title);
        mImiId = findView(R.id.user_info_imi_id_value);
        mWXBindState = findView(R.id.wx_bind_state_name);
        mMIBindState = findView(R.id.mi_bind_state_name);
        mAliLivingStatus = findView(R.id.ali_living_authorization_status);
        mRootLlPartnerAuthorization = findView(R.id.root_ll_partner_authorization);
        mUserPwd = findView(R.id.reset_user_pwd);
        mRegionName = findView(R.id.info_region_name);
        mRegionRoot = findView(R.id.rl_root_country_region);
        mServerName = findView(R.id.info_server_name);
        mServerNameRoot = findView(R.id.rl_root_server);
        // The partner authorization row depends on the OEM flag; getUserInfo checks the same flag
        // before it queries the authorization status, so the status text is only queried when the
        // row can be shown.
        mRootLlPartnerAuthorization.setVisibility(OEMUtils.getInstance().isOpenPartnerAuthorization() ? View.VISIBLE : View.GONE);
        // Runs last because it writes into the phone and email views found above.
        initBind();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照回调
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            // If openCamera returned null, nothing matches below for this request code and the
            // result is dropped.
            if (cameraUri != null) {
                cropUri = startCrop(this, cameraUri);
                return;
            }
        }
        // 相册选择回调
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) {
            // The album picker returns the chosen image's URI as the Intent data, which becomes
            // the crop input; the new crop output URI replaces cropUri.
            if (data != null) {
                cropUri = startCrop(this, data.getData());
            }
            return;
        }
        // 裁剪回调
        if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK && cropUri != null) {
            // From Q on, startCrop wrote into a MediaStore entry, so there is no file path to
            // upload; the bitmap is read with ImageSaveUtil, written as JPEG at quality 100 into
            // the Avatar cache directory, and that file's absolute path is uploaded. If the
            // directory cannot be created, nothing is uploaded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bitmap bitmap = ImageSaveUtil.getBitmapFromUri(activity(), cropUri);
                String dir = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator;
                if (ToolFile.createDir(dir)) {
                    // A millisecond timestamp name keeps successive saves from overwriting each
                    // other unless two happen in the same millisecond.
                    String name = System.currentTimeMillis() + ".jpg";
                    File file = new File(dir + name);
                    ImageSaveUtil.save(bitmap, file, Bitmap.CompressFormat.JPEG, 100, true);
                    setAvtar(file.getAbsolutePath());
                }
            } else {
                // 根据Uri 生成文件
                File file = new File(cropUri.getEncodedPath());
                // Below Q the crop output is a file URI made by Uri.fromFile, so its encoded path
                // names the file. From N the File's own path is used; below N the path goes
                // through Uri.fromFile again and is read back as its encoded path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setAvtar(String.valueOf(file));
                } else {
                    String path = Uri.fromFile(file).getEncodedPath();
                    setAvtar(path);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the view id; the icon row and its value image both open the picture
        // chooser.
        int id = v.getId();
        if (id == R.id.title_bar_return) {
            finish();
        } else if (id == R.id.user_info_icon_value || id == R.id.user_info_icon) {
            selectPic();
        } else if (id == R.id.user_info_name) {
            doReUserName();
        } else if (id == R.id.mi_user_info_name_root) {
            // Only the MI row is debounced. Example: taps at 5000 ms and 5600 ms give 600 < 1000,
            // so the second tap returns here.
            if (isFastClick()) {
                return;
            }
            //小米账户的状态
            Boolean isBind = (Boolean) mMIBindState.getTag();
            // The tag is set by refurbishUserInfo, first to false and then to the bound flag of a
            // matching ThirdUserInfo, so it reflects the last refresh.
            if (isBind) {
                //小米账户显示解绑
                showUnbindDialog(SDKType.TYPE_MI);
            } else {
                //如果没有绑定直接跳转授权
                startToOAThirdPartLogin(SDKType.TYPE_MI);
            }

        } else if (id == R.id.wx_user_info_name_root) {
            //微信状态标签
            Boolean isBind = (Boolean) mWXBindState.getTag();
            // Same tag scheme as the MI row, but with no fast-click guard.
            if (isBind) {
                //微信账户显示解绑
                showUnbindDialog(SDKType.TYPE_WECHAT);
            } else {
                //开始授权
                startToOAThirdPartLogin(SDKType.TYPE_WECHAT);
            }
        } else if (id == R.id.user_info_set_password_root) {
            doSetPassword();
        } else if (id == R.id.user_info_phone) {
            toChangeUserPhone();
        } else if (id == R.id.user_info_email) {
            toChangeUserEmail();
        } else if (id == R.id.ali_living_mj_root) {
            // The status text on this row is not set here; getUserInfo refreshes it on resume.
            startActivity(TaobaoBindStatusActivity.createIntent(activity()));
        }
    }

    @Override
    public void onDestroy() {
        // Releases the three components registered in initData before the superclass teardown.
        LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_MI.value()).onDestroy();
        LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_WECHAT.value()).onDestroy();
        LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value()).onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the profile is fetched again after returning from the phone,
        // email or password pages opened through Router.
        getUserInfo();
    }

    /**
     * 打开相机
     */
    public Uri openCamera(Activity activity) {
        // Creates the target path for the photo in the Avatar cache directory and asks the camera
        // app to write there. From N the file is exposed through the FileProvider authority
        // packageName + ".provider" with read permission; below N a file URI is passed. Returns
        // that URI, or null with no camera started if the directory cannot be created.
        String imageName = System.currentTimeMillis() + ".jpg";
        // 创建Avatar目录保存用户头像
        String dir = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator;
        if (ToolFile.createDir(dir)) {
            File file = new File(dir + imageName);
            Uri uri;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            return uri;

        }

        return null;
    }


    @Override
    public void setListener() {
        mReturn.setOnClickListener(this);
        mUserIcon.setOnClickListener(this);
        findView(R.id.user_info_name).setOnClickListener(this);
        findView(R.id.ali_living_mj_root).setOnClickListener(this);
        mAccountRoot = findView(R.id.user_info_phone);
        mEmailRoot = findView(R.id.user_info_email);
        mAccountRoot.setOnClickListener(this);
        mEmailRoot.setOnClickListener(this);
        findView(R.id.user_info_icon).setOnClickListener(this);
        findView(R.id.user_info_icon_value).setOnClickListener(this);
        findView(R.id.wx_user_info_name_root).setOnClickListener(this);
        findView(R.id.mi_user_info_name_root).setOnClickListener(this);
        findView(R.id.user_info_set_password_root).setOnClickListener(this);
    }


    /**
     * 打开相册
     *
     * @param activity 上下文
     */
    public static void openAlbum(Activity activity) {
        // Static and bound to the given activity, so the REQUEST_CODE_ALBUM result goes to that
        // activity with the picked image URI as the Intent data.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    public Uri startCrop(Activity activity, Uri uri) {
        // Builds a system crop request with a 1:1 aspect and 500x500 output, and return-data
        // false, so the result is written to an output URI and not returned in the Intent. The
        // method returns that output URI; onActivityResult stores it in cropUri before the crop
        // result comes back.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("circleCrop", true);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 500);
        cropIntent.putExtra("outputY", 500);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra("return-data", false);
        String imageName = "crop_" + System.currentTimeMillis() + ".jpg";
        Uri saveUri;
        // From Q the output is a new row in the external images MediaStore collection named
        // crop_<millis>.jpg; below Q it is a file in the Avatar cache directory, and null is
        // returned without starting the crop if that directory cannot be made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DESCRIPTION, "imi_home");
            values.put(MediaStore.Images.Media.DISPLAY_NAME, imageName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
            saveUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            // 创建Avatar目录保存用户头像
            String dir = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator;
            if (ToolFile.createDir(dir)) {
                saveUri = Uri.fromFile(new File(dir + imageName));
            } else {
                return null;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N the input may be a FileProvider content URI from openCamera, so the crop app
            // is given read access to the intent data.
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // From Q on, the crop app also needs write access to the MediaStore output entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && saveUri != null) {
            // The grant goes to each package that can handle the intent, because which one the
            // user picks is not known beforehand; the flag added above only grants read access to
            // the intent data. If insert returned null, this loop is skipped.
            for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(cropIntent, 0)) {
                activity.grantUriPermission(info.activityInfo.packageName, saveUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        // Asks for the output to be written as JPEG.
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(cropIntent, REQUEST_CODE_CROP);
        return saveUri;
    }

    /**
     * 初始化绑定信息
     */
    private void initBind() {
        // Only the tab titles and placeholders are set here: an empty phone or email shows the
        // bind prompt string. Values that are present are filled in and masked later by
        // refurbishUserInfo.
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent != null && loginComponent.getIMIPeople() != null) {
            String phone = loginComponent.getIMIPeople().getUserPhone();
            String email = loginComponent.getIMIPeople().getUserEmail();
            mTitlePhone.setText(getResources().getString(R.string.user_info_phone_str));
            if (TextUtils.isEmpty(phone)) {
                mUserPhoneNum.setText(getResources().getString(R.string.state_login_info_item_bind));
            }

            mTitleMail.setText(getResources().getString(R.string.user_info_email_str_new));
            if (TextUtils.isEmpty(email)) {
                mUserEmailNum.setText(getResources().getString(R.string.state_login_info_item_bind));
            }
        }
    }

    /**
     * 从网络获取用户信息
     */
    private void getUserInfo() {
        // The success callback does not use the returned UserInfo; it re-reads IMIPeople, so the
        // views show whatever that object holds after the call. A failure leaves the screen
        // unchanged.
        IndependentHelper.getCommUser().getUserInfo(new ILCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo o) {
                refurbishUserIcon();
                refurbishUserInfo();
            }

            @Override
            public void onFailed(ILException e) {
            }
        });
        if (OEMUtils.getInstance().isOpenPartnerAuthorization()) {
            //检查阿里授权状态
            LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value()).getLoginState(new LoginComponent.ILoginState() {
                @Override
                public void onLoginState(boolean state) {
                    // The text is set inside mHandler.post, so the view update runs on that
                    // handler's thread and not on the callback's thread.
                    mHandler.post(() -> {
                        if (state) {
                            mAliLivingStatus.setText(R.string.imi_app_have_authorization);
                        } else {
                            mAliLivingStatus.setText(R.string.imi_app_not_have_authorization);
                        }
                    });
                }

                @Override
                public void onFail(int i, String s) {

                }
            });
        }

    }

    private void doSetPassword() {
        // All three values stay null and nothing is opened when there is no login component or
        // IMIPeople.
        String imiUid = null;
        String mobile = null;
        String country = null;
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent != null && loginComponent.getIMIPeople() != null) {
            imiUid = loginComponent.getIMIPeople().getImiAccount().getUserID();
            // The contact value chosen depends on region. With CountryUtils.isChina the phone
            // comes first and the email is the fallback; otherwise the email comes first. Example:
            // outside China with an empty email and a set phone, the phone is sent as
            // value_auth_imi_mobile.
            if (CountryUtils.isChina()) {
                mobile = loginComponent.getIMIPeople().getUserPhone();
                if (TextUtils.isEmpty(mobile)) {
                    mobile = loginComponent.getIMIPeople().getUserEmail();
                }
            } else {

                mobile = loginComponent.getIMIPeople().getUserEmail();
                if (TextUtils.isEmpty(mobile)) {
                    mobile = loginComponent.getIMIPeople().getUserPhone();
                }
            }
            country = loginComponent.getIMIPeople().getCountryCode();
            Bundle bundle = new Bundle();
            bundle.putString("result_auth_imi_uid", imiUid);
            bundle.putString("value_auth_imi_mobile", mobile);
            bundle.putString("value_auth_imi_country_code", country);
            // isPassword on the account picks the change-password page when a password exists and
            // the set-password page when none does.
            if (loginComponent.getIMIPeople().getImiAccount().isPassword()) {
                //修改密码
                Router.getInstance().toUrl(this, "link://account/pages/updatePassword", bundle);
            } else {
                //设置密码
                Router.getInstance().toUrl(this, "link://account/pages/settingPassword", bundle);
            }
        }
    }

    /**
     * 显示解除绑定对话框
     */
    private void showUnbindDialog(SDKType mType) {
        // Asks for confirmation before unbinding mType; only the OK button calls
        // unBindThirdPartUser. On success the bind rows and tags are rebuilt from IMIPeople; on
        // failure a toast is shown and nothing changes.
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setMessage(getResources().getString(R.string.third_part_login_unbin_title));
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            dialog.dismiss();
            IndependentHelper.getCommUser().unBindThirdPartUser(mType, new ILCallback<BaseBean>() {
                @Override
                public void onFailed(ILException e) {
                    ToastUtil.showMessage(activity(), R.string.action_fail);
                }

                @Override
                public void onSuccess(BaseBean baseBean) {
                    refurbishUserInfo();
                }
            });
        });
        builder.show();
    }

    /**
     * Returns true when less than MIN_DELAY_TIME ms has passed since the previous call, and
     * records the current time either way, so a burst of rapid taps keeps being rejected until a
     * 1000 ms gap occurs. The first call compares against 0 and returns false.
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        boolean ret = ((curClickTime - lastClickTime) < MIN_DELAY_TIME);
        lastClickTime = curClickTime;
        return ret;
    }

    private void doReUserName() {
        // Pre-fills the input with the nickname shown now. Emoji checking is off and the
        // TextWatcher does nothing, so the input is checked only when OK is pressed.
        MLAlertDialog.Builder builder = new MLAlertDialog.Builder(activity());
        builder.setTitle(R.string.user_info_rename);
        builder.setEmojiCheckOpen(false);
        String currentName = mUserName.getText().toString();
        builder.setInputViewWithWarn(currentName, true, 0, new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {

        });
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> {
            String name = builder.getInputWithWarnViewInputView().getText().toString();
            // A name over the limit only shows a toast, and an empty name within the limit is
            // ignored. Only a non-empty name within the limit opens the wait dialog and calls
            // doChangeUserName, whose callbacks close it.
            if (StringUtil.getWordCountRegex(name) <= MAX_NAME_LENGTH) {
                if (!TextUtils.isEmpty(name)) {
                    showXqProgressDialog(getResources().getString(R.string.wait_text));
                    doChangeUserName(name);
                }

            } else {
                Toast.makeText(activity(), R.string.nickname_too_long_enter_again, Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }


    private void doChangeUserName(String nickName) {
        // Both callbacks close the progress dialog opened by doReUserName; success also refreshes
        // the views from IMIPeople.
        Ilog.i(TAG, "doChangeUserName: nick_name=" + nickName);
        IndependentHelper.getCommUser().setNickName(nickName, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "doChangeUserName error :" + e.toString());
                cancelXqProgressDialog();
                Toast.makeText(activity(), R.string.comm_change_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String info) {
                refurbishUserInfo();
                cancelXqProgressDialog();
            }
        });
    }

    private String nickNameFormat(String name) {
        // Names longer than two characters keep their first and last character with *** in
        // between; shorter names are returned as they are. Example: "abcdef" becomes "a***f", and
        // "ab" stays "ab".
        return name.length() > 2 ? name.subSequence(0, 1) + "***" + name.subSequence(name.length() - 1, name.length()) : name;
    }

    private void selectPic() {
        // Asks only for CAMERA, with setForceAllPermissionsGranted(false), and the album choice is
        // also offered only after this check passes. The camera choice stores its URI in cameraUri
        // for onActivityResult; the album choice needs no stored state because its result carries
        // the URI.
        FanPermissionUtils.with(activity()).addPermissions(Manifest.permission.CAMERA).setPermissionsCheckListener(new FanPermissionListener() {
            @Override
            public void permissionRequestSuccess() {
                CharSequence[] items = {getResources().getString(R.string.bottom_video_album), getResources().getString(R.string.user_info_icon_select_camera)};
                AlertDialog.Builder builder = new AlertDialog.Builder(activity());
                builder.setTitle(R.string.user_info_icon_select);
                builder.setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        openAlbum(activity());
                    } else {
                        cameraUri = openCamera(activity());
                    }
                }).create();
                builder.show();
            }

            @Override
            public void permissionRequestFail(String[] permissions, String[] permissionsDeniedForever, String[] permissionsDenied) {
                ToastUtil.showMessage(activity(), R.string.scan_camera_permission_denied);
            }
        }).createConfig().setForceAllPermissionsGranted(false).buildConfig().startCheckPermission();
    }

    private void setAvtar(String path) {
        // Opens the wait dialog before the upload starts; both doChangeUserIcon callbacks close
        // it.
        showXqProgressDialog(getResources().getString(R.string.wait_text));
        Ilog.i(TAG, "setAvtar path=" + path);
        doChangeUserIcon(path);
    }


    private void showXqProgressDialog(String msg) {
        // Cancels any dialog that is still open before making a new one, so mXQProgressDialog
        // holds at most one. setCancelable(false) means it closes only through
        // cancelXqProgressDialog.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
        mXQProgressDialog = new XQProgressDialog(this);
        mXQProgressDialog.setCancelable(false);
        mXQProgressDialog.setMessage(msg);
        mXQProgressDialog.show();
    }

    private void cancelXqProgressDialog() {
        // Does nothing when no dialog is open; clearing the field turns later calls into no-ops.
        if (mXQProgressDialog != null) {
            mXQProgressDialog.cancel();
            mXQProgressDialog = null;
        }
    }


    private void doChangeUserIcon(String path) {
        Ilog.i(TAG, "doChangeUserIcon: iconUrl=" + path);
        // Uploads the local file path. On success the avatar is drawn again from
        // IMIPeople.getIcon; on failure a network error toast is shown.
        IndependentHelper.getCommUser().uploadAvatar(path, new ILCallback<String>() {
            @Override
            public void onFailed(ILException e) {
                Ilog.e(TAG, "doChangeUserIcon error=" + e.toString());
                Toast.makeText(activity(), R.string.error_network_anomalies_retry, Toast.LENGTH_SHORT).show();
                cancelXqProgressDialog();
            }

            @Override
            public void onSuccess(String s) {
                refurbishUserIcon();
                cancelXqProgressDialog();
            }
        });
    }


    private void refurbishUserIcon() {
        // Draws the icon as a circle and uses the default avatar drawable for both the placeholder
        // and the error image; nothing is drawn when IMIPeople is null.
        IMIPeople imiPeople = LoginPlatform.getInstance().getLoginComponent().getIMIPeople();
        if (imiPeople != null) {
            ImageUtils.getInstance().displayCircleImg(mUserIcon,
                    imiPeople.getIcon(),
                    R.drawable.mine_icon_defauletavatar,
                    R.drawable.mine_icon_defauletavatar);
        }
    }

    private void refurbishUserInfo() {
        //按配置显示第三方绑定
        mRoot3rd = findView(R.id.root_ll_3rd);
        mRoot3rd.setVisibility(OEMUtils.getInstance().isOpenThirdLogin() ? View.VISIBLE : View.GONE);
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent != null && loginComponent.getIMIPeople() != null) {

            IMIPeople imiPeople = loginComponent.getIMIPeople();
            String nickName = null;
            // Display name fallback order: user name, then user ID, then email, then phone.
            // Example: with an empty user name and a non-empty user ID, the user ID is shown both
            // here and in the ID row.
            if (!TextUtils.isEmpty(imiPeople.getUserName())) {
                nickName = imiPeople.getUserName();
            } else if (!TextUtils.isEmpty(imiPeople.getImiAccount().getUserID())) {

                nickName = imiPeople.getImiAccount().getUserID();
            } else if (!TextUtils.isEmpty(imiPeople.getUserEmail())) {
                nickName = imiPeople.getUserEmail();
            } else {
                nickName = imiPeople.getUserPhone();
            }
            mUserName.setText(nickName);
            mImiId.setText(imiPeople.getImiAccount().getUserID());

            // Both bind rows are reset to the bind prompt with a false tag, then overwritten only
            // for bound ThirdUserInfo entries, so an unbound or missing account shows the prompt.
            mWXBindState.setText(R.string.state_login_info_item_bind);
            mMIBindState.setText(R.string.state_login_info_item_bind);
            mWXBindState.setTag(false);
            mMIBindState.setTag(false);
            if (imiPeople.getImiAccount().isPassword()) {
                mUserPwd.setText(R.string.imi_account_change_password);
            } else {
                mUserPwd.setText(R.string.imi_sdk_openaccount_text_set_password);
            }
            //region
            String domainAbbreviation = imiPeople.getDomainAbbreviation();
            String abbreviation = imiPeople.getAbbreviation();
            Log.d(TAG, "refurbishUserInfo: domainAbbreviation " + domainAbbreviation);
            ILIotCountry countryBean =
                    ImiSDKManager.getInstance().getAppCountryMgr().getBeanByAbbreviation(domainAbbreviation);
            if (countryBean != null) {
                mRegionName.setText(countryBean.getAreaName());
            } else {
                mRegionRoot.setVisibility(View.GONE);
            }
            setUserServerName(abbreviation);
            List<ThirdUserInfo> thirdUserInfos = imiPeople.getThirdUserInfos();
            for (ThirdUserInfo userInfo : thirdUserInfos) {
                String typeName = userInfo.getTypeName();
                // Only bound entries of the two known types change a row; the row then shows the
                // third-party nickname and its tag becomes true.
                if (TextUtils.equals(typeName, SDKType.TYPE_MI.value()) && userInfo.isBind()) {
                    String mi_nick = userInfo.getNickName();
                    mMIBindState.setText(mi_nick);
                    mMIBindState.setTag(userInfo.isBind());
                } else if (TextUtils.equals(typeName, SDKType.TYPE_WECHAT.value()) && userInfo.isBind()) {
                    String wx_nick = userInfo.getNickName();
                    mWXBindState.setText(wx_nick);
                    mWXBindState.setTag(userInfo.isBind());
                }
            }
            String userPhone = imiPeople.getUserPhone();
            String userEmail = imiPeople.getUserEmail();
            //手机号中间四位隐藏
            if (!"".equals(userPhone)) {
                // Masks the middle four digits of an 11-digit run. Example: "12345678901" becomes
                // "123****8901". A number without 11 consecutive digits is shown unchanged.
                userPhone = userPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
                mUserPhoneNum.setText(userPhone);
            }

            if (!"".equals(userEmail)) {
                // The email is masked by AccountService.hideAccountString before it is shown.
                userEmail = AccountService.hideAccountString(userEmail);
                mUserEmailNum.setText(userEmail);
            }
        }
    }

    private void setUserServerName(String resultCode) {
        // The four known abbreviations map to server name strings; any other value, including
        // null, hides the server row.
        if (TextUtils.equals(resultCode, "EU")) {
            mServerName.setText(R.string.imi_eu_server);
        } else if (TextUtils.equals(resultCode, "SG")) {
            mServerName.setText(R.string.imi_sg_server);
        } else if (TextUtils.equals(resultCode, "US")) {
            mServerName.setText(R.string.imi_us_server);
        } else if (TextUtils.equals(resultCode, "CN")) {
            mServerName.setText(R.string.imi_cn_server);
        } else {
            mServerNameRoot.setVisibility(View.GONE);
        }
    }

    /**
     * 开始授权登陆
     */
    private void startToOAThirdPartLogin(SDKType type) {
        // Starts the component's own authorization flow. Only onSuccess acts: the returned string
        // is passed to statOACodeLogin as the authorization code. Loading, error and cancel leave
        // the bind state unchanged.
        LoginPlatform.getInstance().getLoginComponent(type.value()).login(activity(), new ComponentListener<String>() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(String info) {
                statOACodeLogin(info, type);
            }


            @Override
            public void onError(String msg, int errorCode) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * 用授权码绑定第三方账号
     */
    private void statOACodeLogin(String code, SDKType mType) {
        // Sends the code to the server to bind mType to this account. On failure
        // AccountService.showOACodeTips shows a message from the exception's code and message; on
        // success a toast is shown and the bind rows are refreshed.
        IndependentHelper.getCommUser().bindThirdPartUser(mType, code, new ILCallback<BaseBean>() {
            @Override
            public void onFailed(ILException e) {
                AccountService.showOACodeTips(getApplicationContext(), e.getCode(), e.getMessage());
            }

            @Override
            public void onSuccess(BaseBean user) {
                ToastUtil.showMessage(activity(), R.string.action_success);
                refurbishUserInfo();
            }
        });

    }

    /**
     * 跳转到修改邮箱页面
     */
    private void toChangeUserEmail() {
        // With no email on file the toUpdateNewPhone route opens, otherwise toChangeUserPhone.
        // These route strings are the same as in toChangeUserPhone; this method also adds type 2
        // to the bundle, and the phone flow does not.
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent != null && loginComponent.getIMIPeople() != null) {
            String email = loginComponent.getIMIPeople().getUserEmail();
            Bundle bundle = new Bundle();
            bundle.putString("value_auth_imi_email", email);
            bundle.putInt("type", 2);
            if (TextUtils.isEmpty(email)) {
                Router.getInstance().toUrl(this, "link://account/pages/toUpdateNewPhone", bundle);
            } else {
                Router.getInstance().toUrl(this, "link://account/pages/toChangeUserPhone", bundle);
            }
        }
    }

    /**
     * 跳转到修改手机号页面
     */
    private void toChangeUserPhone() {
        // An empty phone opens the toUpdateNewPhone route and a set phone opens toChangeUserPhone;
        // the bundle carries only the current phone, with no type key.
        LoginComponent loginComponent = LoginPlatform.getInstance().getLoginComponent();
        if (loginComponent != null && loginComponent.getIMIPeople() != null) {
            String phone = loginComponent.getIMIPeople().getUserPhone();
            Bundle bundle = new Bundle();
            bundle.putString("value_auth_imi_mobile", phone);
            if (TextUtils.isEmpty(phone)) {
                Router.getInstance().toUrl(this, "link://account/pages/toUpdateNewPhone", bundle);
            } else {
                Router.getInstance().toUrl(this, "link://account/pages/toChangeUserPhone", bundle);
            }
        }
    }
}
