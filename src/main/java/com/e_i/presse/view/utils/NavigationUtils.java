package com.e_i.presse.view.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.view.ActivityBase;
import com.ei.utils.Log;

/**
 * Utils class for navigation information.
 */
public class NavigationUtils {

    /**
     * Each prefix is compared exactly with the first label of the host.
     */
    private static final String COMMON_DOMAIN_PREFIX = "www";
    private static final String CONNECTED_DOMAIN_PREFIX = "c";
    private static final String SPLIT_AUTHORITY_REGEX = "\\.";
    private static final String TEST_DOMAIN_PREFIX = "sit-www";
    private static final String TEST_CONNECTED_DOMAIN_PREFIX = "sit-c";
    private static final String RECETTE_DOMAIN_PREFIX = "uat-www";
    private static final String RECETTE_CONNECTED_DOMAIN_PREFIX = "uat-c";
    private static final String PLAY_STORE_PAGE = "https://play.google.com/store/apps/details?id=";
    private static final String PLAY_STORE_LINK = "market://details?id=";

    //region PUBLIC METHODS

    /**
     * Get the root domain of the app website.
     * @return Return the root domain of the app website.
     */
    public static String getDomainOfWebsite(){
        String root = ApplicationData.getWebsiteBaseUrl();

        // getAuthority includes a port when present, so "a.b.c:8080" gives a last label of
        // "c:8080". A base url with no authority throws NullPointerException here.
        final String[] domains = Uri.parse(root).getAuthority().split(SPLIT_AUTHORITY_REGEX);

        if (domains.length >= 2) {
            // Example: "x.y.z" gives "y.z". With a single label, the full base url is returned
            // unchanged rather than a domain.
            root = String.format("%s.%s", domains[domains.length - 2], domains[domains.length - 1]);
        }

        return root;
    }

    /**
     * Get the relative url from the given one.
     * @param url the url.
     * @return Return the relative url.
     */
    public static String getRelativeUrl(String url){
        if(!StringUtils.isEmpty(url)){
            Uri uriUrl = Uri.parse(url);
            if(uriUrl!=null){
                // A relative url is returned as is, with its query and fragment. An absolute url
                // keeps only its path.
                if(uriUrl.isRelative()){
                    return uriUrl.toString();
                }else if(!StringUtils.isEmpty(uriUrl.getPath())){
                    return uriUrl.getPath();
                }
            }
        }
        return "";
    }

    /**
     * Check if the url is from the application's website.
     * @param url The url.
     * @return Return a boolean indicating if the url point to the application's website.
     */
    public static boolean isUrlOfWebsite(final String url){
        return !StringUtils.isEmpty(url) && isUrlOfWebsite(Uri.parse(url));
    }

    /**
     * Open the Play store page for the application from its package name.
     * @param context the context.
     */
    public static void openApplicationPlayStorePage(final Context context){
        if (context != null)
            openApplicationPlayStorePage(context, context.getPackageName());
    }

    /**
     * Open the Android system notification settings of the application.
     * @param context The context.
     */
    public static void openSystemNotificationSettings(final Context context) {
        if (context != null) {
            final Intent intent = new Intent();
            final String appPackageName = context.getPackageName();

            // Both branches use the same action and differ only in the extras identifying the app.
            // Newer releases read the package extra; older ones read the package and uid extras.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", appPackageName);
            } else {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", appPackageName);
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            }

            // If no activity handles the intent, nothing opens and nothing is reported.
            try {

                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // swallow exception
            }
        }
    }


    //endregion


    //region PRIVATE METHODS

    /**
     * Open a uri
     * @param context the context.
     * @param uri the uri.
     * @return Return a boolean indicating if the uri open a page.
     */
    private static boolean openUri(final Context context, final Uri uri) {
        boolean success = false;
        // Relative uris and null arguments return false without starting anything.
        if (context != null && uri != null && !uri.isRelative()) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                success = true;
            } catch (final ActivityNotFoundException activityNotFoundException) {
                Log.w(activityNotFoundException);
            }
        }

        return success;
    }

    /**
     * Open a url
     * @param context the context.
     * @param url the url.
     * @return Return a boolean indicating if the url open a page.
     */
    public static boolean openUrl(final Context context, final String url) {
        boolean success = false;
        if (!StringUtils.isEmpty(url))
        {
            final Uri uri = Uri.parse(url);
            if (uri != null)
                success = openUri(context, uri);
        }

        return success;
    }

    /**
     * Check if an url is from the application's website.
     * @param uri The url.
     * @return Return a boolean indicating if the url point to the application's website.
     */
    private static boolean isUrlOfWebsite(final Uri uri) {
        boolean isWebsiteDomain = false;

        if (uri != null && !uri.isRelative() && uri.getAuthority() != null){

            final String[] uriSubDomains = uri.getAuthority().split(SPLIT_AUTHORITY_REGEX);
            // A base url with no authority throws NullPointerException here.
            final String[] websiteBaseUrlSubDomains = Uri.parse(ApplicationData.getWebsiteBaseUrl()).getAuthority().split(SPLIT_AUTHORITY_REGEX);

            final boolean isSameSubDomainPrefix = uriSubDomains[0].equals(COMMON_DOMAIN_PREFIX)
                    || uriSubDomains[0].equals(TEST_DOMAIN_PREFIX)
                    || uriSubDomains[0].equals(RECETTE_DOMAIN_PREFIX)
                    || uriSubDomains[0].equals(CONNECTED_DOMAIN_PREFIX)
                    || uriSubDomains[0].equals(TEST_CONNECTED_DOMAIN_PREFIX)
                    || uriSubDomains[0].equals(RECETTE_CONNECTED_DOMAIN_PREFIX);


            if (isSameSubDomainPrefix && uriSubDomains.length >= 2 && websiteBaseUrlSubDomains.length >= 2
                    && uriSubDomains[uriSubDomains.length - 2].equals(websiteBaseUrlSubDomains[websiteBaseUrlSubDomains.length - 2])
                    && uriSubDomains[uriSubDomains.length - 1].equals(websiteBaseUrlSubDomains[websiteBaseUrlSubDomains.length - 1])) {

                isWebsiteDomain = true;
            }
        }

        return isWebsiteDomain;
    }

    /**
     * Open the Play store page for a given application's package name.
     * @param context the context.
     * @param packageName the application package name.
     */
    public static void openApplicationPlayStorePage(final Context context, final String packageName){
        if (context != null && !StringUtils.isEmpty(packageName)) {
            // The market scheme is tried first. The https page is used only when nothing handles
            // that scheme.
            if (!openUri(context, Uri.parse(PLAY_STORE_LINK + packageName))) {
                openUri(context, Uri.parse(PLAY_STORE_PAGE + packageName));
            }
        }
    }

    public static void closeApp(ActivityBase activity) {
        if(activity!=null) {
            // finishAndRemoveTask also removes the task from the recent apps list.
            activity.finishAndRemoveTask();
        }
    }

    public static boolean isDeepLinkOfApp(final Uri uri){
       // The scheme must exactly equal the deeplink_scheme string resource, and the comparison is
       // case-sensitive.
       return uri!=null && !StringUtils.isEmpty(uri.getScheme()) && uri.getScheme().equals(BaseApplication.getApplication().getResources().getString(R.string.deeplink_scheme));
    }

    //endregion
}
