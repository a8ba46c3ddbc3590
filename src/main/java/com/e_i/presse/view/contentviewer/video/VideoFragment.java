/*
 * Plays one video content item in a WebView. onActivityCreated builds a VideoFragmentViewModel
 * from the public contentBase field and observes its URL. A non-null URL is loaded into the
 * WebView that onCreateView set up, and a null one sends the user back. Page script reaches the
 * fragment through a JavaScript bridge, and the playerHasPlayed callback records an analytics tag
 * from the content's relative URL. onCreateView must run before the URL is delivered, because the
 * observer uses the webView field that onCreateView sets.
 */
package com.e_i.presse.view.contentviewer.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.common.CustomChromeClient;
import com.e_i.presse.view.detailcontent.webviews.webinterfaces.DigitekaWebInterface;

public class VideoFragment extends FragmentBase implements DigitekaWebInterface.Listener {
    private VideoFragmentViewModel viewModel;
    private WebView webView;

    /**
     * Must be set before onActivityCreated, because the view model factory reads it there. If a
     * view model is already kept for this fragment, a later value is ignored.
     */
    public ContentBase contentBase;

    public VideoFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        VideoFragmentViewModel.Factory factory = new VideoFragmentViewModel.Factory(contentBase);
        // The factory is used only when no VideoFragmentViewModel exists yet for this fragment, so
        // the URL is computed once per view model, not once per view.
        viewModel = new ViewModelProvider(this, factory).get(VideoFragmentViewModel.class);
        if (getViewLifecycleOwner() != null) {
            viewModel.getUrl().observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    // The view model posts null when the video's source is null, so a video with
                    // no source closes the screen instead of loading nothing. Content that is not
                    // a Video never gets a URL, so this callback does not run for it.
                    if (s != null) {
                        webView.loadUrl(s);
                    } else {
                        listener.userHasClickedOnBackButton();
                    }
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        if(view != null) {
            webView = view.findViewById(R.id.webview_free_html);
            // JavaScript and DOM storage are turned on for the player page, and wide viewport with
            // overview mode fits the page to the WebView's width.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // Exposes the bridge to page script as window.DigitekaWebInterface, with this fragment
            // as its listener; the script injected below calls it by that name.
            webView.addJavascriptInterface(new DigitekaWebInterface(VideoFragment.this), "DigitekaWebInterface");
            webView.setWebChromeClient(new CustomChromeClient(parent, webView));
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // evaluateJavascript must run on the UI thread, so when this runs on another
                    // thread the call is posted to the view. The script is injected after every
                    // finished page because each load starts a fresh window without the listener.
                    // It forwards the data of each window message event to the bridge's
                    // onMessageReceived.
                    if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
                        view.evaluateJavascript("window.addEventListener('message',function(e){window.DigitekaWebInterface.onMessageReceived(e.data)},false);", null);
                    }
                    else {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.evaluateJavascript("window.addEventListener('message',function(e){window.DigitekaWebInterface.onMessageReceived(e.data)},false);", null);
                            }
                        });
                    }
                }
            });

            View backImageView = view.findViewById(R.id.back_button);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)backImageView.getLayoutParams();
            // Moves the back button down by the status bar height so it is not drawn under the
            // status bar. It keeps the left margin and starts from the layout's top margin.
            params.setMargins(params.leftMargin, params.topMargin + ViewUtils.INSTANCE.getStatusBarHeight(view.getContext()), 0, 0);
            backImageView.setLayoutParams(params);
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.userHasClickedOnBackButton();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_free_html_component;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Loading a blank page unloads the video page, including any playing media, when the
            // view goes away. The field is cleared because the WebView belongs to the destroyed
            // view.
            webView.loadUrl("about:blank");
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void playerHasPlayed() {
        // Called through the bridge when the page reports playback. The tag uses the content's
        // relative URL, or an empty string when StringUtils.isEmpty reports it empty. Nothing is
        // tagged before the view model exists.
        if (viewModel != null && viewModel.getContent() != null) {
            String pageTite;
            if (!StringUtils.isEmpty(viewModel.getContent().getRelativeUrl())) {
                pageTite = viewModel.getContent().getRelativeUrl();
            } else {
                pageTite = "";
            }
            AnalyticsHelper.tagUserHasLaunchedDigitekaPlayerInDetailContent(pageTite);
        }
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        // Leaves the status bar as it is, while the bottom navigation bar is hidden for this
        // screen.
        return false;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() { return true; }
}
