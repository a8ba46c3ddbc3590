/*
 * Holds two lazily created OkHttp clients as static state: a plain one, and one with certificate
 * pinning that is rebuilt when a different pin map is passed in. Both get the cookie interceptor,
 * 20-second connect and 40-second read and write timeouts, and a connection pool of 5 idle
 * connections kept alive for 2 seconds.
 */
package com.ei.webservice;

import androidx.annotation.NonNull;

import com.ei.utils.Log;
import com.ei.webservices.interceptors.EiCookieInterceptor;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class WebServiceClient {
    private static final int IDLE_CONNECTION_COUNT = 5;
    private static final long DEFAULT_KEEP_ALIVE_DURATION_IN_SECONDS = 2;

    private static final long CONNECT_TIMEOUT = 20000L;
    
    private static final long READ_TIMEOUT = 40000L;
    private static final long WRITE_TIMEOUT = 40000L;
    
    private static OkHttpClient client;
    private static OkHttpClient clientWithCertificatePinning;
    private static HashMap<String, String> pins;

    public static OkHttpClient getClient(){
        if(client == null){
            client = initOkHttpClient(null);
        }

        return client;
    }
    
    public static OkHttpClient getClientWithCertificatePinning(HashMap<String, String> pins) {
        // Rebuilds only when a non-null map differs from the stored one; a null argument reuses
        // any existing client, and on the first call it builds one with no pinner.
        if(clientWithCertificatePinning == null || (pins != null && !pins.equals(WebServiceClient.pins))) {
            WebServiceClient.pins = pins;
            clientWithCertificatePinning = initOkHttpClient(pins);
        }

        return  clientWithCertificatePinning;
    }

    private static OkHttpClient initOkHttpClient(HashMap<String, String> pins) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new EiCookieInterceptor());
        if (pins != null) {
            setupCertificatePinner(builder, pins);
        }
        builder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        builder.connectionPool(new ConnectionPool(IDLE_CONNECTION_COUNT, DEFAULT_KEEP_ALIVE_DURATION_IN_SECONDS, TimeUnit.SECONDS));
        return builder.build();
    }

    private static void setupCertificatePinner(OkHttpClient.Builder builder, @NonNull HashMap<String, String> pins) {
        CertificatePinner.Builder certificatePinnerBuilder = new CertificatePinner.Builder();
        // Each hostname maps to a single pin string. Entries that OkHttp rejects with
        // IllegalArgumentException are logged and skipped, and the other hosts are still pinned.
        for (String hostname : pins.keySet()) {
            try {
                certificatePinnerBuilder.add(hostname,  pins.get(hostname));
                Log.i("Certificate Pinning - Hostname : " + hostname + ", spki : " + pins.get(hostname));
            } catch (IllegalArgumentException e) {
                Log.e(e);
            }
            
        }
        builder.certificatePinner(certificatePinnerBuilder.build());
    }
}
