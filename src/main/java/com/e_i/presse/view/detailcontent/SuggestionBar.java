/*
 * Shows a suggested article as a bar with an image, a headline and a title, and slides it in or
 * out. setSuggestedContent stores the content and fills the child views at once, so the views must
 * already be inflated. That is why every constructor ends in initializeLayout. The bar becomes
 * fully transparent each time it is attached, and handleVisibility animates between transparent
 * and opaque. It uses animationLock so that only one animation runs at a time.
 */
package com.e_i.presse.view.detailcontent;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.extensions.IntegerExtensionKt;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.utils.ImageLoadingUtils;

public class SuggestionBar extends ConstraintLayout {
    private ContentLight suggestedContent;
    private ImageView imageView;
    private TextView headlineTextView;
    private TextView titleTextView;
    /**
     * Set to true when an animation starts and set back to false only in onAnimationEnd. While it
     * is true, handleVisibility ignores calls.
     */
    private Boolean animationLock = false;

    public SuggestionBar(Context context) {
        this(context, null);
    }

    public SuggestionBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    /**
     * suggestedContent must be non-null here because it is dereferenced without a check. When
     * there is no image URL, the image view is hidden rather than left blank.
     */
    private void updateContentDisplay() {
        if(suggestedContent.getImage() != null && !StringUtils.isEmpty(suggestedContent.getImage().getUrl())){
            ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForSmallSquareDisplay(suggestedContent.getImage().getUrl()), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setVisibility(GONE);
        }

        if(suggestedContent.getImage() != null && !StringUtils.isEmpty(suggestedContent.getImage().getCaption())) {
            imageView.setContentDescription(suggestedContent.getImage().getCaption());
        }

        // Restricted content gets the title plus two spaces, with an 18dp icon drawn over the
        // second space. For example, "Abc" becomes "Abc  ", and the span covers index 4 to 5.
        if(suggestedContent.isRestrictedContent()) {
            String s = suggestedContent.getTitle();
            SpannableString ss = new SpannableString(s+"  ");
            Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_subscribe);
            // The title is only set inside this branch, so when the drawable cannot be loaded the
            // title text is not updated.
            if(d != null) {
                int imageSize = IntegerExtensionKt._toPixelFromDp(18, getContext());
                d.setBounds(0, 0, imageSize, imageSize);
                ss.setSpan(new ImageSpan(d), s.length() + 1, s.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleTextView.setText(ss);
            }
        } else {
            titleTextView.setText(suggestedContent.getTitle());
        }
        headlineTextView.setText(suggestedContent.getHeadline());
    }

    /**
     * Does nothing when no content has been set yet, or while a previous animation is still
     * running.
     */
    public void handleVisibility(Boolean visible) {
        if(suggestedContent == null || animationLock) {
            return;
        }

        // Animates only from an exact endpoint: showing from alpha 0, or hiding from alpha 1. With
        // a height of 100px, showing moves the bar up to a translationY of -98, and hiding returns
        // it to 0.
        if((visible && getAlpha() == 0.0f) || (!visible && getAlpha() == 1f)) {
            animationLock = true;
            animate().setDuration(200)
                    .translationY(visible ? -getHeight() + 2 : 0)
                    .alpha(visible ? 1f : 0f)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) { }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            animationLock = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) { }

                        @Override
                        public void onAnimationRepeat(Animator animator) { }
                    });
        }
    }

    public void initializeLayout(Context context) {
        View.inflate(context, R.layout.suggestion_bar_layout, this);
        // Views are looked up through getRootView() after inflating the layout into this bar.
        imageView = getRootView().findViewById(R.id.iv_image);
        headlineTextView = getRootView().findViewById(R.id.tv_headline);
        titleTextView = getRootView().findViewById(R.id.tv_title);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resetting alpha to 0 on attach lets the first handleVisibility(true) pass the alpha
        // check and play the show animation.
        setAlpha(0f);
    }


    public ContentLight getSuggestedContent() {
        return suggestedContent;
    }

    public void setSuggestedContent(ContentLight suggestedContent) {
        this.suggestedContent = suggestedContent;
        updateContentDisplay();
    }
}
