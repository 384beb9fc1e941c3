/*
 * Runs Google sign-in through the One Tap Identity API and reports the outcome through the
 * LoginComponent send methods. loginImpl sends loading, builds a request for both saved passwords
 * and Google ID tokens, and calls beginSignIn. On success, the returned pending intent goes to the
 * result launcher registered at construction. That launcher's callback turns the credential's ID
 * token into success, or reports an error or cancel. If beginSignIn fails, an error is sent and
 * the client is signed out.
 */
package com.veldevan.google

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.veldevan.common.model.enums.SDKType
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.jni.IMIJniRepository
import com.veldevan.sdk.login.IMIPeople
import com.veldevan.sdk.login.LoginComponent
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.common.api.ApiException
import com.fentaria.loglib.Ilog

class GoogleAuthComponent(activity: AppCompatActivity, sdkType: String) :
    LoginComponent(sdkType) {

    /**
     * Defaults the sdk type to the Google SDK type's value.
     */
    constructor(activity: AppCompatActivity) : this(activity, SDKType.TYPE_GOOGLE.value())

    companion object {
        const val TAG = "GoogleAuthComponent"
    }

    /**
     * Created on first use from the activity passed to the constructor.
     */
    private val signInClient: SignInClient by lazy {
        Identity.getSignInClient(activity)
    }

    /**
     * Registered in the constructor because AndroidX requires launchers to be registered before
     * the activity reaches STARTED. Build this component early in the activity's life.
     */
    private val startIntentSenderForResult = activity.registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) {
        if (it.resultCode == AppCompatActivity.RESULT_OK) {
            try {
                val googleCredential = signInClient.getSignInCredentialFromIntent(it.data)
                val idToken = googleCredential.googleIdToken
                val id: String = googleCredential.id
                Log.d(TAG, "credential received, id: $id")
                // A credential without a Google ID token is reported as error -3 rather than
                // success, for example one built from a saved password.
                if (idToken == null) sendError("credential has no Google ID token", -3) else sendSuccess(idToken)
            } catch (e: ApiException) {
                Ilog.e(TAG, "ApiException:" + e.message);
                // Failures while reading the credential from the result intent are reported with
                // code -4.
                sendError(e.message, -4)
            }
        } else {
            // Any result other than RESULT_OK, such as the user dismissing the sheet, is reported
            // as a cancel.
            sendCancel()
        }
    }

    override fun registerImpl() {

    }

    /**
     * Works only with an AppCompatActivity context, which hosts the launcher and task listeners.
     * extras is not read.
     */
    override fun loginImpl(context: Context?, extras: Bundle?) {
        if (context is AppCompatActivity) {
            sendLoading()
            Log.d(TAG, "loginImpl: start google login")
            val signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(
                    BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build()
                )
                .setGoogleIdTokenRequestOptions(
                    BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(IMIJniRepository.getFcmWebClientId())
                        .setFilterByAuthorizedAccounts(true) // 只列出之前使用过的账号
                        .build()
                )
                .setAutoSelectEnabled(true)
                .build()
            // The activity-scoped listeners below are removed when the activity stops, so a late
            // result after that is not delivered.
            signInClient
                .beginSignIn(signInRequest)
                .addOnSuccessListener(context) { result ->
                    Log.d(TAG, "loginImpl: start launch google client")
                    val intentSenderRequest = IntentSenderRequest.Builder(result.pendingIntent)
                        .build()
                    startIntentSenderForResult.launch(intentSenderRequest)
                }
                .addOnFailureListener(context) { e ->
                    Ilog.e(TAG, "loginImpl google sign in failed: $e")
                    when (e) {
                        is ApiException -> {
                            // Both branches send the same Play-unavailable message with code -4,
                            // so the status code only matters for the log line above.
                            when (e.statusCode) {
                                17 -> {
                                    sendError(
                                        GlobalApp.getString(R.string.imi_google_play_unavailable),
                                        -4
                                    )
                                }

                                else -> {
                                    sendError(
                                        GlobalApp.getString(R.string.imi_google_play_unavailable),
                                        -4
                                    )
                                }
                            }
                        }

                        else -> {
                            // Failures other than ApiException pass their own message with code
                            // -3.
                            sendError(e.message, -3)
                        }
                    }
                    // Signs out after every beginSignIn failure, once the error has been sent.
                    logoutImpl()
                }
        } else {
            try {
                throw IllegalAccessException("context muse be AppCompatActivity Context")
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }

    override fun logoutImpl() {
        signInClient.signOut()
    }

    /**
     * Returns a new, empty IMIPeople.
     */
    override fun getIMIPeople(): IMIPeople {
        return IMIPeople()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
