/*
 * Shows the signed-in user's profile (avatar, display name, id, region, server, masked phone and
 * email, third-party bindings) and lets the user edit each part. Data on screen is read from the
 * login component's imiPeople. Edits go through IndependentHelper.getCommUser() or routed account
 * pages, and success callbacks redraw the screen from imiPeople. Changing the avatar is a chain of
 * activity results: selectPic, then the camera or album, then startCrop, then setAvtar and the
 * upload. mCameraUri and mCropUri carry the Uris between those steps. Bind state for the two
 * third-party rows is kept in view tags, written by refurbishUserInfo and read by the click
 * handlers.
 */
package com.veldevan.imihome.activity.userinfo

import android.Manifest
import android.annotation.SuppressLint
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
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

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
import com.veldevan.common.model.enums.SDKType
import com.veldevan.imihome.R
import com.veldevan.imihome.databinding.ActivityUserinfoManagerBinding
import com.veldevan.independent.permission.FanPermissionListener
import com.veldevan.independent.permission.FanPermissionUtils
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.iotplan.telvelia.auth.ALMJLoginImpl
import com.veldevan.iotplan.telvelia.auth.TaobaoBindStatusActivity
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.setOnThrottleClick
import com.veldevan.kt.ext.toast
import com.veldevan.misdk.auth.MIAuthComponent
import com.veldevan.sdk.ComponentListener
import com.veldevan.sdk.ImiSDKManager
import com.veldevan.sdk.Platform
import com.veldevan.sdk.login.IMIPeople
import com.veldevan.sdk.login.LoginComponent
import com.veldevan.sdk.login.LoginPlatform
import com.veldevan.third_base.country.CountryUtils
import com.veldevan.third_base.model.ILIotCountry
import com.veldevan.wx.auth.WXAuthComponent
import com.fentaria.loglib.Ilog
import com.fentaria.utils.StringUtil
import com.melvenex.cameralib.utils.ImageSaveUtil
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog

import java.io.File

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * binding and vm are not declared here and come through BaseMviActivity, built from the
 * activity_userinfo_manager layout and UserInfoViewModel.
 */
class UserInfoActivity : BaseMviActivity<ActivityUserinfoManagerBinding, UserInfoViewModel>(R.layout.activity_userinfo_manager, UserInfoViewModel::class) {
    /**
     * Draws the avatar and info from the login data already held, then sets up three auth
     * components on the shared LoginPlatform. The getLoginComponent lookups by SDKType value in
     * startToOAThirdPartLogin, getUserInfo and onDestroy query that platform.
     */
    override fun initData() {
        refurbishUserIcon()
        refurbishUserInfo()
        val platform: Platform = LoginPlatform.getInstance()
        platform.setup(activity(), WXAuthComponent())
        platform.setup(activity(), MIAuthComponent())
        platform.setup(activity(), ALMJLoginImpl())
    }

    override fun initListener() {
        binding.titleBar.findViewById<ImageView>(R.id.title_bar_return).setOnClickListener { finish() }
        // The avatar row and the avatar image itself both open the same source picker.
        binding.userInfoIcon.setOnClickListener { selectPic() }
        binding.userInfoIconValue.setOnClickListener { selectPic() }
        binding.userInfoName.setOnClickListener { doReUserName() }
        binding.userInfoSetPasswordRoot.setOnClickListener { doSetPassword() }
        binding.userInfoPhone.setOnClickListener { toChangeUserPhone() }
        binding.userInfoEmail.setOnClickListener { toChangeUserEmail() }
        binding.aliLivingMjRoot.setOnClickListener {
            startActivity(TaobaoBindStatusActivity.createIntent(activity()))
        }

        // 小米绑定/解绑
        binding.miUserInfoNameRoot.setOnThrottleClick {
            // The tag is the Boolean written by refurbishUserInfo. It is false by default and true
            // only when a bound TYPE_MI entry exists. True asks to unbind; false starts a
            // third-party login to bind.
            val bindState = binding.miBindStateName.tag as Boolean
            if (bindState) {
                showUnbindDialog(SDKType.TYPE_MI)
            } else {
                startToOAThirdPartLogin(SDKType.TYPE_MI)
            }
        }

        // 微信绑定/解绑
        binding.wxUserInfoNameRoot.setOnThrottleClick {
            // Same pattern as the TYPE_MI row, using the tag on wxBindStateName and TYPE_WECHAT.
            val bindState = binding.wxBindStateName.tag as Boolean
            if (bindState) {
                showUnbindDialog(SDKType.TYPE_WECHAT)
            } else {
                startToOAThirdPartLogin(SDKType.TYPE_WECHAT)
            }
        }
    }

