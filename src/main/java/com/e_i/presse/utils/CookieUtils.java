/*
 * Works out whether the user is signed in from the session cookie named by CONNECTED_COOKIE_NAME,
 * read from a request Cookie header or from a response's Set-Cookie headers, and can strip the
 * Cookie header from an OkHttp request. A cookie with a value after the name means authenticated,
 * a bare name means disconnected, and no such cookie leaves the state unknown.
 */
package com.e_i.presse.utils;

import com.e_i.presse.core.utils.StringUtils;

import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class CookieUtils {

	public enum UserState {
		UNKNOWN,
		AUTHENTICATED,
		DISCONNECTED
	}

    private static final int VALUE_ABSENT = -1;
    private static final int VALUE_PRESENT = 1;
	private static final String REQUEST_COOKIE_HEADER_KEY = "Cookie";
	private static final String RESPONSE_COOKIE_HEADER_KEY = "Set-Cookie";
	private static final String COOKIE_SEPARATOR = ";";
	private static final String CONNECTED_COOKIE_NAME = "IdSes=";

    /**
     * Returns 0 when either string is empty or the cookie lacks the prefix, VALUE_ABSENT when the
     * cookie is exactly the prefix, and VALUE_PRESENT when something follows: "IdSes=x" gives 1,
     * "IdSes=" gives -1.
     */
    private static int doesCookieContainValue(String cookie, String value) {
        int presence = 0;

        if (!StringUtils.isEmpty(cookie)
                && !StringUtils.isEmpty(value)) {
            if (cookie.startsWith(value)) {
                presence = (cookie.length() > value.length() ? VALUE_PRESENT : VALUE_ABSENT);
            }
        }

        return presence;
    }
	
	/**
	 * Keeps the name=value part before the first ";" so attributes are ignored: "IdSes=x; Path=/"
	 * gives "IdSes=x".
	 */
	private static String extractCookieFromResponseHeader(String header) {
		String cookie = null;
		
		if (!StringUtils.isEmpty(header)) {
			String[] cookieTab = header.split(COOKIE_SEPARATOR);

			if (cookieTab.length > 0) {
				cookie = cookieTab[0].trim();
			}
		}
		
		return cookie;
	}
	
	private static String[] extractCookiesFromRequestHeader(String header) {
		String[] cookies = null;
		
		if (!StringUtils.isEmpty(header)) {
			cookies = header.split(COOKIE_SEPARATOR);
            for (int i = 0; i < cookies.length; i++) {
				cookies[i] = cookies[i].trim();
            }
		}
		
		return cookies;
	}
	
	public static UserState getUserStateFromRequestHeader(String header) {
		UserState state = UserState.UNKNOWN;

		if (!StringUtils.isEmpty(header)) {
			// The header is non-empty here, so the split array is never null.
			String[] cookies = CookieUtils.extractCookiesFromRequestHeader(header);

            // A bare session cookie only sets DISCONNECTED and the scan goes on; a valued one wins
            // at once, so "IdSes=; IdSes=x" is AUTHENTICATED.
            for (String cookie : cookies) {
                int presence = doesCookieContainValue(cookie, CONNECTED_COOKIE_NAME);

                if (presence == VALUE_ABSENT) {
					state = UserState.DISCONNECTED;
                }
                else if (presence == VALUE_PRESENT) {
					state = UserState.AUTHENTICATED;
					break;
                }
            }
		}
		
		return state;
	}

	public static UserState getUserStateFromResponseHeader(Response response) {
		// A null response and a response without Set-Cookie headers both end as UNKNOWN.
		return getUserStateFromResponseHeader(response != null ? response.headers().values(RESPONSE_COOKIE_HEADER_KEY) : null);
	}
	
	private static UserState getUserStateFromResponseHeader(List<String> headers) {
		UserState state = UserState.UNKNOWN;
		
		if (headers != null && headers.size() > 0) {
            for (String header : headers) {
                String cookie = CookieUtils.extractCookieFromResponseHeader(header);
                int presence = doesCookieContainValue(cookie, CONNECTED_COOKIE_NAME);

                if (presence == VALUE_ABSENT) {
					state = UserState.DISCONNECTED;
                }
                else if (presence == VALUE_PRESENT) {
					state = UserState.AUTHENTICATED;
					break;
                }
            }
		}
		
		return state;
	}

    public static Request removeCookiesFromRequest(Request originalRequest) {
        // Returns a rebuilt copy without the Cookie header; a null request is passed through as
        // null.
        return originalRequest != null ? originalRequest.newBuilder().removeHeader(REQUEST_COOKIE_HEADER_KEY).build() : originalRequest;
    }
}
