package com.e_i.presse.view.detailcontent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;

import java.lang.ref.WeakReference;

/**
 * Top action bar of a detail screen: back, subscribe, comments, display settings ("Aa") and share.
 */
public class DetailActionBarView extends LinearLayout implements View.OnClickListener {
    public interface Listener {
        void userHasClickedOnBackButton();
        void userHasClickedOnShareButton();
        void userHasClickedOnCommentButton();
        void userHasClickedOnSubscribeButton();
        void userHasClickedOnZoom();
    }

    private WeakReference<Listener> listenerWeakReference;

    private TextView backTextView;
    private TextView subscribeTextView;
    private TextView commentTextView;
    private TextView zoomTextView;
    private TextView shareTextView;

    public DetailActionBarView(Context context) {
        this(context, null);
    }

    public DetailActionBarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public DetailActionBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        backTextView = new TextView(context);
        backTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_pdf_reader_back, 0, 0);
        backTextView.setText(R.string.common_a11y_goback);
        addView(backTextView);

        // Empty space between the back button and the actions
        addView(new View(context), new LayoutParams(0, 0, 1f));

        subscribeTextView = new TextView(context);
        subscribeTextView.setText(R.string.account_button_subscription);
        addView(subscribeTextView);

        commentTextView = new TextView(context);
        commentTextView.setText(R.string.contentdetail_button_read_comments);
        addView(commentTextView);

        zoomTextView = new TextView(context);
        zoomTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_pdf_reader_capital_a, 0, 0);
        zoomTextView.setText(R.string.settings_label_display);
        addView(zoomTextView);

        shareTextView = new TextView(context);
        shareTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_pdf_reader_share_article, 0, 0);
        shareTextView.setText(R.string.common_accessibility_share);
        addView(shareTextView);

        backTextView.setOnClickListener(this);
        subscribeTextView.setOnClickListener(this);
        commentTextView.setOnClickListener(this);
        zoomTextView.setOnClickListener(this);
        shareTextView.setOnClickListener(this);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Needed to prevent touch event propagation
                return true;
            }
        });

        setSubscribeButtonVisibility(false);
        setCommentButtonVisibility(false);
    }

    public void setListener(Listener listener) {
        listenerWeakReference = new WeakReference<>(listener);
    }

    public void setSubscribeButtonVisibility(boolean shouldBeVisible) {
        subscribeTextView.setVisibility(ApplicationData.isPurchaseFeatureActivated() && shouldBeVisible ? View.VISIBLE : View.GONE);
    }

    public void setCommentButtonVisibility(boolean shouldBeVisible) {
        commentTextView.setVisibility(ApplicationData.isCommentFeatureActivated() && shouldBeVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Listener listener = listenerWeakReference != null ? listenerWeakReference.get() : null;
        if (listener == null) {
            return;
        }
        if (v == backTextView) {
            listener.userHasClickedOnBackButton();
        } else if (v == subscribeTextView) {
            listener.userHasClickedOnSubscribeButton();
        } else if (v == commentTextView) {
            listener.userHasClickedOnCommentButton();
        } else if (v == zoomTextView) {
            listener.userHasClickedOnZoom();
        } else if (v == shareTextView) {
            listener.userHasClickedOnShareButton();
        }
    }
}
