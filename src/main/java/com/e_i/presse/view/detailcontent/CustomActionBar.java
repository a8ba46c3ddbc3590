/*
 * A bottom action bar view that inflates its own layout, binds share, read-later, zoom and
 * subscription controls, and forwards their clicks to a single listener. The listener is held
 * through a weak reference, so the bar does not keep it alive, and clicks arriving after it is
 * collected do nothing. Touches that the buttons do not take are swallowed by the bar. The
 * read-later icon keeps a selected state that both the host and the user's clicks can change.
 */
package com.e_i.presse.view.detailcontent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.R;
import com.e_i.presse.view.common.CustomTextView;

import java.lang.ref.WeakReference;

public class CustomActionBar extends ConstraintLayout implements View.OnClickListener {
    public interface Listener {
        void userHasClickedOnShareButton();
        void userHasClickedOnReadLaterButton();
        void userHasClickedOnZoom();
        void userHasClickedOnSubscribeButton();
    }

    /**
     * Weak, so the bar does not extend the lifetime of the object that listens to it.
     */
    private WeakReference<Listener> customBottomBarListener;

    private ImageView shareImageView;
    private ImageView readLaterImageView;
    private ImageView zoomImageView;
    private CustomTextView subscriptionTextView;

    public CustomActionBar(Context context) {
        this(context, null);
    }

    public CustomActionBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so the layout is inflated once per instance.
     */
    public CustomActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    // region Public
    public void initializeLayout(Context context) {
        inflate(context, R.layout.custom_actionbar, this);

        // Share content
        shareImageView = getRootView().findViewById(R.id.share_image);
        // Save published content in read it later
        readLaterImageView = getRootView().findViewById(R.id.read_later_button);
        // Zoom content
        zoomImageView = getRootView().findViewById(R.id.zoom_button);

        subscriptionTextView = getRootView().findViewById(R.id.in_app_purchase_button);

        shareImageView.setOnClickListener(this);
        readLaterImageView.setOnClickListener(this);
        zoomImageView.setOnClickListener(this);
        subscriptionTextView.setOnClickListener(this);

        // Touches not taken by the buttons are consumed here, so they do not fall through to views
        // underneath the bar.
        setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Needed to prevent touch event propagation
                return true;
            }
        });

        // Letter spacing is in ems: 0.4 / 13 ≈ 0.0307692.
        subscriptionTextView.setLetterSpacing(0.03076923f); // For an 13px font height and 0.4px space
    }

    public void setListener(Listener listener) {
        customBottomBarListener = new WeakReference<>(listener);
    }

    public void setReadLaterIconSelection(boolean isSelected) {
        // The state is only written when it actually differs from the current one.
        if (readLaterImageView.isSelected() != isSelected) {
            readLaterImageView.setSelected(isSelected);
        }
    }

    public void setSubscriptionVisibility(boolean shouldBeVisible) {
        // Visible only when the purchase feature is on and the caller asks for it; otherwise GONE,
        // so it takes no space.
        subscriptionTextView.setVisibility(ApplicationData.isPurchaseFeatureActivated() && shouldBeVisible ? View.VISIBLE : View.GONE);
    }
    // endregion

    @Override
    public void onClick(View v) {
        // With no listener set, or one already collected, every click is ignored, including the
        // read-later toggle.
        if (customBottomBarListener != null && customBottomBarListener.get() != null) {
            switch (v.getId()) {
                case R.id.share_image:
                    customBottomBarListener.get().userHasClickedOnShareButton();
                    break;
                case R.id.read_later_button:
                    // The icon toggles before the listener is called, so the listener sees the new
                    // selected state.
                    readLaterImageView.setSelected(!readLaterImageView.isSelected());
                    customBottomBarListener.get().userHasClickedOnReadLaterButton();
                    break;
                case R.id.zoom_button:
                    customBottomBarListener.get().userHasClickedOnZoom();
                    break;
                case R.id.in_app_purchase_button:
                    customBottomBarListener.get().userHasClickedOnSubscribeButton();
                    break;
                default:
                    break;
            }
        }
    }
}
