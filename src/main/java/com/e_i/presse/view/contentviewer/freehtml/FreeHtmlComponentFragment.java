package com.e_i.presse.view.contentviewer.freehtml;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.common.CustomChromeClient;

/**
 * Full-screen viewer of the page of a free HTML component (its source url) of a rich content.
 */
public class FreeHtmlComponentFragment extends FragmentBase<FreeHtmlComponentFragment.Listener> {

    public interface Listener extends FragmentBaseListener {
    }

    private FreeHtmlComponentFragmentViewModel viewModel;
    private WebView webView;

    public String htmlText;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FreeHtmlComponentFragmentViewModel.Factory factory = new FreeHtmlComponentFragmentViewModel.Factory(htmlText);
        viewModel = new ViewModelProvider(this, factory).get(FreeHtmlComponentFragmentViewModel.class);
        if (getViewLifecycleOwner() != null) {
            viewModel.getUrl().observe(getViewLifecycleOwner(), url -> {
                if (url != null) {
                    if (webView != null) {
                        webView.loadUrl(url);
                    }
                } else if (listener != null) {
                    listener.userHasClickedOnBackButton();
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        if (view != null) {
            webView = view.findViewById(R.id.webview_free_html);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setWebChromeClient(new CustomChromeClient(parent, webView));
            webView.setWebViewClient(new WebViewClient());

            View backImageView = view.findViewById(R.id.back_button);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) backImageView.getLayoutParams();
            params.setMargins(params.leftMargin, params.topMargin + ViewUtils.INSTANCE.getStatusBarHeight(view.getContext()), 0, 0);
            backImageView.setLayoutParams(params);
            backImageView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.userHasClickedOnBackButton();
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
            webView.loadUrl("about:blank");
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        return false;
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }
}
