/*
 * Shared base for block header cells: it looks up the title view through an id that subclasses
 * provide, and bind sets the title text and a color scheme chosen by block type. GALLERY and
 * MAGAZINE blocks get white text on dark grey; all other types get the reverse.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.layout.BlockType;

import java.lang.ref.WeakReference;

public abstract class BlockHeaderViewHolderBase<L extends BlockHeaderViewHolderBase.Listener> extends RecyclerView.ViewHolder {

    /**
     * Held weakly for subclasses; the Listener declared here has no methods, so subclasses narrow
     * it through L.
     */
    protected final WeakReference<L> listenerWeakReference;
    protected final TextView title;

    public BlockHeaderViewHolderBase(View itemView, L listener) {
        super(itemView);
        this.listenerWeakReference = new WeakReference<>(listener);
        // Calls the abstract getter from the constructor, so a subclass implementation runs before
        // its own fields are initialised.
        title = itemView.findViewById(getTextViewId());
    }

    public void bind(String blockTitle, BlockType type) {
        title.setText(blockTitle);

        int textColorId;
        int backgroundColorId;

        // Both colors are set on every bind, so a recycled header always reflects its current
        // block type.
        switch (type) {
            case GALLERY:
            case MAGAZINE:
                textColorId = R.color.invariant_white;
                backgroundColorId = R.color.nero_grey;
                break;
            default:
                textColorId = R.color.nero_grey;
                backgroundColorId = R.color.invariant_white;
                break;
        }

        title.setTextColor(itemView.getContext().getResources().getColor(textColorId));
        itemView.setBackgroundColor(itemView.getContext().getResources().getColor(backgroundColorId));
    }

    public abstract int getTextViewId();

    public interface Listener {
    }
}
