package com.ei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * {@link ListView} base of the framework lists; with fast scroll enabled and a
 * {@link android.widget.SectionIndexer} adapter, it shows the section index while scrolling.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
