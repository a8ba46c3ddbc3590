/*
 * Shows an in-app purchase step that offers to create an account or skip it, tagging each choice
 * with analytics before passing it to the host listener. The base class builds the view; this
 * class only wires the two buttons in onCreateView and unwires them in onDestroyView. Both the
 * ignore text and the system back press record the same ignore tag, so either way of leaving
 * counts alike.
 */
package com.e_i.presse.view.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.e_i.presse.R;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.FragmentBase;
import com.e_i.presse.view.FragmentBaseListener;
import com.e_i.presse.view.common.CustomTextView;

public class InAppPurchaseAccountFragment extends FragmentBase<InAppPurchaseAccountFragment.Listener> implements View.OnClickListener {
    private CustomTextView ignoreStepTextView;
    private CardView createAccountTextView;

    /**
     * Implemented by the host; the ignore button reuses the back callback inherited from the base
     * listener instead of declaring its own.
     */
    public interface Listener extends FragmentBaseListener {
        void userHasClickedOnCreateAccountButton();
    }

    @Override
    public void onBackPressed() {
        // Tagged here as well as in onClick so that leaving with the back key is counted the same
        // as tapping the ignore text.
        AnalyticsHelper.tagClickOnIgnoreButtonInInAppScreen();
        super.onBackPressed();
    }

    /**
     * A null view or a missing listener skips both the analytics tag and the forwarding, and ids
     * other than the two buttons fall through the switch with no effect.
     */
    @Override
    public void onClick(View view) {
        // If called correctly
        if (view != null && listener != null) {
            final int viewId = view.getId();

            // User has clicked button
            switch (viewId) {
                case R.id.ignore_textview:
                    AnalyticsHelper.tagClickOnIgnoreButtonInInAppScreen();
                    listener.userHasClickedOnBackButton();
                    break;

                case R.id.create_account_button:
                    AnalyticsHelper.tagClickOncreateAccountButtonInInAppScreen();
                    listener.userHasClickedOnCreateAccountButton();
                    break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // By default
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // If super called correctly
        if (view != null) {
            // Keep references on views
            createAccountTextView = view.findViewById(R.id.create_account_button);

            //keep a refernce on ignore button and underlin it
            ignoreStepTextView = view.findViewById(R.id.ignore_textview);
            TextExtensionsKt._underlineText(ignoreStepTextView);
            // Set according click listeners
            createAccountTextView.setOnClickListener(this);
            ignoreStepTextView.setOnClickListener(this);

            // Tag screen
            AnalyticsHelper.tagInAppPurchaseAccountScreen();
        }

        // Null when the base class produced no view; in that case no references or click listeners
        // are set and the screen tag is not sent.
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unset all listeners
        createAccountTextView.setOnClickListener(null);
        // Clearing the listeners and fields drops the fragment's hold on the old view hierarchy,
        // since the fragment instance can outlive its view and onCreateView sets them again.
        ignoreStepTextView.setOnClickListener(null);

        // Nullify all references
        createAccountTextView = null;
        ignoreStepTextView = null;

        super.onDestroyView();
    }

    @Override
    public boolean shouldHideBottomNavigationBar() {
        return true;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_subscription_success_layout;
    }
}
