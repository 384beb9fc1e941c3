/*
 * Shows and edits the signed-in user's profile: avatar, nickname, password, phone, email, region,
 * server and WeChat, Mi and Google bindings. Account data is read from the current login
 * component's imiPeople and drawn by refurbishUserInfo and refurbishUserIcon. Edits go through
 * IndependentHelper.getCommUser() callbacks, which redraw the screen on success. A new avatar goes
 * through selectPic, then the album or openCamera, then onActivityResult, then startCrop, then a
 * second onActivityResult, and finally setAvtar to upload. The fields mCameraUri, mCropUri,
 * mConnectServer and isSetPwd, plus Boolean tags on the bind-state views, carry state between
 * these steps. The login components registered in initData are torn down in onDestroy.
 */
package com.veldevan.personal.page.userinfo

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.aliyun.iot.aep.component.router.Router
import com.aliyun.iot.commonapp.base.router.account.AccountService
import com.veldevan.comm.imagerequest.ImageUtils
import com.veldevan.comm.util.OEMUtils
import com.veldevan.comm.util.ToolFile
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.model.BaseBean
import com.veldevan.common.model.enums.SDKType
import com.veldevan.google.GoogleAuthComponentEx
import com.veldevan.independent.listener.PermissionRequestCallback
import com.veldevan.independent.manager.IMIPermissionManager
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.iot.aep.oa.core.net.OACodeTips
import com.veldevan.iot.aep.oa.page.secondverify.SecondVerifyActivity
import com.veldevan.iotplan.telvelia.auth.ALMJLoginImpl
import com.veldevan.iotplan.telvelia.auth.TaobaoBindStatusActivity
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.setOnThrottleClick
import com.veldevan.kt.ext.toast
import com.veldevan.misdk.auth.MIAuthComponent
import com.veldevan.personal.R
import com.veldevan.personal.databinding.ActivityUserinfoManagerBinding
import com.veldevan.sdk.ComponentListener
import com.veldevan.sdk.ImiSDKManager
import com.veldevan.sdk.login.LoginComponent
import com.veldevan.sdk.login.LoginPlatform
import com.veldevan.third_base.country.CountryUtils
import com.veldevan.wx.auth.WXAuthComponent
import com.fentaria.loglib.Ilog
import com.fentaria.utils.StringUtil
import com.melvenex.cameralib.utils.ImageSaveUtil
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog
import java.io.File
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * Description : 用户资料管理页面
 */
