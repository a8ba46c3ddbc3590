/*
 * Shows a city's keyword entries in a RecyclerView. Lists come in through submitList and are
 * diffed with a static callback. A tap on a row is reported to a listener by the row's current
 * adapter position.
 */
package com.e_i.presse.view.citylist.keywordlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Keyword;

import java.lang.ref.WeakReference;
import java.util.List;

public class CityKeywordAdapter extends ListAdapter<KeywordWithSection, CityKeywordViewHolder> {

    /**
     * Items match only when equals holds, and KeywordWithSection does not override it, so only the
     * same instance matches. Contents are compared by keyword name alone, so a change to the
     * section flag does not count as a content change.
     */
    private final static DiffUtil.ItemCallback<KeywordWithSection> DIFF_CALLBACK = new DiffUtil.ItemCallback<KeywordWithSection>() {
        @Override
        public boolean areItemsTheSame(@NonNull KeywordWithSection oldItem, @NonNull KeywordWithSection newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull KeywordWithSection oldItem, @NonNull KeywordWithSection newItem) {
            return oldItem.getKeyword().getName().equals(newItem.getKeyword().getName());
        }
    };

    public List<Keyword> keywordList;
    /**
     * Held weakly so the adapter does not keep its listener alive; once the listener is collected,
     * taps are ignored.
     */
    private final WeakReference<CityKeywordAdapterListener> listenerReference;

    public CityKeywordAdapter(CityKeywordAdapterListener listener) {
        super(DIFF_CALLBACK);
        listenerReference= new WeakReference<>(listener);
    }

    @Override
    public void onBindViewHolder(final CityKeywordViewHolder holder, int position) {
        holder.OnBindViewHolder(getItem(position));

        // The position is read when the tap happens, not when the row is bound, so it follows
        // moves made since binding. It can be -1 when the row is leaving; the fragment
        // range-checks it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickOnElement(holder.getAdapterPosition());
                }
            }
        });

    }

    @Override
    public CityKeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.city_keyword_list_item, parent, false);
        return new CityKeywordViewHolder(view);
    }
}
