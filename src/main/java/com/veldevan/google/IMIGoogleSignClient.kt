/*
 * Builds and keeps one Google Sign-In client that requests an ID token for the web client ID from
 * IMIJniRepository and the user's email, then lets callers sign out or revoke access on that kept
 * client. getSignInClient must run first; until then the other two calls report failure.
 */
package com.veldevan.google

import android.annotation.SuppressLint
import android.app.Activity
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.kt.jni.IMIJniRepository
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.fentaria.loglib.Ilog

object IMIGoogleSignClient {
    const val TAG = "IMIGoogleSignClient"

    @SuppressLint("StaticFieldLeak")
    private var signInClient: GoogleSignInClient? = null

    fun getSignInClient(activity: Activity): GoogleSignInClient {
        val googleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(IMIJniRepository.getFcmWebClientId())
            .requestEmail()
            .build()
        signInClient = GoogleSignIn.getClient(activity, googleSignInOptions)
        return signInClient!!
    }

    fun revokeAccess(callback: ILCallback<Boolean>?) {
        // The listener fires on any completion and always reports true; the onFailed branch runs
        // only when no client is stored.
        signInClient?.revokeAccess()
            ?.addOnCompleteListener {
                Ilog.i(TAG, "revokeAccess complete.")
                callback?.onSuccess(true)
            } ?: callback?.onFailed(ILException(-1, ""))
    }

    fun signOut(callback: ILCallback<Boolean>?) {
        signInClient?.signOut()
            ?.addOnCompleteListener {
                Ilog.i(TAG, "signOut complete.")
                callback?.onSuccess(true)
            } ?: callback?.onFailed(ILException(-1, ""))
    }
}
