/*
 * Abstract fragment base that hosts a web view from its layout and loads into it either an HTML
 * string or a URL, with JavaScript, DOM storage and zoom settings chosen per call. If a load is
 * asked for before the view exists, setContent or setURL stores the request and its flags in
 * fields, and onCreateMainView replays it once the view has been found; pending content is
 * replayed in preference to a pending URL. The lifecycle callbacks forward pause, resume and
 * destroy to the web view. As the web view's loading listener, it hides the progress layout when a
 * load finishes and sends some link schemes to other apps instead of loading them. Subclasses can
 * supply JavaScript bridge objects and a different layout.
 */
package com.ei.controls.fragments.templates;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ei.R;
import com.ei.controls.fragments.EIFragment;
import com.ei.controls.fragments.common.EIFragmentCommonInterface;
import com.ei.utils.acra.AcraExtensionKt;
import com.ei.utils.acra.Loglevel;
import com.ei.views.EiWebView;
import com.ei.views.WebViewError;
import com.ei.views.WebViewSslError;

import java.util.HashMap;

import org.acra.ACRA;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EIWebViewFragmentTemplate extends EIFragment implements EIFragmentCommonInterface,
                                                                              EiWebView.WebViewLoadingListener
{
    /**
     * Found in onCreateMainView and hidden by onLoadFinished, so a load must not finish before the
     * view is created.
     */
    private View      progressView;
    /**
     * Null until onCreateMainView runs; setContent and setURL use a non-null value to decide
     * whether to load now or defer the request.
     */
    private EiWebView webViewHolder;

    /**
     * Pending HTML and URL from calls made before the web view existed; each is cleared after it
     * is replayed.
     */
    private String  futurContent;
    private String  futurURL;
    /**
     * Flags of the last deferred call, shared by the content and URL paths, so a later deferred
     * call replaces the flags of an earlier one.
     */
    private boolean enableJS         = false;
    private boolean enableDomStorage = false;
    private boolean enableZoom       = false;

    @SuppressLint ("JavascriptInterface")
    private void addJavascriptInterfaces()
    {
        // Each map key becomes the JavaScript name of its object; this runs on every load with
        // JavaScript on, so the same names are added again each time.
        HashMap<String, Object> javascriptInterfaces = getJavascriptInterfaces();
        for (String javascriptInterface : javascriptInterfaces.keySet())
        {
            getWebViewHolder()
                    .addJavascriptInterface(javascriptInterfaces.get(javascriptInterface),
                                            javascriptInterface);
        }
    }

    @Override
    public View onCreateMainView(LayoutInflater inflater,
                                 ViewGroup container)
    {
        // attachToRoot is false because the fragment returns the view itself.
        View view = inflater.inflate(getDetailLayout(),
                                     container,
                                     false);

        // Gets the WebView
        webViewHolder = view.findViewById(R.id.holder_WV);

        progressView = view.findViewById(R.id.webview_progress_PR_layout);

        // look if content/url was called before webview was initialized
        if (futurContent != null)
        {
            // If both content and URL are pending, only the content is loaded here and futurURL is
            // left as it is.
            setContent(futurContent,
                       enableJS,
                       enableDomStorage,
                       enableZoom);
            futurContent = null;
        }
        else if (futurURL != null)
        {
            setURL(futurURL,
                   enableJS,
                   enableDomStorage,
                   enableZoom);
            futurURL = null;
        }

        return view;
    }

    @Override
    public void onDestroy()
    {
        // The web view is destroyed after the fragment's own teardown; the null check covers a
        // fragment whose view was never created.
        super.onDestroy();
        // Releases the WebView resources
        if (webViewHolder != null)
        {
            webViewHolder.destroy();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (webViewHolder != null)
        {
            webViewHolder.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (webViewHolder != null)
        {
            webViewHolder.onResume();
        }
    }

    /**
     * The short overloads pass false for every flag they do not take.
     */
    public void setContent(String content) { this.setContent(content, false, false, false); }

    public void setURL(String url) { this.setURL(url, false, false, false); }

    @Override
    public boolean onCreateWindow(@Nullable WebView view,
                                  boolean isDialog,
                                  boolean isUserGesture,
                                  @Nullable Message resultMsg)
    {
        // Returns false for every new-window request; subclasses override this to handle them.
        return false;
    }

    @Override
    public void onDownload(@androidx.annotation.Nullable WebView view,
                           @NonNull String url,
                           @NonNull String userAgent,
                           @NonNull String contentDisposition,
                           @NonNull String mimetype,
                           long contentLength)
    {
        //not supported by default.
    }

    @Override
    public void onLoadFinished(@NotNull final WebView view,
                               final boolean error,
                               final String errorString)
    {
        // Runs whether or not the load failed, so the progress layout is hidden in both cases.
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
    }

    @Override
    public void onLoadStarted(@Nullable WebView view, @Nullable String url)
    {
    }

    @Override
    public void onProgressChanged(@NotNull WebView view, int newProgress)
    {
    }

    @Override
    public void onReceivedError(WebView view,
                                @Nullable WebViewError error,
                                @Nullable WebViewSslError sslError)
    {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
                                            String url)
    {
        // Without an activity nothing can be launched, so true is returned and no external app is
        // started.
        if (getEIActivity() == null)
        {
            return true;
        }
        try
        {
            String mailTo;
            // Checks run in this order and the first match wins; for example "tel:0123" opens the
            // dialer with that number, without placing the call.
            if (url.startsWith("tel:"))
            {
                startActivity(new Intent(Intent.ACTION_DIAL,
                                         Uri.parse(url)));
                return true;
            }
            else if (url.startsWith("mailto:"))
            {
                mailTo = url.replaceFirst("mailto:",
                                          "");
                mailTo = mailTo.trim();
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text")
                           .putExtra(Intent.EXTRA_EMAIL,
                                     new String[]{mailTo});
                startActivity(emailIntent);
                return true;
            }
            else if (url.startsWith("geo:"))
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                                         Uri.parse(url)));
                return true;
            }
            else if (url.startsWith("https://play.google.com/store/apps/"))
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                                         Uri.parse(url.replace("https://play.google.com/store/apps/",
                                                               "market://"))));
                return true;
            }
            else if (url.endsWith(".pdf"))
            {
                startActivity(new Intent(Intent.ACTION_VIEW,
                                         Uri.parse(url)));
                return true;
            }
        }
        catch (Exception e)
        {
            // A failure here, such as no app being able to handle the intent, is reported silently
            // at warning level, and the method then returns false, the same as for an unmatched
            // URL.
            AcraExtensionKt.handleSilentException(ACRA.getErrorReporter(),
                                                  e,
                                                  Loglevel.WARNING,
                                                  "Webview URL intercepted : " +
                                                  url +
                                                  " but unable to handle properly");
        }
        // Every URL not matched above gets false.
        return false;
    }

    // Sets the content of the webview
    public void setContent(final String content,
                           boolean enableJS)
    {
        // Zoom and any omitted flags default to false.
        setContent(content,
                   enableJS,
                   false,
                   false);
    }

    // Sets the url of the webview
    public void setURL(String URL,
                       boolean enableJS)
    {
        setURL(URL,
               enableJS,
               false,
               false);
    }

    // Sets the content of the webview
    public void setContent(final String content,
                           boolean enableJS,
                           boolean enableDom)
    {
        setContent(content,
                   enableJS,
                   enableDom,
                   false);
    }

    // Sets the url of the webview
    public void setURL(String URL,
                       boolean enableJS,
                       boolean enableDom)
    {
        setURL(URL,
               enableJS,
               enableDom,
               false);
    }

    // Sets the content of the webview
    @SuppressLint ("SetJavaScriptEnabled")
    public void setContent(final String content,
                           boolean enableJS,
                           boolean enableDom,
                           boolean enableZoom)
    {
        // If already initialized, then load content
        if (getWebViewHolder() != null)
        {
            // All settings are reapplied before each load, so a later call with different flags
            // replaces the earlier ones.
            getWebViewHolder().getSettings()
                              .setJavaScriptEnabled(enableJS);
            if (enableJS)
            {
                addJavascriptInterfaces();
            }
            getWebViewHolder().getSettings()
                              .setDomStorageEnabled(enableDom);
            getWebViewHolder().getSettings()
                              .setBuiltInZoomControls(enableZoom);
            // On-screen zoom buttons stay hidden; when enableZoom is true, pinch zoom, overview
            // mode and wide viewport are all turned on together.
            getWebViewHolder().getSettings()
                              .setDisplayZoomControls(false);
            getWebViewHolder().getSettings()
                              .setSupportZoom(enableZoom);
            getWebViewHolder().getSettings()
                              .setLoadWithOverviewMode(enableZoom);
            getWebViewHolder().getSettings()
                              .setUseWideViewPort(enableZoom);
            // A fully transparent background lets the layout behind the web view show through.
            getWebViewHolder().setBackgroundColor(0x00000000);
            // The fragment is registered as listener on every load, not once.
            getWebViewHolder().addListener(this);
            // Empty base and history URLs; the HTML is given as UTF-8 text.
            getWebViewHolder().loadDataWithBaseURL("",
                                                   content,
                                                   "text/html",
                                                   "utf-8",
                                                   "");
        }
        // else store data, and wait for webview initialization
        else
        {
            // Replaces any earlier pending content but leaves a pending URL in place.
            futurContent = content;
            this.enableJS = enableJS;
            this.enableDomStorage = enableDom;
            this.enableZoom = enableZoom;
        }
    }

    // Sets the url of the webview
    @SuppressLint ("SetJavaScriptEnabled")
    public void setURL(String URL,
                       boolean enableJS,
                       boolean enableDom,
                       boolean enableZoom)
    {
        // If already initialized, then load content
        if (getWebViewHolder() != null)
        {
            getWebViewHolder().getSettings()
                              .setJavaScriptEnabled(enableJS);
            if (enableJS)
            {
                addJavascriptInterfaces();
            }
            getWebViewHolder().getSettings()
                              .setDomStorageEnabled(enableDom);
            getWebViewHolder().getSettings()
                              .setBuiltInZoomControls(enableZoom);
            getWebViewHolder().getSettings()
                              .setDisplayZoomControls(false);
            getWebViewHolder().getSettings()
                              .setSupportZoom(enableZoom);
            getWebViewHolder().getSettings()
                              .setLoadWithOverviewMode(enableZoom);
            getWebViewHolder().getSettings()
                              .setUseWideViewPort(enableZoom);
            // Same setup as setContent, so both paths stay in step.
            getWebViewHolder().setBackgroundColor(0x00000000);
            getWebViewHolder().addListener(this);
            getWebViewHolder().loadUrl(URL);
        }
        // else store data, and wait for webview initialization
        else
        {
            // Replaces any earlier pending URL; a pending content string still takes priority when
            // the view is created.
            futurURL = URL;
            this.enableJS = enableJS;
            this.enableDomStorage = enableDom;
            this.enableZoom = enableZoom;
        }
    }

    /**
     * Any layout returned by an override must contain the holder_WV and webview_progress_PR_layout
     * views, since onCreateMainView looks both up.
     */
    public int getDetailLayout()
    {
        return R.layout.lisa_webview_layout;
    }

    @Nullable
    @Override
    public Fragment getImageUploadFragmentContext()
    {
        return this;
    }

    /**
     * The default empty map adds no bridge; override to map JavaScript names to objects.
     */
    public HashMap<String, Object> getJavascriptInterfaces()
    {
        return new HashMap<>();
    }

    /**
     * Null before onCreateMainView has run.
     */
    public EiWebView getWebViewHolder() { return webViewHolder; }
}