    override fun initView() {
        binding.titleBar.findViewById<ImageView>(R.id.title_bar_more).visibility = View.GONE
        binding.titleBar.findViewById<TextView>(R.id.title_bar_title).text = getString(R.string.user_info_title)
        // The same OEM flag also decides, in getUserInfo, whether the TYPE_AL_LIVING_MJ login
        // state is queried.
        binding.rootLlPartnerAuthorization.visibility =  if (OEMUtils.getInstance().isOpenPartnerAuthorization()) View.VISIBLE else View.GONE
        // Runs after the layout is bound, so rows with no phone or email already show the bind
        // prompt before any refresh fills them.
        initBind()
    }

    override fun registerEvent() {
        // flowWithLifecycle collects only while the activity is at least STARTED. Collection stops
        // below that state and begins again on the next start.
        vm.sUiStateFlow.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach {
                when(it) {
                    is UserInfoSingleUiState.LoadDialogState -> {
                        if (it.show){
                            // A zero msg shows the dialog with wait_text. A non-zero msg takes the
                            // same showProgressDialog(false) call as show=false.
                            if (it.msg == 0) {
                                showProgressDialog(R.string.wait_text)
                            } else {
                                showProgressDialog(false)
                            }
                        } else {
                            showProgressDialog(false)
                        }
                    }
                    else -> { }
                }
            }.launchIn(lifecycleScope)

        vm.uiStateFlow.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).onEach {
                when(it) {
                    is UserInfoState.LoginTokenReload ->refurbishUserIcon()
                    else -> { }
                }
            }.launchIn(lifecycleScope)

    }

    private fun selectPic() {
        // CAMERA permission is checked before either source is offered, so the album choice is
        // also reached only through permissionRequestSuccess.
        FanPermissionUtils.with(activity()).addPermissions(Manifest.permission.CAMERA).setPermissionsCheckListener(object : FanPermissionListener {
            override fun permissionRequestSuccess() {
                val items = arrayOf<CharSequence>(resources.getString(R.string.bottom_video_album), resources.getString(R.string.user_info_icon_select_camera))
                val alert = AlertDialog.Builder(activity())
                alert.setTitle(R.string.user_info_icon_select)
                // Index 0 (album) picks an image from the shared image store and returns under
                // REQUEST_CODE_ALBUM. Index 1 (camera) goes to openCamera, whose output Uri is
                // kept in mCameraUri for onActivityResult.
                alert.setItems(items) { dialog, which ->
                    if (which == 0) {
                        startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_ALBUM)
                    } else {
                        mCameraUri = openCamera(activity())
                    }
                }.create()
                alert.show()
            }

            override fun permissionRequestFail(grantedPermissions: Array<String>, deniedPermissions: Array<String>, forceDeniedPermissions: Array<String>) {
                toast(R.string.scan_camera_permission_denied)
            }
        }).createConfig().setForceAllPermissionsGranted(false).buildConfig().startCheckPermission()
    }

    /**
     * Makes "<millis>.jpg" in the cache Avatar folder and asks a camera app to write the photo
     * there through EXTRA_OUTPUT. If the folder can't be created, it returns null and starts
     * nothing. The camera result carries no image of its own, which is why onActivityResult reads
     * the stored Uri rather than the result intent.
     */
    fun openCamera(context: Activity): Uri? {
        val imgName = System.currentTimeMillis().toString() + ".jpg"
        val dir: String = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator
        return if (ToolFile.createDir(dir)) {
            val imgFile = File(dir, imgName)
            val mIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val mCameraUri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Assigning flags replaces any flags already on the intent with just the read
                // grant.
                mIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                mCameraUri = FileProvider.getUriForFile(context, context.packageName + ".provider", imgFile)
            } else {
                mCameraUri = Uri.fromFile(imgFile)
            }
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri)
            context.startActivityForResult(mIntent, REQUEST_CODE_CAMERA)
            mCameraUri
        } else {
            null
        }
    }


    /**
     * Each request code handles one step of the avatar chain. Any result other than RESULT_OK
     * leaves the chain at that step and leaves the stored Uris unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // The local copy lets the smart cast work, since mCameraUri is a mutable property.
            val cameraUri = mCameraUri
            if (cameraUri != null) {
                // The crop destination is stored so the REQUEST_CODE_CROP result knows where the
                // cropped image was written.
                mCropUri = startCrop(this, cameraUri)
            }
        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                // The album result's data Uri is the picked image. It goes straight to the crop
                // step, like the camera photo.
                mCropUri = startCrop(this, data.data)
            }
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {
            if (mCropUri != null) {
                // From Q, mCropUri is a MediaStore content Uri with no usable file path. The image
                // is decoded to a bitmap, saved again as a JPEG at quality 100 in the cache Avatar
                // folder, and that file's absolute path is uploaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val bitmap = ImageSaveUtil.getBitmapFromUri(activity(), mCropUri)
                    val dir: String = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator
                    if (ToolFile.createDir(dir)) {
                        val name = System.currentTimeMillis().toString() + ".jpg"

                        val file = File(dir, name)
                        ImageSaveUtil.save(bitmap, file, Bitmap.CompressFormat.JPEG, 100, true)
                        setAvtar(file.absolutePath)
                    }

                } else {
                    // Below Q, startCrop gave a file Uri, so its encodedPath is already a
                    // file-system path. It is turned into a String either directly through File or
                    // by a round trip through Uri.fromFile.
                    val path: String?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        path = mCropUri?.encodedPath?.let { File(it) }.toString()
                    } else {
                        path = Uri.fromFile(mCropUri?.encodedPath?.let { File(it) }).encodedPath
                    }
                    setAvtar(path)
                }
            }
        }
    }

    /**
     * Sends the system crop action for the given image with a 1:1 box and 500 by 500 output.
     * Setting "return-data" to false asks for the result to be written to EXTRA_OUTPUT rather than
     * returned in the intent. Returns that destination Uri, which onActivityResult stores in
     * mCropUri. Returns null without starting the crop if the below-Q cache folder can't be
     * created.
     */
    private fun startCrop(context: Activity, uri: Uri?): Uri? {
        var destUri: Uri? = null
        val intent = Intent("com.android.camera.action.CROP")
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("circleCrop", true)
        intent.putExtra("scale", true)
        intent.putExtra("aspectX", 1) // 裁剪框比例
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 500.toInt()) // 输出图片大小
        intent.putExtra("outputY", 500.toInt())
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false)
        val imgName = "crop_" + System.currentTimeMillis().toString() + ".jpg"
        // From Q, the output is a new MediaStore image row named "crop_<millis>.jpg". insert can
        // return null, and that null is then passed as EXTRA_OUTPUT and returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.ImageColumns.DESCRIPTION, "imi_home")
                put(MediaStore.Images.Media.DISPLAY_NAME, imgName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/*")
            }

            destUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        } else {
            val path: String = ToolFile.getDiskCacheDir(this) + File.separator + "Avatar" + File.separator
            if (ToolFile.createDir(path)) {
                val file = File(path + imgName)
                destUri = Uri.fromFile(file)
            } else {
                return null
            }
        }

        // Lets the crop app read the input image, such as the FileProvider Uri made by openCamera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // From Q on, the crop app also needs write access to the MediaStore output row; the
        // intent's flags cover only its data Uri, not EXTRA_OUTPUT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && destUri != null) {
            // Every activity able to handle the crop intent gets the read and write grant, since
            // it is not known in advance which one the user will pick.
            for (info in context.packageManager.queryIntentActivities(intent, 0)) {
                context.grantUriPermission(info.activityInfo.packageName, destUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, destUri)
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        context.startActivityForResult(intent, REQUEST_CODE_CROP)
        return destUri
    }

    /**
     * Shows the wait dialog before the upload starts. Its callbacks in doChangeUserIcon are what
     * hide it again.
     */
    private fun setAvtar(path: String?) {
        showProgressDialog(R.string.wait_text)
        Ilog.i(TAG, "setAvtar path=$path")
        if (path != null) {
            doChangeUserIcon(path)
        }
    }

    /**
     * 点击更改用户头像
     */
    private fun doChangeUserIcon(iconUrl: String) {
        // uploadAvatar gets a local file path. On success the avatar is redrawn from the login
        // data. Either outcome hides the dialog, and a failure also shows the retry toast.
        Ilog.i(TAG, "doChangeUserIcon: iconUrl=$iconUrl")
        IndependentHelper.getCommUser().uploadAvatar(iconUrl, object : ILCallback<String> {
            override fun onSuccess(msg: String?) {
                refurbishUserIcon()
                showProgressDialog(false)
            }

            override fun onFailed(e: ILException) {
                Ilog.e(TAG, "doChangeUserIcon error=$e")
                Toast.makeText(activity(), R.string.error_network_anomalies_retry, Toast.LENGTH_SHORT).show()
                showProgressDialog(false)
            }
        })
    }

    /**
     * Leaves the avatar view as it is when there is no login component or no imiPeople. Otherwise
     * it loads loginData.icon as a circle, passing the default avatar drawable for both fallback
     * images.
     */
    fun refurbishUserIcon() {
        val loginComponent = LoginPlatform.getInstance().loginComponent
        if (loginComponent != null) {
            val loginData: IMIPeople = loginComponent.imiPeople ?: return
            ImageUtils.getInstance().displayCircleImg(binding.userInfoIconValue, loginData.icon, R.drawable.mine_icon_defauletavatar, R.drawable.mine_icon_defauletavatar)
        }
    }

    private fun showUnbindDialog(sdkType: SDKType) {
        // Only the positive button unbinds. A success redraws the rows through refurbishUserInfo.
        // A failure is only logged, and the row keeps showing the bound state.
        showCommonDialog(R.string.third_part_login_unbin_title) { dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE){
                IndependentHelper.getCommUser().unBindThirdPartUser(sdkType, object : ILCallback<String> {
                    override fun onSuccess(data: String?) {
                        refurbishUserInfo()
                    }

                    override fun onFailed(e: ILException) {
                        Ilog.e(TAG, "unBindThirdPartUser error=$e")
                    }

                })
            }
        }
    }


    private fun startToOAThirdPartLogin(sdkType: SDKType) {
        // The component for the chosen SDKType runs its own login. The string it returns on
        // success is handed, with the type, to vm.performOACodeLogin. Error, loading and cancel
        // have no effect on this screen.
        LoginPlatform.getInstance().getLoginComponent(sdkType.value()).login(activity(), object : ComponentListener<String> {
            override fun onSuccess(data: String?) {
                vm.performOACodeLogin(data, sdkType)
            }

            override fun onError(error: String, reason: Int) {

            }

            override fun onLoading() {

            }

            override fun onCancel() {

            }
        })

    }

    /**
     * Called from every onResume. It always asks the view model for user info. When partner
     * authorization is enabled, it also reads the TYPE_AL_LIVING_MJ login state and passes isLogin
     * to the vm overload in a coroutine. A failed state query is ignored.
     */
    private fun getUserInfo() {
        vm.getUserInfo()
        if (OEMUtils.getInstance().isOpenPartnerAuthorization()) {
            LoginPlatform.getInstance().getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value()).getLoginState(object : LoginComponent.ILoginState {
                override fun onLoginState(isLogin: Boolean) {
                    launch { vm.getUserInfo(this@UserInfoActivity, isLogin) }
                }

                override fun onFail(code: Int, errorInfo: String) {

                }
            })
        }
    }

    /**
     * 刷新用户信息
     */
    @SuppressLint("SetTextI18n")
    fun refurbishUserInfo() {
        // The whole third-party bind section appears only when the OEM flag for third-party login
        // is on.
        val oaOpen: Boolean = OEMUtils.getInstance().isOpenThirdLogin()
        binding.rootLl3rd.visibility = if (oaOpen) View.VISIBLE else View.GONE
        val loginComponent = LoginPlatform.getInstance().getLoginComponent()
        // With no login component or no imiPeople, nothing is redrawn and the earlier texts and
        // tags stay.
        if (loginComponent != null && loginComponent.imiPeople != null) {
            val loginData = loginComponent.imiPeople
            // The first non-empty value wins, in this order: userName, userID, userEmail, then
            // userPhone. Example: with an empty userName and a userID of "1001", the row shows
            // "1001".
            val userName = when {
                !TextUtils.isEmpty(loginData.userName) -> loginData.userName
                !TextUtils.isEmpty(loginData.imiAccount.userID) -> loginData.imiAccount.userID
                !TextUtils.isEmpty(loginData.userEmail) -> loginData.userEmail
                else -> loginData.userPhone
            }
            binding.userInfoNameValue.text = userName
            binding.userInfoImiIdValue.text = loginData.imiAccount.userID

            // Both rows are reset to the unbound text and a false tag before the loop. A binding
            // that has gone away since the last refresh is cleared this way, and the click
            // handlers always find a Boolean tag.
            binding.wxBindStateName.text = GlobalApp.getString(R.string.state_login_info_item_bind)
            binding.wxBindStateName.tag = false
            binding.miBindStateName.text = GlobalApp.getString(R.string.state_login_info_item_bind)
            binding.miBindStateName.tag = false

            //用户密码/修改密码
            if (loginData.imiAccount.isPassword) {
                binding.resetUserPwd.setText(R.string.imi_account_change_password)
            } else {
                binding.resetUserPwd.setText(R.string.imi_sdk_openaccount_text_set_password)
            }
            val domainAbbreviation = loginData.domainAbbreviation
            val serverUrlParam = loginData.abbreviation
            Log.d(TAG, "refurbishUserInfo: domainAbbreviation $domainAbbreviation")
            val appCountryMgr = ImiSDKManager.getInstance().appCountryMgr
            // A domain abbreviation with no matching country bean hides the whole region row
            // instead of showing an empty name.
            val beanByAbbreviation: ILIotCountry? = appCountryMgr.getBeanByAbbreviation(domainAbbreviation)
            if (beanByAbbreviation != null) {
                binding.infoRegionName.text = beanByAbbreviation.areaName
            } else {
                binding.rlRootCountryRegion.visibility = View.GONE
            }
            setUserServerName(serverUrlParam)

            // Only entries with isBind() true overwrite a row, showing the nickname and setting
            // the tag to true. Types other than TYPE_MI and TYPE_WECHAT are skipped.
            loginData.thirdUserInfos.forEach {
                val typeName = it.typeName
                if (TextUtils.equals(typeName, SDKType.TYPE_MI.value()) && it.isBind()) {
                    binding.miBindStateName.text = it.nickName
                    binding.miBindStateName.tag = it.isBind()
                } else if (TextUtils.equals(typeName, SDKType.TYPE_WECHAT.value()) && it.isBind()) {
                    binding.wxBindStateName.text = it.nickName
                    binding.wxBindStateName.tag = it.isBind()
                }
            }
            //手机号或者邮箱
            val userPhone = loginData.userPhone
            val userEmail = loginData.userEmail
            if (userPhone.isNotEmpty()) {
                // Keeps the first three and last four digits of an 11-digit run. Example:
                // "12345678901" becomes "123****8901". An empty phone keeps the bind prompt from
                // initBind.
                binding.userInfoPhoneValue.text = loginData.userPhone.replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")
            }
            if (userEmail.isNotEmpty()) {
                // An empty email keeps the bind prompt that initBind put there.
                binding.userInfoEmailValue.text = AccountService.hideAccountString(loginData.userEmail)
            }
        }
    }

    /**
     * 昵称脱敏
     */
    private fun nickNameFormat(nickName: String): String {
        // Keeps only the first and last characters. Example: "Alice" becomes "A***e". Names of two
        // characters or fewer are returned unchanged.
        return if (nickName.length > 2) {
            return "${nickName.subSequence(0, 1)}${"***"}${nickName.subSequence(nickName.length - 1, nickName.length)}"
        } else {
            nickName
        }
    }


    /**
     * 绑定信息
     */
    private fun initBind() {
        // Only empty phone or email rows get the bind prompt here. Non-empty ones are filled with
        // masked values by refurbishUserInfo.
        val loginComponent = LoginPlatform.getInstance().loginComponent
        if (loginComponent != null) {
            val loginData: IMIPeople? = loginComponent.imiPeople
            if (loginData != null) {
                if (TextUtils.isEmpty(loginData.userPhone)) {
                    binding.userInfoPhoneValue.text = resources.getString(R.string.state_login_info_item_bind)
                }
                if (TextUtils.isEmpty(loginData.userEmail)) {
                    binding.userInfoEmailValue.text = resources.getString(R.string.state_login_info_item_bind)
                }
            }
        }
        // The tab labels are set whether or not login data exists.
        binding.tvUserPhoneTab.text = resources.getString(R.string.user_info_phone_str)
        binding.tvUserEmailTab.text = resources.getString(R.string.user_info_email_str_new)
    }


    /**
     * 修改登录密码
     */
    private fun doSetPassword() {
        // Does nothing when there is no login data. When CountryUtils.isChina() is true the phone
        // is preferred and the email is the fallback; otherwise the email is preferred and the
        // phone is the fallback. The uid, that contact and the country code go to the account page
        // under the bundle keys below.
        LoginPlatform.getInstance().loginComponent?.imiPeople?.let {
            val userId = it.imiAccount.userID
            val mobile: String = if (CountryUtils.isChina()) {
                if (TextUtils.isEmpty(it.userPhone)) {
                    it.userEmail
                } else {
                    it.userPhone
                }
            } else {
                if (TextUtils.isEmpty(it.userEmail)) {
                    it.userPhone
                } else {
                    it.userEmail
                }
            }
            val bundle = Bundle()
            bundle.putString("result_auth_imi_uid", userId)
            bundle.putString("value_auth_imi_mobile", mobile)
            bundle.putString("value_auth_imi_country_code", it.countryCode)
            // 跳转到账号SDK的修改/设置密码页面
            val url = if (it.imiAccount.isPassword) "link://account/pages/updatePassword" else "link://account/pages/settingPassword"
            Router.getInstance().toUrl(this, url, bundle)
        }
    }

    /**
     * 修改手机号
     */
    private fun toChangeUserPhone() {
        // An empty phone opens the toUpdateNewPhone route; any other phone opens
        // toChangeUserPhone. Both get the current phone under value_auth_imi_mobile.
        LoginPlatform.getInstance().loginComponent?.imiPeople?.let {
            val userPhone = it.userPhone
            if (userPhone != null) {
                val bundle = Bundle()
                bundle.putString("value_auth_imi_mobile", userPhone)
                if (TextUtils.isEmpty(userPhone)) {
                    Router.getInstance().toUrl(this, "link://account/pages/toUpdateNewPhone", bundle)
                } else {
                    Router.getInstance().toUrl(this, "link://account/pages/toChangeUserPhone", bundle)
                }
            }
        }
    }

    /**
     * 修改邮箱
     */
    private fun toChangeUserEmail() {
        // Uses the same two routes as the phone row. The email goes under value_auth_imi_email
        // together with a "type" extra of 2, and an empty email chooses toUpdateNewPhone.
        LoginPlatform.getInstance().loginComponent?.imiPeople?.let {
            val userEmail = it.userEmail
            if (userEmail != null) {
                val bundle = Bundle()
                bundle.putString("value_auth_imi_email", userEmail)
                bundle.putInt("type", 2)
                if (userEmail.isEmpty()) {
                    Router.getInstance().toUrl(this, "link://account/pages/toUpdateNewPhone", bundle)
                } else {
                    Router.getInstance().toUrl(this, "link://account/pages/toChangeUserPhone", bundle)
                }
            }
        }
    }

    private fun doReUserName() {
        // The input is pre-filled with the name now shown in the row. The TextWatcher does
        // nothing.
        val builder: MLAlertDialog.Builder = MLAlertDialog.Builder(activity())
        builder.setTitle(R.string.user_info_rename)
        builder.setEmojiCheckOpen(false)
        builder.setInputViewWithWarn(binding.userInfoNameValue.text?.toString(), true, 0, object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        builder.setNegativeButton(R.string.cancel) { dialog, which -> }
        builder.setPositiveButton(R.string.ok_button) { dialog, which ->
            val inputView: EditText? = builder.inputWithWarnViewInputView
            // If the dialog has no input view, the click is ignored.
            val newName = inputView?.text?.toString() ?: return@setPositiveButton
            // StringUtil.getWordCountRegex does the counting, and a count above MAX_NAME_LENGTH
            // (20) shows a toast and keeps the old name. Example: a count of 21 is rejected, while
            // 20 is sent. An empty name is ignored without any message.
            val nameCount = StringUtil.getWordCountRegex(newName)
            if (nameCount > MAX_NAME_LENGTH) {
                toast(R.string.nickname_too_long_enter_again)
            } else {
                if (!TextUtils.isEmpty(newName)) {
                    showProgressDialog(getString(R.string.wait_text))
                    doChangeUserName(newName)
                }
            }
        }
        builder.show()
    }

    private fun doChangeUserName(nickName: String) {
        Ilog.i(TAG, "doChangeUserName: nick_name=$nickName")
        // Hides the wait dialog opened in doReUserName on both outcomes. A success first redraws
        // the info from the login data.
        IndependentHelper.getCommUser().setNickName(nickName, object : ILCallback<String?> {
            override fun onSuccess(msg: String?) {
                refurbishUserInfo()
                showProgressDialog(false)
            }

            override fun onFailed(e: ILException) {
                Ilog.e(TAG, "doChangeUserName error :$e")
                showProgressDialog(false)
                Toast.makeText(activity(), R.string.comm_change_failed, Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * 服务器的展示
     */
    private fun setUserServerName(serverUrlParam: String) {
        // Maps the abbreviation to a server label. Example: "SG" shows imi_sg_server. Any other
        // value hides the server row and leaves its text empty.
        var serverName: String = ""
        when (serverUrlParam) {
            "US" -> {
                // 美国
                serverName = getString(R.string.imi_us_server)
            }
            "SG" -> {
                // 新加坡
                serverName = getString(R.string.imi_sg_server)
            }
            "EU" -> {
                // 欧洲
                serverName = getString(R.string.imi_eu_server)
            }
            "CN" -> {
                // 中国
                serverName = getString(R.string.imi_cn_server)
            }
            else -> {
                binding.rlRootServer.visibility = View.GONE
            }
        }
        binding.infoServerName.text = serverName

    }
    override fun onDestroy() {
        // Each of the three components set up in initData is told the screen is being destroyed
        // before the base class tears down.
        LoginPlatform.getInstance().apply {
            getLoginComponent(SDKType.TYPE_MI.value()).onDestroy()
            getLoginComponent(SDKType.TYPE_WECHAT.value()).onDestroy()
            getLoginComponent(SDKType.TYPE_AL_LIVING_MJ.value()).onDestroy()}
        super.onDestroy()
    }

    override fun onResume() {
        // Because the user info is fetched again on every resume, coming back from the routed
        // password, phone or email pages triggers a fresh vm.getUserInfo().
        super.onResume()
        getUserInfo()
    }


    companion object {
        const val TAG = "UserInfoActivity"
        /**
         * The three request codes tell the camera, album and crop results apart in
         * onActivityResult.
         */
        const val REQUEST_CODE_CAMERA = 1
        const val REQUEST_CODE_ALBUM = 2
        const val REQUEST_CODE_CROP = 3

        //昵称最大输入字符
        const val MAX_NAME_LENGTH = 20
    }

    /**
     * Set by openCamera and read when REQUEST_CODE_CAMERA returns. It stays null if the cache
     * folder could not be made.
     */
    var mCameraUri: Uri? = null
    /**
     * Set by startCrop for both the camera and album sources. It is read when REQUEST_CODE_CROP
     * returns, and its form (content Uri or file Uri) depends on the Android version.
     */
    var mCropUri: Uri? = null
}
