/*
 * An abstract table-cell view that inflates a layout resource into itself and then keeps
 * references to the layout's standard child views, found by fixed IDs. Subclasses bind one data
 * object into those views through fillWithObject. With the resource constructor, setContentView
 * runs during construction. With the plain constructor nothing is inflated, so every view getter
 * returns null until setContentView or the matching setter has been called. The LinearLayout
 * containers, the disclosure drawable and both divider drawables are never filled by
 * setContentView; they hold only what their setters store.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ei.R;

/**
 * <p/>View each custom TableCells should extend </p>
 */
public abstract class EITableCellView extends RelativeLayout {
    /**
     * The five LinearLayout container fields are not looked up by setContentView, so they stay
     * null unless a caller sets them.
     */
    private LinearLayout mainLL;
    private LinearLayout topLL;
    private LinearLayout bottomLL;
    private LinearLayout holderLL;
    private LinearLayout centerLL;
    private TextView bottomLeftTV;
    private TextView bottomRightTV;
    private ImageButton leftIB;
    private TextView centerLeftTV;
    private TextView centerRightTV;
    private ImageButton rightIB;
    private ImageView leftIV;
    /**
     * Typed as CompoundButton rather than CheckBox, so setContentView accepts any CompoundButton a
     * layout places under main_CB.
     */
    private CompoundButton checkBox;
    private EiWebView webviewWV;
    private TextView topLeftTV;
    private TextView topRightTV;
    private ImageView rightIV;
    private SeekBar seekBar;
    /**
     * Holds whatever object the last setCurrentObject call stored; nothing in this class sets it
     * from fillWithObject.
     */
    private Object currentObject;
    private Drawable disclosureDrawable;
    /**
     * The current and previous divider drawables start as null and are only stored and returned
     * here.
     */
    private Drawable dividerDrawable = null;
    private Drawable previousDividerDrawable = null;

    /**
     * Inflates nothing: child view fields stay null until setContentView runs or setters assign
     * them.
     */
    public EITableCellView(Context context) {
        super(context);
    }

    /**
     * Passes the layout resource straight to setContentView, so the returned cell already has its
     * standard child references resolved.
     */
    public EITableCellView(Context context, int resource) {
        super(context);
        setContentView(resource);
    }

    public LinearLayout getBottomLL() {
        return bottomLL;
    }

    public TextView getBottomLeftTV() {
        return bottomLeftTV;
    }

    public TextView getBottomRightTV() {
        return bottomRightTV;
    }

    public LinearLayout getCenterLL() {
        return centerLL;
    }

    public TextView getCenterLeftTV() {
        return centerLeftTV;
    }

    public TextView getCenterRightTV() {
        return centerRightTV;
    }

    public CompoundButton getCheckBox() {
        return checkBox;
    }

    public Object getCurrentObject() {
        return currentObject;
    }

    public Drawable getDisclosureDrawable() {
        return disclosureDrawable;
    }

    public LinearLayout getHolderLL() {
        return holderLL;
    }

    public ImageButton getLeftIB() {
        return leftIB;
    }

    public ImageView getLeftIV() {
        return leftIV;
    }

    public Drawable getListDividerDrawable() {
        return dividerDrawable;
    }

    public LinearLayout getMainLL() {
        return mainLL;
    }

    public Drawable getPreviousListDividerDrawable() {
        return previousDividerDrawable;
    }

    public ImageButton getRightIB() {
        return rightIB;
    }

    public ImageView getRightIV() {
        return rightIV;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public LinearLayout getTopLL() {
        return topLL;
    }

    public TextView getTopLeftTV() {
        return topLeftTV;
    }

    public TextView getTopRightTV() {
        return topRightTV;
    }

    public EiWebView getWebView() {
        return webviewWV;
    }

    public void setBottomLL(LinearLayout bottomLL) {
        this.bottomLL = bottomLL;
    }

    public void setBottomLeftTV(TextView bottomLeftTV) {
        this.bottomLeftTV = bottomLeftTV;
    }

    public void setBottomRightTV(TextView bottomRightTV) {
        this.bottomRightTV = bottomRightTV;
    }

    public void setCenterLL(LinearLayout centerLL) {
        this.centerLL = centerLL;
    }

    public void setCenterLeftTV(TextView centerLeftTV) {
        this.centerLeftTV = centerLeftTV;
    }

    public void setCenterRightTV(TextView centerRightTV) {
        this.centerRightTV = centerRightTV;
    }

    /**
     * Accepts only a CheckBox, although the field and getCheckBox use the wider CompoundButton
     * type.
     */
    public void setCheckBox(CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public void setCurrentObject(Object currentObject) {
        this.currentObject = currentObject;
    }

    public void setDisclosureDrawable(Drawable disclosureDrawable) {
        this.disclosureDrawable = disclosureDrawable;
    }

    public void setHolderLL(LinearLayout holderLL) {
        this.holderLL = holderLL;
    }

    public void setLeftIB(ImageButton leftIB) {
        this.leftIB = leftIB;
    }

    public void setLeftIV(ImageView leftIV) {
        this.leftIV = leftIV;
    }

    public void setListDividerDrawable(Drawable dividerDrawable) {
        this.dividerDrawable = dividerDrawable;
    }

    public void setMainLL(LinearLayout mainLL) {
        this.mainLL = mainLL;
    }

    public void setPreviousListDividerDrawable(Drawable previousDividerDrawable) {
        this.previousDividerDrawable = previousDividerDrawable;
    }

    public void setRightIB(ImageButton rightIB) {
        this.rightIB = rightIB;
    }

    public void setRightIV(ImageView rightIV) {
        this.rightIV = rightIV;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setTopLL(LinearLayout topLL) {
        this.topLL = topLL;
    }

    public void setTopLeftTV(TextView topLeftTV) {
        this.topLeftTV = topLeftTV;
    }

    public void setTopRightTV(TextView topRightTV) {
        this.topRightTV = topRightTV;
    }

    public void setWebView(EiWebView webviewWV) {
        this.webviewWV = webviewWV;
    }

    /**
     * Each subclass decides how the object's data maps onto the child views.
     */
    public abstract void fillWithObject(Object object);

    /**
     * Inflates the given layout as children of this cell, then resolves the standard child views
     * by fixed IDs.
     */
    public void setContentView(int resID) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated views directly under this RelativeLayout,
        // which lets the findViewById calls below find them.
        inflater.inflate(resID, this);
        // Any ID missing from the layout leaves its field null. A view whose class does not match
        // the cast throws ClassCastException, for example a plain TextView under main_IB_left.
        bottomLeftTV = (TextView) findViewById(R.id.bottom_TV_left);
        bottomRightTV = (TextView) findViewById(R.id.bottom_TV_right);
        leftIB = (ImageButton) findViewById(R.id.main_IB_left);
        centerLeftTV = (TextView) findViewById(R.id.center_TV_left);
        centerRightTV = (TextView) findViewById(R.id.center_TV_right);
        rightIB = (ImageButton) findViewById(R.id.main_IB_right);
        leftIV = (ImageView) findViewById(R.id.main_IV_left);
        checkBox = (CompoundButton) findViewById(R.id.main_CB);
        webviewWV = (EiWebView) findViewById(R.id.holder_WV);
        topLeftTV = (TextView) findViewById(R.id.top_TV_left);
        topRightTV = (TextView) findViewById(R.id.top_TV_right);
        rightIV = (ImageView) findViewById(R.id.main_IV_right);
        seekBar = (SeekBar) findViewById(R.id.main_SB);
    }
}
