package com.e_i.presse.helpers.googlesignin

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.e_i.presse.ApplicationData
import com.e_i.presse.R
import com.e_i.presse.core.repository.ResourceBase
import com.e_i.presse.core.repository.ResourceError
import com.e_i.presse.helpers.log.LogHelper
import com.e_i.presse.repository.UserRepository
import com.e_i.presse.webservice.user.connection.ConnectionDto
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

/**
 * Google sign-in: the client is only available when the user consented to it,
 * and the Google account token is then sent to the backend, like the Facebook one.
 */
class GoogleSignInHelper(private val userRepository: UserRepository) {

    var googleSignInClient: GoogleSignInClient? = null
        private set

    /**
     * Creates the sign-in client when Google sign-in is [isAuthorized], or signs out and drops it otherwise.
     */
    fun setUserConsent(context: Context, isAuthorized: Boolean) {
        if (isAuthorized && ApplicationData.shouldExternalSignInBeDisplayed()) {
            if (googleSignInClient == null) {
                val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(context.getString(R.string.google_sign_in_server_client_id))
                        .requestEmail()
                        .build()
                googleSignInClient = GoogleSignIn.getClient(context, options)
            }
        } else {
            googleSignInClient?.signOut()
            googleSignInClient = null
        }
    }

    /**
     * Reads the Google account from the sign-in activity result [data] and connects the user with its token.
     */
    fun connectUser(data: Intent?, resetDevice: Boolean): LiveData<ResourceBase<ConnectionDto>> {
        return try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)
            val token = account?.idToken
            if (token.isNullOrEmpty()) {
                MutableLiveData<ResourceBase<ConnectionDto>>(ResourceError("Google account without token"))
            } else {
                userRepository.connectUserWithGoogleAccount(token, resetDevice)
            }
        } catch (e: ApiException) {
            LogHelper.logCrash(e, "[Google] Erreur de connexion avec Google", LogHelper.LogLevel.WARNING)
            MutableLiveData<ResourceBase<ConnectionDto>>(ResourceError(e.message ?: ""))
        }
    }
}
