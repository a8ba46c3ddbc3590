package com.e_i.presse.view.contentlist.viewholder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.SessionData;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.DigitekaWebInterface;

/**
 * List cell that hosts the Digiteka player in a WebView and receives player events from page
 * JavaScript through DigitekaWebInterface.Listener.
 */
public class DigitekaBlockViewHolder extends RecyclerView.ViewHolder implements DigitekaWebInterface.Listener {

    /**
     * To load the Digiteka block view
     * @param itemView the item view
     */
    @SuppressLint("SetJavaScriptEnabled")
    public DigitekaBlockViewHolder(@NonNull View itemView) {
        super(itemView);

        // webView
        WebView webView = itemView.findViewById(R.id.digiteka_webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // enable Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // Make sure web view CSS are applied
        webView.getSettings().setUseWideViewPort(true);
        // Apply correct scaling options if needed
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Allows JavaScript communicate with Digiteka Java
        DigitekaWebInterface digitekaWebInterface = new DigitekaWebInterface(this);
        // The page's script reaches the Java object by this global name, so renaming it on either
        // side silently stops playerHasPlayed callbacks.
        webView.addJavascriptInterface(digitekaWebInterface, "DigitekaWebInterface");
        webView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), R.color.background));

        // We need to be able to have url loading from the webview opens Android Web Browser and doesn't push it back in the application
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Every navigation the page attempts is handed to an ACTION_VIEW intent, so links
                // open outside the app.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
                // Returning true stops the WebView from loading the URL itself, so the cell keeps
                // showing the player.
                return true;
            }
        });

        // For better rendering on web view, we assume width of tablet as 690 dp and width of phone as 414 dp, both without margins
        String width = itemView.getContext().getResources().getBoolean(R.bool.is_tablet) ? "690" : "414";

        // This opens and lauch Digiteka player, we build here the web view HTML pages
        String userAdId = !StringUtils.isEmpty(SessionData.getUserAdIdForDigiteka()) ? SessionData.getUserAdIdForDigiteka() : "";
        // Falls back to an empty string when there is no authorisation or no consent string, so
        // the JavaScript variable is always a quoted string.
        String gdprconsentstring = SessionData.getUserAuthorisation() != null && !StringUtils.isEmpty(SessionData.getUserAuthorisation().getEncodedConsentString()) ? SessionData.getUserAuthorisation().getEncodedConsentString() : "";
        String zone = itemView.getContext().getString(R.string.digiteka_zone);

        // The page is formatted again below, so the only specifier left in it should be the
        // max-width %s. All other values are inserted before that call.
        String html = "<!DOCTYPE html>" +
                "<html>" +
                "<head>" +
                "<style>#ultimedia_wrapper{max-width: %spx;margin: auto;}</style>" +
                "<meta name='viewport' content='width=device-width, initial-scale=1' id='mvp' />" +
                "</head>" +
                "<body>" +
                "<div id='ultimedia_wrapper'></div>" +
                "<script>" +
                "var ULTIMEDIA_target = 'ultimedia_wrapper';" +
                String.format("var ULTIMEDIA_mdtk = '%s';", ApplicationData.getDigitekaAppMDTK()) +
                "var ULTIMEDIA_zone = '" + zone + "';" +
                "var ULTIMEDIA_async = 'true';" +
                String.format("var ULTIMEDIA_idfa = '%s';", userAdId) +
                String.format("var ULTIMEDIA_gdprconsentstring = '%s';", gdprconsentstring) +
                String.format("var ULTIMEDIA_urlfacebook = '%s';", ApplicationData.getWebsiteBaseUrl()) +
                "var scriptURL = 'https://www.ultimedia.com/js/common/smart.js';" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                "script.src = scriptURL;" +
                "var head = document.getElementsByTagName('head')[0];" +
                "head.appendChild(script);</script>" +
                "</body>" +
                "</html>";

        // Fills max-width with the device width, e.g. "690" gives max-width: 690px on a tablet.
        html = String.format(html, width);
        // The page gets the website base URL as its origin. The null MIME type makes the WebView
        // treat the data as text/html.
        webView.loadDataWithBaseURL(ApplicationData.getWebsiteBaseUrl(), html, null, null, null);
    }

    // region -------------------------------------------------------------------------------------
    // Factory

    /**
     * Factory
     */
    public static DigitekaBlockViewHolder newInstance(ViewGroup parent) {
        return new DigitekaBlockViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.block_digiteka_smart_player_layout));
    }

    // endregion -------------------------------------------------------------------------------------

    // region -------------------------------------------------------------------------------------
    // Listener

    @Override
    public void playerHasPlayed() {
        // For analytics purpose
        AnalyticsHelper.tagUserHasLaunchedDigitekaPlayerOnHomePage();
    }

    // endregion -------------------------------------------------------------------------------------

}
