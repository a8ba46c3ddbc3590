package com.ei.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Cell wrapping an {@link EITableCellView} with a disclosure icon on its right, telling the row can be selected.
 * With alignRight the icon keeps its room but is not shown, so that the content of the cell lines up with
 * the cells showing the icon.
 */
public class EIDisclosureTableCellView extends EITableCellView {

    private final EITableCellView eiTableCellView;
    private final ImageView disclosureIV;

    public EIDisclosureTableCellView(Context context, EITableCellView eiTableCellView, Drawable disclosureDrawable) {
        this(context, eiTableCellView, disclosureDrawable, false);
    }

    public EIDisclosureTableCellView(Context context, EITableCellView eiTableCellView, Drawable disclosureDrawable, boolean alignRight) {
        super(context);
        this.eiTableCellView = eiTableCellView;

        disclosureIV = new ImageView(context);
        disclosureIV.setId(View.generateViewId());
        disclosureIV.setImageDrawable(disclosureDrawable);
        disclosureIV.setVisibility(alignRight ? View.INVISIBLE : View.VISIBLE);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(disclosureIV, iconParams);

        RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cellParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cellParams.addRule(RelativeLayout.LEFT_OF, disclosureIV.getId());
        cellParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(eiTableCellView, cellParams);

        setListDividerDrawable(eiTableCellView.getListDividerDrawable());
        setPreviousListDividerDrawable(eiTableCellView.getPreviousListDividerDrawable());
    }

    /**
     * @return the wrapped cell, the one to fill
     */
    public EITableCellView getEiTableCellView() {
        return eiTableCellView;
    }

    @Override
    public void fillWithObject(Object object) {
        eiTableCellView.fillWithObject(object);
    }

    @Override
    public Object getCurrentObject() {
        return eiTableCellView.getCurrentObject();
    }

    @Override
    public void setCurrentObject(Object currentObject) {
        eiTableCellView.setCurrentObject(currentObject);
    }
}
