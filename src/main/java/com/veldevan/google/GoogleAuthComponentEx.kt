/*
 * Runs Google sign-in through the GoogleSignIn account API as an alternative to the One Tap flow.
 * loginImpl first checks Play services availability. If they are available, it launches
 * IMIGoogleSignClient's sign-in intent through a launcher registered at construction. The launcher
 * callback reads the account's ID token, records a login flag in AppMMKV and sends success.
 * Failures send code -4, and a non-OK result sends cancel and then logs out. When Play services
 * are missing, a resolution dialog may be shown instead, and no send call is made.
 */
package com.veldevan.google

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.veldevan.common.data.mmkv.AppMMKV
import com.veldevan.common.model.enums.SDKType
import com.veldevan.independent.constants.AppConstant
import com.veldevan.kt.app.GlobalApp
import com.veldevan.sdk.login.IMIPeople
import com.veldevan.sdk.login.LoginComponent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.Task
import com.fentaria.loglib.Ilog

class GoogleAuthComponentEx(activity: AppCompatActivity, sdkType: String) :
    LoginComponent(sdkType) {

    constructor(activity: AppCompatActivity) : this(activity, SDKType.TYPE_GOOGLE.value())

    companion object {
        const val TAG = "GoogleAuthComponentEx"
    }

    /**
     * Registered in the constructor, as launchers must exist before the activity reaches STARTED.
     */
    private val mGoogleLoginForResult = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == AppCompatActivity.RESULT_OK) {
            try {
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(it.data)
                // task.result throws if sign-in failed. The catch below turns that into the error
                // path.
                val account: GoogleSignInAccount = task.result
                val idToken = account.idToken
                // The login record flag is stored before success is sent and is never cleared in
                // this class.
                AppMMKV.getInstance().put(AppConstant.KEY_GOOGLE_LOGIN_RECORD, true)
                sendSuccess(idToken)
            } catch (e: Exception) {
                Ilog.e(TAG, "registerForActivityResult :failed code=" + e.message)
                // Every failure gets the same Play-unavailable message with code -4, whatever the
                // exception was.
                sendError(GlobalApp.getString(R.string.imi_google_play_unavailable), -4)
            }
        } else {
            sendCancel()
            // A cancel also runs logoutImpl, so sign-out and revoke follow every non-OK result.
            logoutImpl()
        }
    }

    override fun registerImpl() {

    }

    override fun loginImpl(context: Context?, extras: Bundle?) {
        if (context is AppCompatActivity) {
            val resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            if (resultCode == ConnectionResult.SUCCESS) {
                sendLoading()
                Log.d(TAG, "loginImpl: start google login")
                try {
                    val signInIntent: Intent = IMIGoogleSignClient.getSignInClient(context as Activity).getSignInIntent()
                    mGoogleLoginForResult.launch(signInIntent)
                } catch (e: Exception) {
                    Ilog.e(TAG, "signInResult:failed code=" + e.message)
                    sendError(e.message, -4)
                }
            } else {
                Ilog.e(TAG, "google login exception :" + resultCode + " ")
                // Only user-resolvable codes get a dialog, with request code 200. Loading was
                // never sent on this path.
                if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                    val dialog = GoogleApiAvailability.getInstance().getErrorDialog(context as Activity, resultCode, 200)
                    dialog?.show()
                }
            }
        } else {
            try {
                throw IllegalAccessException("context muse be AppCompatActivity Context")
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                // A non-activity context is reported as error -1.
                sendError("context is not AppCompatActivity", -1)
            }
        }
    }

    override fun logoutImpl() {
        // Both calls pass null as their argument.
        IMIGoogleSignClient.signOut(null)
        IMIGoogleSignClient.revokeAccess(null)
    }

    override fun getIMIPeople(): IMIPeople {
        return IMIPeople()
    }
}
