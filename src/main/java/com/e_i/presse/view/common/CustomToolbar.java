/*
 * Toolbar that inflates its own layout with a title, a left back button and a right button, and
 * forwards clicks on them to a single listener. initializeLayout runs from the constructor, looks
 * up the child views and registers this class as their click handler. onClick then matches the
 * clicked view's id against each one to pick the listener method. The listener is held weakly, so
 * callers that register must keep it alive themselves.
 */
package com.e_i.presse.view.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;

import java.lang.ref.WeakReference;

public class CustomToolbar extends Toolbar implements View.OnClickListener {

    public interface Listener {
        void userHasClickedOnBackButton();

        void userHasClickedOnRightButton();

        void userHasClickedOnToolbar();
    }

    /**
     * Weak so the toolbar does not keep the listener alive; once the listener is collected, clicks
     * are ignored.
     */
    protected WeakReference<Listener> customToolbarListenerReference;
    protected View toolbar;
    protected TextView toolbarTitle;
    protected ImageView toolbarBackButton;
    protected ImageView toolbarRightButton;

    public CustomToolbar(Context context) {
        this(context, null);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeLayout(context);
    }

    public void initializeLayout(Context context) {
        inflate(context, R.layout.custom_toolbar, this);
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.background_alt));
        // Lookups start from getRootView, the topmost view of the hierarchy this toolbar is in,
        // and depend on the ids defined in custom_toolbar.
        this.toolbarTitle = (TextView) this.getRootView().findViewById(R.id.toolbar_title);
        this.toolbarBackButton = (ImageView) this.getRootView().findViewById(R.id.toolbar_back_button);
        this.toolbarBackButton.setOnClickListener(this);
        this.toolbarRightButton = (ImageView) this.getRootView().findViewById(R.id.toolbar_right_button);
        this.toolbarRightButton.setOnClickListener(this);
        // The container also gets a click handler, so a tap on it that no button consumes is
        // reported through userHasClickedOnToolbar.
        this.toolbar = this.getRootView().findViewById(R.id.toolbar_container);
        this.toolbar.setOnClickListener(this);
    }

    public void onClick(View view) {
        // Does nothing when no listener was set or it has been collected; otherwise the first id
        // match among back button, right button and container decides which method runs.
        if (this.customToolbarListenerReference != null && this.customToolbarListenerReference.get() != null) {

            if (view.getId() == this.toolbarBackButton.getId()) {
                this.customToolbarListenerReference.get().userHasClickedOnBackButton();
            } else if (view.getId() == this.toolbarRightButton.getId()) {
                this.customToolbarListenerReference.get().userHasClickedOnRightButton();
            } else if(view.getId() == this.toolbar.getId()){
                this.customToolbarListenerReference.get().userHasClickedOnToolbar();
            }
        }
    }

    public void setLabelText(@StringRes int stringId) {
        this.setLabelText(this.getResources().getString(stringId));
    }

    public void setLabelText(String labelTextString) {
        if (this.toolbarTitle != null) {
            this.toolbarTitle.setText(labelTextString);
        }
    }

    public void setListener(Listener listener) {
        this.customToolbarListenerReference = new WeakReference<>(listener);
    }

    public void setToolbarLeftButtonImage(Drawable drawable) {
        if (this.toolbarBackButton != null) {
            this.toolbarBackButton.setImageDrawable(drawable);
        }
    }

    /**
     * Works like the single-argument form but also tints the icon with the given color through a
     * color filter.
     */
    public void setToolbarLeftButtonImage(Drawable drawable, int tintColor) {
        if (this.toolbarBackButton != null) {
            this.toolbarBackButton.setImageDrawable(drawable);
            this.toolbarBackButton.setColorFilter(tintColor);
        }
    }

    /**
     * The description is replaced only when StringUtils reports it non-empty; otherwise any
     * earlier description stays.
     */
    public void setToolbarRightButtonImage(Drawable drawable, String contentDescription) {
        if (this.toolbarRightButton != null) {
            this.toolbarRightButton.setImageDrawable(drawable);

            if (!StringUtils.isEmpty(contentDescription)) {
                this.toolbarRightButton.setContentDescription(contentDescription);
            }
        }
    }

    /**
     * Resolves the drawable with the current theme before delegating to the Drawable overload.
     */
    public void setToolbarRightButtonImage(@DrawableRes int drawableResId, String contentDescription) {
        this.setToolbarRightButtonImage(ResourcesCompat.getDrawable(this.getResources(), drawableResId, this.getContext().getTheme()), contentDescription);
    }

    public void setToolbarRightButtonImageWithoutDescription(Drawable drawable) {
        this.setToolbarRightButtonImage(drawable, "");
    }

    public void setToolbarRightButtonVisibility(int visibility) {
        this.toolbarRightButton.setVisibility(visibility);
    }

    public void setToolbarTextColor(int color) {
        if (this.toolbarTitle != null) {
            this.toolbarTitle.setTextColor(color);
        }
    }
}
