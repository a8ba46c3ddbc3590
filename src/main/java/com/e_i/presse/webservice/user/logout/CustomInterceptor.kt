package com.e_i.presse.webservice.user.logout

import com.e_i.presse.utils.CookieUtils

import okhttp3.Interceptor
import okhttp3.Response

class CustomInterceptor : Interceptor {

    /**
     * Never reset once set, so every later request through this instance loses its cookies,
     * including redirects followed after a DISCONNECTED response.
     */
    private var cookiesRemoved = false

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        //Once the user is known to be disconnected, the cookies are stripped from the request
        var request = chain.request()
        if (cookiesRemoved) {
            request = CookieUtils.removeCookiesFromRequest(request)
        }

        //Then we proceed to the call
        val response = chain.proceed(request)

        //We check if the user is disconnected from the server
        if (CookieUtils.getUserStateFromResponseHeader(response) == CookieUtils.UserState.DISCONNECTED) {
            cookiesRemoved = true
        }

        return response
    }
}
