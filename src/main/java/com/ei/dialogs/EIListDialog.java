/*
 * Shows RecyclerItem rows under an optional title and message, and hands the tapped row to an
 * EIListDialogListener. newInstance stores the items and the listener. onCreateView fills an
 * EIRecyclerViewAdapter that takes this dialog as its listener. The overridden callbacks forward
 * cell creation and clicks to EIListDialogListener, and a click closes the dialog.
 */
package com.ei.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.adapters.EIRecyclerViewAdapter;
import com.ei.adapters.items.RecyclerItem;
import com.ei.controls.fragments.templates.listener.EIRecyclerAdapterListener;
import com.ei.dialogs.listener.EIListDialogListener;
import com.ei.views.recycler.EIRecyclerCellView;
import com.ei.views.recycler.EIRecyclerViewHolder;

import java.util.ArrayList;

public class EIListDialog extends EIDialog implements EIRecyclerAdapterListener {

    /**
     * Held only in memory: EIDialog.onSaveInstanceState does not store it.
     */
    private ArrayList<RecyclerItem> listItems;

    public static EIListDialog newInstance(final CharSequence title, final CharSequence message, final ArrayList<RecyclerItem> listItems, final int layoutId, final EIListDialogListener listener) {
        final EIListDialog dialog = new EIListDialog();

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setLayoutId(layoutId);
        dialog.setDialogListener(listener);
        dialog.setListItems(listItems);

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }

        final ViewGroup dialogView = (ViewGroup) inflater.inflate(layoutId, container);

        if (title != null) {
            final TextView t = dialogView.findViewById(R.id.title);
            t.setText(title);
        }

        if (message != null) {
            final TextView t = dialogView.findViewById(R.id.message);
            t.setText(message);
        } else {
            // A null message hides the message view with GONE, so it takes no layout space.
            dialogView.findViewById(R.id.message).setVisibility(View.GONE);
        }

        final RecyclerView listView = dialogView.findViewById(getRecyclerViewId());
        listView.setLayoutManager(new LinearLayoutManager(EIApplication.getResourcesContext()));

        final EIRecyclerViewAdapter adapter = new EIRecyclerViewAdapter(this);
        listView.setAdapter(adapter);
        adapter.replaceItems(getListItems(), true);

        addDummyView(dialogView.findViewById(R.id.dialog_root));

        return dialogView;
    }

    @Override
    public void onItemClickInternal(final Object tag, final EIRecyclerViewHolder holder, final RecyclerItem item) {
        final EIListDialogListener listener = getListDialogListener();

        listener.onItemClick(tag, holder, item, this);
        dismissAllowingStateLoss();
    }

    /**
     * The dialog listener must be an EIListDialogListener: another type throws ClassCastException
     * here, and a null one fails when its methods are called.
     */
    private EIListDialogListener getListDialogListener() {
        return (EIListDialogListener) getDialogListener();
    }

    /**
     * Each view type maps to a cell view that the listener supplies.
     */
    public EIRecyclerCellView getCellView(final int viewType) {
        final EIListDialogListener listener = getListDialogListener();

        return listener.getCellView(viewType);
    }

    @Override
    public EIRecyclerCellView getCellViewInternal(int viewType) {
        return getCellView(viewType);
    }


    public ArrayList<RecyclerItem> getListItems() {
        return listItems;
    }

    /**
     * Override when a layout uses another id for the list.
     */
    @IdRes
    public int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    public void setListItems(final ArrayList<RecyclerItem> listItems) {
        this.listItems = listItems;
    }
}
