package com.e_i.presse.view.utils;

import android.net.Uri;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.core.utils.StringUtils;

/**
 * Utils class for Customer Area.
 */
public class CustomerAreaUtils {

    private static final String CUSTOMER_AREA_PATH = "/espace-client/";
    private static final String CUSTOMER_AREA_PATH_APP = "/espace-client-app/";
    private static final String NEWSLETTER_PATH = "newsletter-alerte";

    /**
     * Build the url for the customer area for the app.
     * @param originUrl Original url of Customer Area
     * @return the app url of customer area
     */
    public static String getUrlOfCustomerAreaForApp(final String originUrl){
        // Empty input, or any exception while parsing or rebuilding, gives an empty string, never
        // null.
        if (!StringUtils.isEmpty(originUrl))
            try {

                Uri customerAreaAppUrl = Uri.parse(originUrl);
                // A relative url is joined to the website base url by plain concatenation, so its
                // leading slash must match the base url's trailing slash.
                if (Uri.parse(originUrl).isRelative())
                    customerAreaAppUrl = Uri.parse(ApplicationData.getWebsiteBaseUrl() + originUrl);

                // Example: "/espace-client/compte" becomes "/espace-client-app/compte". replace
                // swaps every occurrence in the path, not only the prefix. A null path throws
                // inside the try, so an empty string is returned.
                if (customerAreaAppUrl.getPath().startsWith(CUSTOMER_AREA_PATH)) {
                    customerAreaAppUrl = customerAreaAppUrl.buildUpon().path(customerAreaAppUrl.getPath().replace(CUSTOMER_AREA_PATH, CUSTOMER_AREA_PATH_APP)).build();
                } else if(customerAreaAppUrl.getPath().contains(NEWSLETTER_PATH)){
                    // Any path containing the newsletter segment is replaced whole by
                    // "/espace-client-app/newsletter-alerte", and the rest of the path is dropped.
                    // The query is kept because only the path is reset.
                    customerAreaAppUrl = customerAreaAppUrl.buildUpon().path(CUSTOMER_AREA_PATH_APP + NEWSLETTER_PATH).build();
                }

                return customerAreaAppUrl.toString();
            } catch (final Exception e){
            }
        return "";
    }

}
