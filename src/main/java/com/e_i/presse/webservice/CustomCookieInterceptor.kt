/*
 * Inspects the user state that CookieUtils reads from each response's headers and returns the
 * response unchanged. A known state sets the session's authenticated flag, and a disconnected
 * state also clears the current user and empties the read-later storage.
 */
package com.e_i.presse.webservice

import com.e_i.presse.BaseApplication
import com.e_i.presse.SessionData
import com.e_i.presse.utils.CookieUtils
import com.ei.utils.Log
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class CustomCookieInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val userState = CookieUtils.getUserStateFromResponseHeader(response)
        // An UNKNOWN state leaves all session data as it was.
        if (userState != CookieUtils.UserState.UNKNOWN) {
            // Any known state other than AUTHENTICATED, DISCONNECTED included, stores false.
            val isAuthenticated = userState == CookieUtils.UserState.AUTHENTICATED
            Log.v("isUserAuthenticated: $isAuthenticated")
            SessionData.setIsUserAuthenticated(isAuthenticated)
            if (userState == CookieUtils.UserState.DISCONNECTED) {
                BaseApplication.getApplication().userRepository.setCurrentUser(null)
                BaseApplication.getApplication().readLaterHelper.emptyStorage()
            }
        }
        return response
    }
}
