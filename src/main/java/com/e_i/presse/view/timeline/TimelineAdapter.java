/*
 * Renders the timeline list as two kinds of rows: article rows showing a time and a title that may
 * carry a headline prefix, and separator rows showing a day label. ListAdapter diffs the list with
 * ContentUtils.DIFF_CALLBACK. getItemViewType picks the row kind, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills it. Clicks on article rows are passed by adapter
 * position to a TimelineAdapterListener that is held through a weak reference.
 */
package com.e_i.presse.view.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.extensions.DateExtensionKt;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.helpers.contenthistory.HistoryState;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.utils.ContentUtils;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.ei.EIApplication;

import java.lang.ref.WeakReference;
import java.util.Date;

class TimelineAdapter extends ListAdapter<ItemBase, RecyclerView.ViewHolder> {

    private static final int CONTENT_TYPE = 0;
    private static final int SEPARATOR_TYPE = 1;

    /**
     * Held weakly so the adapter does not keep the listener alive; each click re-reads it, and the
     * click is dropped once the listener has been collected.
     */
    private final WeakReference<TimelineAdapterListener> listenerReference;

    public TimelineAdapter(final TimelineAdapterListener listener) {
        super(ContentUtils.DIFF_CALLBACK);
        listenerReference = new WeakReference<>(listener);

    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final ItemBase currentItem = getItem(position);

        // Both the item type and the holder type are checked, so an item whose type does not match
        // the holder it was given is left unbound rather than cast.
        if(currentItem instanceof ContentItem && holder instanceof  TimelineCellViewHolder)
        {
            // The navigation history helper supplies the history state, which decides whether the
            // title is drawn in the read colour.
            ContentLight cl = ((ContentItem) currentItem).content;
            ((TimelineCellViewHolder)holder).bind(cl, BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(cl));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listenerReference.get() != null)
                    {
                        // The position is read at click time rather than captured during binding,
                        // so it follows moves made after binding; it can be
                        // RecyclerView.NO_POSITION.
                        listenerReference.get().userHasClickedOnItem(holder.getAdapterPosition());
                    }
                }
            });
        } else if(currentItem instanceof TimelineHeader && holder instanceof SeparatorTimelineCellViewHolder)
        {
            ((SeparatorTimelineCellViewHolder)holder).bind(((TimelineHeader)currentItem).getDate());

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case SEPARATOR_TYPE:
                return SeparatorTimelineCellViewHolder.newInstance(parent);
            case CONTENT_TYPE:
            // Unknown view types fall back to an article row.
            default:
                return TimelineCellViewHolder.newInstance(parent);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every item that is not a ContentItem, including TimelineHeader, is shown as a separator
        // row.
        return getItem(position) instanceof ContentItem ? CONTENT_TYPE : SEPARATOR_TYPE;
    }

    public static class TimelineCellViewHolder extends RecyclerView.ViewHolder {

        private TextView timeTextView;
        private TextView titleTextView;


        public TimelineCellViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.time_textview);
            titleTextView = itemView.findViewById(R.id.title_textview);
        }

        public void bind(ContentLight content, HistoryState contentHistoryState)
        {
            // When content is null the views are left as they were, so a recycled row keeps its
            // previous text.
            if (content != null) {
                // Prefers the publication date and falls back to the content date; if both are
                // null, the time is left blank.
                Date d = content.getPublicationDate() != null ? content.getPublicationDate() : content.getDate();

                timeTextView.setText(d != null ? DateToStringUtils.getTimeString(d) : "");
                StringBuilder headlineBuilder = new StringBuilder();
                // With a non-empty headline, the title is prefixed by the headline upper-cased in
                // the application locale plus " - ". For example, headline "sport" and title
                // "Final" give "SPORT - Final".
                headlineBuilder.append(!StringUtils.isEmpty(content.getHeadline()) ? content.getHeadline().toUpperCase(EIApplication.getLocale()) + " - " : "");
                headlineBuilder.append(content.getTitle());

                // Restricted content gets the subscribe drawable placed before the text through
                // the shared text extension.
                if (content.isRestrictedContent()) {
                    TextExtensionsKt._setImageBeforeText(titleTextView, R.drawable.ic_subscribe, headlineBuilder.toString(), true);
                } else {
                    titleTextView.setText(headlineBuilder.toString());
                }

                // Items whose history state is READ are dimmed to the medium text colour; any
                // other state, including null, uses the normal text colour.
                int contentTextColor = contentHistoryState == HistoryState.READ ? R.color.text_medium : R.color.text;

                titleTextView.setTextColor(ContextCompat.getColor(titleTextView.getContext(), contentTextColor));


            }
        }

        public static TimelineCellViewHolder newInstance(ViewGroup parent) {
            return new TimelineCellViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.timeline_item_layout, parent, false));
        }
    }

    public static class SeparatorTimelineCellViewHolder extends RecyclerView.ViewHolder {

        private TextView dateTextView;


        public SeparatorTimelineCellViewHolder(View itemView) {
            super(itemView);
            dateTextView = itemView.findViewById(R.id.date_textview);
        }

        public void bind (Date date)
        {
            String dateTxt = "";
            if(date != null)
            {
                // Compares against now minus one and two days, so the label depends on the device
                // clock at bind time; older days show the formatted date, and a null date clears
                // the label.
                if(DateExtensionKt._isSameDay(date, DateExtensionKt._addDays(new Date(),-1)))
                    dateTxt = itemView.getContext().getString(R.string.common_label_yesterday);
                else if(DateExtensionKt._isSameDay(date, DateExtensionKt._addDays(new Date(),-2)))
                    dateTxt = itemView.getContext().getString(R.string.common_label_day_before_yesterday);
                else
                    dateTxt = DateToStringUtils.getDateString(date);

            }

            dateTextView.setText(dateTxt);
        }



        public static SeparatorTimelineCellViewHolder newInstance(ViewGroup parent) {
            return new SeparatorTimelineCellViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.timeline_separator_item_layout, parent, false));
        }
    }
}
