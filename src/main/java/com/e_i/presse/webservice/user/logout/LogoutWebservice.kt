/*
 * Sends an unauthenticated GET to "/e-services/logout" on the website webservice base URL, treats
 * any response body as successfully parsed, and uses an OkHttp client extended with
 * CustomInterceptor.
 */
package com.e_i.presse.webservice.user.logout

import com.e_i.presse.ApplicationData
import com.ei.webservice.WebService

import okhttp3.OkHttpClient

import org.xml.sax.InputSource

class LogoutWebservice(listener: LogoutWebServiceListener) : WebService("/e-services/logout",listener)
{
    override fun getBaseUrl(): String {
        return ApplicationData.getWebsiteWebserviceBaseUrl();
    }

    override fun getHttpMethod(): WebService.HTTP_METHOD {
        return WebService.HTTP_METHOD.GET;
    }

    override fun parseResponse(inputSource: InputSource?): Boolean {
        return true;
    }

    override fun needsAuthentication(): Boolean {
        return false;
    }

    override fun getOkhttpClient(): OkHttpClient {
        // A fresh instance is created for each client, so its cookiesRemoved flag starts false for
        // each one.
        val customInterceptor = CustomInterceptor()
        return super.getOkhttpClient().newBuilder().addNetworkInterceptor(customInterceptor).build()
    }

}