class UserInfoActivity :
    BaseMviActivity<ActivityUserinfoManagerBinding, UserInfoViewModel>(R.layout.activity_userinfo_manager, UserInfoViewModel::class) {

    /**
     * Output Uri handed to the camera app by openCamera; onActivityResult reads it back for
     * REQUEST_CODE_CAMERA to start cropping. It stays null when the avatar directory cannot be
     * created.
     */
    var mCameraUri: Uri? = null
    /**
     * Platform abbreviation stored by refurbishUserInfo; it picks the server label and blocks
     * Google binding when it equals "CN".
     */
    private var mConnectServer: String? = null
    /**
     * Copied from imiAccount.isPassword on each refresh; showUnbindDialog uses it to choose which
     * confirmation text to show.
     */
    private var isSetPwd = false
    /**
     * Output Uri returned by startCrop; the crop result is read from here because the crop intent
     * is sent with return-data false.
     */
    private var mCropUri: Uri? = null

    /**
     * Uploads the avatar from a local file path. Both callbacks close the progress dialog that
     * setAvtar opened, and success redraws the avatar from the login component's icon.
     */
    private fun doChangeUserIcon(iconUrl: String) {
        Ilog.i(TAG, "doChangeUserIcon: iconUrl=$iconUrl")
        IndependentHelper.getCommUser().uploadAvatar(
            iconUrl,
            object : ILCallback<String?> {
                override fun onFailed(e: ILException) {
                    Ilog.e(TAG, "doChangeUserIcon error=$e")
                    Toast.makeText(activity(), R.string.error_network_anomalies_retry, Toast.LENGTH_SHORT).show()
                    showProgressDialog(false)
                }

                override fun onSuccess(t: String?) {
                    refurbishUserIcon()
                    showProgressDialog(false)
                }
            },
        )
    }

    /**
     * Sends the new nickname; on success it redraws the whole info panel from the login component.
     * Both callbacks close the progress dialog that doReUserName opened.
     */
    private fun doChangeUserName(nickName: String) {
        Ilog.i(TAG, "doChangeUserName: nick_name=$nickName")
        val commUser = IndependentHelper.getCommUser()
        commUser.setNickName(nickName, object : ILCallback<String?> {
            override fun onFailed(e: ILException) {
                Ilog.e(TAG, "doChangeUserName error :$e")
                showProgressDialog(false)
                Toast.makeText(activity(), R.string.comm_change_failed, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(nickName: String?) {
                refurbishUserInfo()
                showProgressDialog(false)
            }
        })
    }

    /**
     * Keeps the rename input within MAX_NAME_LENGTH words (StringUtil.getWordCountRegex): text
     * typed beyond it is cut off again, so the dialog never holds a name that is too long.
     */
    private fun reUserNameWarnListener(): android.text.TextWatcher =
        object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Trims one character at a time from the end until the word count fits. For example,
            // pasting text that counts 23 shrinks it until the count is at most 20. The isNotEmpty
            // check stops the loop on empty text.
            override fun afterTextChanged(s: android.text.Editable?) {
                if (s == null) return
                while (s.isNotEmpty() && StringUtil.getWordCountRegex(s.toString()) > MAX_NAME_LENGTH) {
                    s.delete(s.length - 1, s.length)
                }
            }
        }

    /** Shows whether the partner (Aliyun living) account is authorized. */
    private fun onLoginStateChanged(activity: UserInfoActivity, isLogin: Boolean) {
        // The SDK callback can arrive after the page has started finishing, so finishing pages
        // skip the view update.
        if (activity.isFinishing) return
        activity.binding.aliLivingAuthorizationStatus.setText(
            if (isLogin) R.string.imi_app_have_authorization else R.string.imi_app_not_have_authorization,
        )
    }

    /**
     * The rename dialog is pre-filled with the name currently shown, which may be a fallback such
     * as the user ID or email (see refurbishUserInfo).
     */
    private fun doReUserName() {
        val builder = MLAlertDialog.Builder(activity())
        builder.setTitle(R.string.user_info_rename)
        builder.setEmojiCheckOpen(false)
        val integerUserInfo = binding.userInfoNameValue
        builder.setInputViewWithWarn(
            integerUserInfo.text?.toString(),
            true,
            0,
            reUserNameWarnListener(),
        )
        builder.setNegativeButton(R.string.cancel) { _, _ -> }
        // Re-checks the length when OK is pressed. Over-long names get a toast, and empty names
        // close the dialog without any request.
        builder.setPositiveButton(R.string.ok_button) { _, _ ->
            //这里需要获取dialog内容
            val inputView = builder.inputWithWarnViewInputView
            if (inputView != null) {
                val editable = inputView.text
                if (editable != null) {
                    val newName = editable.toString()
                    // With MAX_NAME_LENGTH 20, a count of exactly 20 is accepted and 21 is
                    // rejected.
                    if (StringUtil.getWordCountRegex(newName) <= MAX_NAME_LENGTH) {
                        if (!TextUtils.isEmpty(newName)) {
                            showProgressDialog(getString(R.string.wait_text))
                            doChangeUserName(newName)
                        }
                    } else {
                        toast(R.string.nickname_too_long_enter_again)
                    }
                }
            }
        }
        builder.show()
    }

    /**
     * Builds the account identifier for the password page. In China it prefers the phone and falls
     * back to email when the phone is empty; elsewhere it prefers email and falls back to the
     * phone.
     */
    private fun doSetPassword() {
        var loginComponent = LoginPlatform.getInstance().loginComponent
        if (loginComponent != null) {
            var iMIPeople = loginComponent.imiPeople
            if (iMIPeople != null) {
                val userID = iMIPeople.imiAccount.userID
                var userAccount: String?
                if (CountryUtils.isChina()) {
                    userAccount = iMIPeople.userPhone
                    if (TextUtils.isEmpty(userAccount)) {
                        userAccount = iMIPeople.userEmail
                    }
                } else {
                    userAccount = iMIPeople.userEmail
                    if (TextUtils.isEmpty(userAccount)) {
                        userAccount = iMIPeople.userPhone
                    }
                }

                var bundle = Bundle()
                bundle.putString("result_auth_imi_uid", userID)
                bundle.putString("value_auth_imi_mobile", userAccount)
                bundle.putString("value_auth_imi_country_code", iMIPeople.countryCode)
                // Accounts that already have a password go to the update page; the others go to
                // the setting page.
                Router.getInstance().toUrl(
                    this@UserInfoActivity,
                    if (iMIPeople.imiAccount.isPassword) "link://account/pages/updatePassword" else "link://account/pages/settingPassword",
                    bundle,
                )
            }
        }
    }

    /**
     * Runs from onResume, so the profile reloads after returning from the password, phone or email
     * pages. Partner authorization status is queried only when the OEM enables it.
     */
    private fun getUserInfo() {
        vm.getUserInfo()
        if (OEMUtils.getInstance().isOpenPartnerAuthorization) {
            LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value())
                .getLoginState(object : LoginComponent.ILoginState {
                    override fun onLoginState(isLogin: Boolean) {
                        // Passes the view update to launch instead of touching views directly
                        // inside the SDK callback.
                        launch { onLoginStateChanged(this@UserInfoActivity, isLogin) }
                    }

                    // A failed query is ignored, and the status text keeps whatever it already
                    // showed.
                    override fun onFail(
                        code: Int,
                        errorInfo: String,
                    ) {}
                })
        }
    }

    /**
     * Shows the "bind" prompt for an empty phone or email. refurbishUserInfo overwrites these
     * fields only when the values are non-empty, so the prompt stays.
     */
    private fun initBind() {
        val loginComponent = LoginPlatform.getInstance().loginComponent
        if (null != loginComponent) {
            val imiPeople = loginComponent.imiPeople
            if (imiPeople != null) {
                val userPhone = imiPeople.userPhone
                val userEmail = imiPeople.userEmail
                if (TextUtils.isEmpty(userPhone)) {
                    binding.userInfoPhoneValue.text = resources.getString(R.string.state_login_info_item_bind)
                }
                if (TextUtils.isEmpty(userEmail)) {
                    binding.userInfoEmailValue.text = resources.getString(R.string.state_login_info_item_bind)
                }
            }
        }
        binding.tvUserPhoneTab.text = resources.getString(R.string.user_info_phone_str)
        binding.tvUserEmailTab.text = resources.getString(R.string.user_info_email_str_new)
    }

    private fun isGoogleLogin(sdkType: SDKType): Boolean {
        return SDKType.TYPE_GOOGLE == sdkType
    }

    /**
     * Keeps the first and last characters and masks the middle: "Alice" becomes "A***e". Names of
     * two characters or fewer come back unchanged.
     */
    private fun nickNameFormat(nickName: String): String {
        if (nickName.length > 2) {
            return nickName.subSequence(0, 1).toString() + "***" + nickName.subSequence(nickName.length - 1, nickName.length)
        }
        return nickName
    }

    /**
     * Unbinds the third-party account on the server. For Google it also logs out the local Google
     * login component. A refresh then resets the bind rows and their tags.
     */
    private fun performUnbindThirdSdk(sdkType: SDKType) {
        IndependentHelper.getCommUser().unBindThirdPartUser(
            sdkType,
            object : ILCallback<BaseBean?> {
                override fun onFailed(e: ILException) {
                    toast(R.string.action_fail)
                }

                override fun onSuccess(result: BaseBean?) {
                    if (isGoogleLogin(sdkType)) {
                        LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_GOOGLE.value())?.logout(null)
                    }
                    refurbishUserInfo()
                }
            },
        )
    }

    /**
     * 刷新用户图像
     */
    internal fun refurbishUserIcon() {
        // Reloads the circular avatar from imiPeople.icon, using the default avatar as both
        // placeholder and error image. It does nothing when there is no login component or user.
        var loginComponent = LoginPlatform.getInstance().loginComponent
        if (loginComponent != null) {
            var iMIPeople = loginComponent.imiPeople
            if (iMIPeople != null) {
                ImageUtils.getInstance().displayCircleImg(
                    binding.userInfoIconValue,
                    iMIPeople.icon,
                    R.drawable.mine_icon_defauletavatar,
                    R.drawable.mine_icon_defauletavatar,
                )
            }
        }
    }

    /**
     * 刷新用户资料
     */
    internal fun refurbishUserInfo() {
        // Overseas builds show only the Google binding row; other builds show WeChat and Mi and
        // hide Google.
        val isOverseas = OEMUtils.getInstance().isOverseas
        if (isOverseas) {
            binding.wxUserInfoNameRoot.visibility = View.GONE
            binding.miUserInfoNameRoot.visibility = View.GONE
            binding.googleUserInfoNameRoot.visibility = View.VISIBLE
        } else {
            binding.wxUserInfoNameRoot.visibility = View.VISIBLE
            binding.miUserInfoNameRoot.visibility = View.VISIBLE
            binding.googleUserInfoNameRoot.visibility = View.GONE
        }

        var loginComponent = LoginPlatform.getInstance().loginComponent
        if (loginComponent != null && loginComponent.imiPeople != null) {
            var iMIPeople = loginComponent.imiPeople
            var name: String? = null
            // Display name fallback order is userName, then userID, then email, then phone. A user
            // with no userName but with userID "10086" is shown as "10086".
            name = if (!TextUtils.isEmpty(iMIPeople.userName)) {
                iMIPeople.userName
            } else if (!TextUtils.isEmpty(iMIPeople.imiAccount.userID)) {
                iMIPeople.imiAccount.userID
            } else if (!TextUtils.isEmpty(iMIPeople.userEmail)) {
                iMIPeople.userEmail
            } else iMIPeople.userPhone

            binding.userInfoNameValue.text = name
            binding.userInfoImiIdValue.text = iMIPeople.imiAccount.userID
            // All three bind rows are reset to "bind" with tag false before the loop marks bound
            // accounts. Click handlers cast these tags to Boolean, so the tags must be set here
            // first.
            binding.wxBindStateName.text = GlobalApp.getString(R.string.state_login_info_item_bind)
            binding.wxBindStateName.tag = false
            binding.miBindStateName.text = GlobalApp.getString(R.string.state_login_info_item_bind)
            binding.miBindStateName.tag = false
            binding.googleBindStateName.text = GlobalApp.getString(R.string.state_login_info_item_bind)
            binding.googleBindStateName.tag = false

            isSetPwd = iMIPeople.imiAccount.isPassword
            if (isSetPwd) {
                binding.resetUserPwd.setText(R.string.imi_account_change_password)
            } else {
                binding.resetUserPwd.setText(R.string.imi_sdk_openaccount_text_set_password)
            }

            // 获取当前用户服务器域名缩写
            val domainAbbreviation = iMIPeople.domainAbbreviation

            // 获取平台域名缩写
            mConnectServer = iMIPeople.abbreviation

            Log.d(TAG, "refurbishUserInfo: domainAbbreviation $domainAbbreviation")
            val appCountryMgr = ImiSDKManager.getInstance().appCountryMgr
            // When the user's domain abbreviation has no matching country entry, the region row is
            // hidden instead of showing an empty name.
            val countryInfoBean = appCountryMgr.getBeanByAbbreviation(domainAbbreviation)
            if (countryInfoBean != null) {
                binding.infoRegionName.text = countryInfoBean.areaName
            } else {
                binding.rlRootCountryRegion.visibility = View.GONE
            }

            setUserServerName(mConnectServer)

            var thirdUserInfoList = iMIPeople.thirdUserInfos
            // Only entries with isBind true change a row, where the nickname replaces "bind" and
            // the tag becomes true. Unbound entries and other type names leave the defaults.
            for (thirdUserInfo in thirdUserInfoList) {
                when {
                    TextUtils.equals(thirdUserInfo.typeName, SDKType.TYPE_MI.value()) && thirdUserInfo.isBind -> {
                        val nickName = thirdUserInfo.nickName
                        binding.miBindStateName.text = nickName
                        binding.miBindStateName.setTag(thirdUserInfo.isBind())
                    }
                    TextUtils.equals(thirdUserInfo.typeName, SDKType.TYPE_WECHAT.value()) && thirdUserInfo.isBind -> {
                        val nickName = thirdUserInfo.nickName
                        binding.wxBindStateName.text = nickName
                        binding.wxBindStateName.setTag(thirdUserInfo.isBind())
                    }
                    TextUtils.equals(thirdUserInfo.typeName, SDKType.TYPE_GOOGLE.value()) && thirdUserInfo.isBind -> {
                        val nickName = thirdUserInfo.nickName
                        binding.googleBindStateName.text = nickName
                        binding.googleBindStateName.tag = thirdUserInfo.isBind
                    }
                }
            }

            var phone = iMIPeople.userPhone
            var email = iMIPeople.userEmail
            if (phone.length > 0) {
                // Masks the middle four of eleven consecutive digits: "13812345678" becomes
                // "138****5678". Shorter digit runs do not match and appear unmasked.
                binding.userInfoPhoneValue.text = iMIPeople.userPhone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
            }
            if (email.length > 0) {
                var mail = iMIPeople.userEmail
                // Email masking is delegated to AccountService.hideAccountString.
                binding.userInfoEmailValue.text = AccountService.hideAccountString(mail)
            }
        }
    }

    /**
     * Asks for camera permission before offering either source, so the album choice also needs it.
     * The chooser appears only after permission is granted.
     */
    private fun selectPic() {
        IMIPermissionManager.requestCameraPermission(this@UserInfoActivity, object : PermissionRequestCallback() {
            override fun permissionRequestSuccess() {
                var items = arrayOf<CharSequence?>(
                    resources.getString(R.string.bottom_video_album),
                    resources.getString(R.string.user_info_icon_select_camera),
                )

                val builder = AlertDialog.Builder(activity())
                builder.setTitle(R.string.user_info_icon_select)
                builder.setItems(items) { dialog, which ->
                    if (which == 0) {
                        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(pickIntent, REQUEST_CODE_ALBUM)
                    } else {
                        mCameraUri = openCamera(activity())
                    }
                }
                builder.create()
                builder.show()
            }
        })
    }

    /**
     * Opens the progress dialog that doChangeUserIcon closes, then starts the upload for a
     * non-null path.
     */
    private fun setAvtar(path: String?) {
        showProgressDialog(R.string.wait_text)
        Ilog.i(TAG, "setAvtar path=$path")
        if (path != null) {
            doChangeUserIcon(path)
        }
    }

    /**
     * Maps the four known server codes to labels. Any other code, including null, hides the server
     * row and sets an empty label.
     */
    private fun setUserServerName(connectServer: String?) {
        var serverName = ""
        serverName =
            when (connectServer) {
                "CN" -> {
                    getString(R.string.imi_cn_server)
                }
                "SG" -> {
                    getString(R.string.imi_sg_server)
                }
                "EU" -> {
                    getString(R.string.imi_eu_server)
                }
                "US" -> {
                    getString(R.string.imi_us_server)
                }
                else -> {
                    binding.rlRootServer.visibility = View.GONE
                    ""
                }
            }

        binding.infoServerName.text = serverName
    }

    /**
     * Without a password, the dialog adds a tip about the missing password. In both cases the
     * unbind runs only on the positive button.
     */
    private fun showUnbindDialog(sdkType: SDKType) {
        if (!isSetPwd) {
            showCommonDialog(R.string.third_part_login_unbin_title, R.string.imi_not_set_password_tip) { dialog: DialogInterface?, which: Int ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performUnbindThirdSdk(sdkType)
                }
            }
        } else {
            showCommonDialog(R.string.third_part_login_unbin_title) { dialog: DialogInterface?, which: Int ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    performUnbindThirdSdk(sdkType)
                }
            }
        }
    }

    private fun startCrop(
        context: Activity,
        uri: Uri?,
    ): Uri? {
        // Builds a system crop request for a 1:1 circular crop scaled to 500x500. The result is
        // written to EXTRA_OUTPUT rather than returned in the intent.
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("circleCrop", true)
        //必须添加scale属性，表示支持剪裁比例缩放。
        intent.putExtra("scale", true)

        //两个参数分别表示剪切框的宽高比,这里表示1:1
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)

        intent.putExtra("outputX", 500)
        intent.putExtra("outputY", 500)
        intent.putExtra("scale", true)
        intent.putExtra("scaleUpIfNeeded", true)

        //值为true的话会返回到ActivityResult方法中，返回的数据一般不大比较安全，
        // 当裁后的照片比较大，无法保存通过intent返回时，可以设为false，设为false时必须加入MediaStore.EXTRA_OUTPUT
        intent.putExtra("return-data", false)

        var tempUri: Uri? = null

        // A timestamped name keeps each crop from overwriting the previous one.
        val name = "crop_" + System.currentTimeMillis() + ".jpg"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.ImageColumns.DESCRIPTION, "imi_home")
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name)
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg")
            // On Android Q and later, the output is a new MediaStore image row rather than a file
            // path; insert can return null.
            tempUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            // Before Q, the output is a file under the cache "Avatar" directory. When that
            // directory cannot be created, the method returns null and no crop activity starts.
            val path = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator
            if (!ToolFile.createDir(path)) {
                return null
            }
            tempUri = Uri.fromFile(File(path + name))
        }

        // Lets the crop app read the source image Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //授予裁剪页面读取Uri的临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // From Q on, the crop app also needs write access to the MediaStore output row; the
        // intent's flags cover only its data Uri, not EXTRA_OUTPUT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && tempUri != null) {
            // Grants access to each activity that resolves this intent, because the receiving crop
            // app is not known in advance.
            for (info in context.packageManager.queryIntentActivities(intent, 0)) {
                context.grantUriPermission(info.activityInfo.packageName, tempUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        }
        // The returned tempUri is stored in mCropUri by onActivityResult, and the crop result is
        // read back from it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        context.startActivityForResult(intent, REQUEST_CODE_CROP)
        return tempUri
    }

    /**
     * Runs the chosen SDK's login to bind an account. A successful auth code goes to
     * vm.performOACodeLogin, while cancel and error close the progress dialog and show a message.
     * Only Google shows progress during loading.
     */
    private fun startToOAThirdPartLogin(sdkType: SDKType) {
        LoginPlatform.getInstance().getLoginComponent(sdkType.value())
            .login(
                activity(),
                object : ComponentListener<String?> {
                    override fun onCancel() {
                        showProgressDialog(false)
                        toast(R.string.launcher_login_cancel)
                    }

                    override fun onError(errMsg: String, errCode: Int) {
                        showProgressDialog(false)
                        OACodeTips.showThirdLoginErrorTips(activity(), sdkType.value(), errCode, errMsg)
                    }

                    override fun onSuccess(t: String?) {
                        vm.performOACodeLogin(t, sdkType)
                    }

                    override fun onLoading() {
                        if (isGoogleLogin(sdkType)) {
                            showProgressDialog(true)
                        }
                    }
                },
            )
    }

    /**
     * Sends the stored email with type 2 and picks the route by whether the email is empty.
     * Nothing happens without a login component, a user or an email value.
     */
    private fun toChangeUserEmail() {
        var loginComponent = LoginPlatform.getInstance().loginComponent
        if (loginComponent != null) {
            var iMIPeople = loginComponent.imiPeople
            if (iMIPeople != null) {
                var userEmail = iMIPeople.userEmail
                if (userEmail != null) {
                    var bundle = Bundle()
                    bundle.putString("value_auth_imi_email", userEmail)
                    bundle.putInt("type", 2)
                    Router.getInstance().toUrl(
                        this@UserInfoActivity,
                        if (userEmail.length == 0) "link://account/pages/toUpdateNewPhone" else "link://account/pages/toChangeUserPhone",
                        bundle,
                    )
                }
            }
        }
    }

    /**
     * Sends the stored phone. An empty phone opens the new-phone page, and a non-empty one opens
     * the change page.
     */
    private fun toChangeUserPhone() {
        var loginComponent = LoginPlatform.getInstance().loginComponent
        if (loginComponent != null) {
            var iMIPeople = loginComponent.imiPeople
            if (iMIPeople != null) {
                var userPhone = iMIPeople.userPhone
                if (userPhone != null) {
                    var bundle = Bundle()
                    bundle.putString("value_auth_imi_mobile", userPhone)
                    Router.getInstance().toUrl(
                        this@UserInfoActivity,
                        if (userPhone.length == 0) "link://account/pages/toUpdateNewPhone" else "link://account/pages/toChangeUserPhone",
                        bundle,
                    )
                }
            }
        }
    }

    /**
     * Exposes the ViewModel to the layout's data binding.
     */
    override fun bindModel() {
        super.bindModel()
        binding.viewModel = vm
    }

    /**
     * Draws the profile first, so the bind-state tags hold Booleans before any click handler casts
     * them. Then it registers login components for the region: Google overseas, otherwise WeChat,
     * Mi and the Aliyun partner login.
     */
    override fun initData() {
        refurbishUserIcon()
        refurbishUserInfo()
        // 拿单例
        var instance = LoginPlatform.getInstance()

        if (OEMUtils.getInstance().isOverseas) {
            // The Google component is built with this activity, while the others need only the
            // application context.
            instance.setup(GlobalApp.getAppContext(), GoogleAuthComponentEx(activity() as AppCompatActivity))
        } else {
            instance.setup(GlobalApp.getAppContext(), WXAuthComponent())
            instance.setup(GlobalApp.getAppContext(), MIAuthComponent())
            instance.setup(GlobalApp.getAppContext(), ALMJLoginImpl())
        }
    }

    /**
     * Wires each profile row to its action. Both the avatar row and the avatar image open the
     * picture chooser.
     */
    override fun initListener() {
        binding.userInfoIcon.setOnClickListener {
            selectPic()
        }
        binding.userInfoIconValue.setOnClickListener {
            selectPic()
        }
        binding.userInfoName.setOnClickListener {
            doReUserName()
        }
        binding.userInfoSetPasswordRoot.setOnClickListener {
            doSetPassword()
        }

        binding.userInfoPhone.setOnClickListener {
            toChangeUserPhone()
        }
        binding.userInfoEmail.setOnClickListener {
            toChangeUserEmail()
        }
        binding.aliLivingMjRoot.setOnClickListener {
            startActivity(TaobaoBindStatusActivity.createIntent(activity()))
        }

        // 是否已设密码  有密码可以解绑第三方登录
        binding.miUserInfoNameRoot.setOnThrottleClick {
            // The tag is true for a bound account, which offers the unbind dialog; otherwise a
            // login flow starts to bind the account.
            val pairTag = binding.miBindStateName.getTag()
            if (pairTag as Boolean) {
                showUnbindDialog(SDKType.TYPE_MI)
            } else {
                startToOAThirdPartLogin(SDKType.TYPE_MI)
            }
        }
        binding.wxUserInfoNameRoot.setOnThrottleClick {
            val pairTag = binding.wxBindStateName.getTag()
            if (pairTag as Boolean) {
                showUnbindDialog(SDKType.TYPE_WECHAT)
            } else {
                startToOAThirdPartLogin(SDKType.TYPE_WECHAT)
            }
        }
        binding.googleUserInfoNameRoot.setOnThrottleClick {
            // Google binding is refused with a toast when the connected server is "CN".
            if ("CN" == mConnectServer) {
                toast(R.string.imi_service_is_not_support)
                return@setOnThrottleClick
            }
            val pairTag = binding.googleBindStateName.getTag()
            if (pairTag as Boolean) {
                showUnbindDialog(SDKType.TYPE_GOOGLE)
            } else {
                startToOAThirdPartLogin(SDKType.TYPE_GOOGLE)
            }
        }
        binding.clSecondLogin.setOnClickListener {
            val intent = Intent(this, SecondVerifyActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Sets the title and shows the partner authorization block only when the OEM enables it.
     * initBind then fills the bind prompts.
     */
    override fun initView() {
        setPageTitle(R.string.user_info_title)
        // 是否显示阿里合作授权
        binding.rootLlPartnerAuthorization.visibility =
            if (OEMUtils.getInstance().isOpenPartnerAuthorization) View.VISIBLE else View.GONE
        initBind()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // Handles three request codes in sequence: camera and album results both lead into
        // startCrop, and the crop result leads to the avatar upload. Non-OK results are ignored.
        super.onActivityResult(requestCode, resultCode, data)

        //调用相机拍照
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (mCameraUri != null) {
                // The photo was written to mCameraUri, so cropping starts from there; the new
                // output Uri replaces mCropUri.
                mCropUri = startCrop(this@UserInfoActivity, mCameraUri!!)
            }
        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK) { //调用相册
            if (data != null) {
                // The album returns the picked image's content Uri in data.data.
                mCropUri = startCrop(this@UserInfoActivity, data.data)
            }
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) { //调用剪切
            if (mCropUri != null) {
                // On Q and later, mCropUri is a MediaStore content Uri, not a file path. The
                // bitmap is decoded and re-saved as a quality-100 JPEG in the cache "Avatar"
                // directory so the upload gets a real file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val bitmap = ImageSaveUtil.getBitmapFromUri(activity(), mCropUri)
                    val path = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator
                    if (ToolFile.createDir(path)) {
                        val filename = System.currentTimeMillis().toString() + ".jpg"
                        val file = File(path + filename)
                        ImageSaveUtil.save(
                            bitmap,
                            file,
                            Bitmap.CompressFormat.JPEG,
                            100,
                            true,
                        )
                        setAvtar(file.absolutePath)
                    }
                } else {
                    // Before Q, mCropUri is a file Uri, so its encoded path is the cropped file's
                    // path.
                    val path = mCropUri?.encodedPath
                    var file: File? = null
                    if (path != null) {
                        file = File(path)
                    }
                    // The path passed on depends on whether the SDK is N or later, which changes
                    // how it is derived from the file.
                    setAvtar(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            file.toString()
                        } else {
                            Uri.fromFile(file).encodedPath
                        },
                    )
                }
            }
        }
    }

    /**
     * Releases the same login components that initData registered for this region before the
     * activity is destroyed.
     */
    override fun onDestroy() {
        val instance = LoginPlatform.getInstance()
        if (OEMUtils.getInstance().isOverseas) {
            instance.getLoginComponent(SDKType.TYPE_GOOGLE.value())?.onDestroy()
        } else {
            instance.getLoginComponent(SDKType.TYPE_MI.value())?.onDestroy()
            instance.getLoginComponent(SDKType.TYPE_WECHAT.value())?.onDestroy()
            instance.getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value())?.onDestroy()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    /**
     * Starts the camera writing to a timestamped JPEG in the cache "Avatar" directory and returns
     * the output Uri. If the directory cannot be created, it returns null and no camera starts.
     */
    fun openCamera(context: Activity): Uri? {
        val filename = System.currentTimeMillis().toString() + ".jpg"
        val path = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator
        return if (ToolFile.createDir(path)) {
            val file = File(path + filename)
            val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val fileUri: Uri?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                captureIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                fileUri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
            } else {
                fileUri = Uri.fromFile(file)
            }
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            context.startActivityForResult(captureIntent, REQUEST_CODE_CAMERA)
            fileUri
        } else {
            null
        }
    }

    /**
     * Collects both ViewModel state flows only while the page is at least STARTED. Collection
     * stops when the page drops below that state and restarts when it returns.
     */
    override fun registerEvent() {
        vm.sUiStateFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .launchIn(lifecycleScope)

        vm.uiStateFlow
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .launchIn(lifecycleScope)
    }

    /**
     * The three request codes tell onActivityResult which step finished. MAX_NAME_LENGTH is
     * measured by StringUtil.getWordCountRegex, not by String.length.
     */
    companion object {
        const val REQUEST_CODE_CAMERA = 1
        const val REQUEST_CODE_ALBUM = 2
        const val REQUEST_CODE_CROP = 3
        const val MAX_NAME_LENGTH = 20
        const val TAG = "UserInfoActivity"
    }
}
