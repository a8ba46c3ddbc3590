/*
 * Binds an election configuration into a banner cell, showing its widget title and a subscribe
 * button. The subscribe click records an analytics event carrying the configuration key, with the
 * BANNER origin and an empty second argument, and then notifies a weakly held Listener.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ElectionConfiguration;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.helpers.analytics.ElectionOrigin;
import com.e_i.presse.view.common.CustomTextView;

import java.lang.ref.WeakReference;

public class BannerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set by bind and read by the click handler, so bind must run before a click can be handled.
     */
    private ElectionConfiguration electionConfiguration;

    private CustomTextView titleTextView;

    /**
     * A weak reference keeps the holder from keeping the listener alive; once it is cleared,
     * clicks do nothing, not even analytics.
     */
    private WeakReference<Listener> listenerWeakReference;

    private BannerViewHolder(View itemView, final Listener listener) {
        super(itemView);
        this.titleTextView = itemView.findViewById(R.id.banner_title_textview);
        this.listenerWeakReference = new WeakReference<>(listener);
        CustomTextView subscribeButton = itemView.findViewById(R.id.subscribe_button);
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerWeakReference.get() != null) {
                    AnalyticsHelper.tagClickOnElectionSettings(ElectionOrigin.BANNER, "", electionConfiguration.getKey());
                    listenerWeakReference.get().userHasClickedOnSubscribeButton();
                }
            }
        });
    }

    public void bind(ElectionConfiguration electionConfiguration) {
        this.electionConfiguration = electionConfiguration;
        // An empty title leaves the text view showing whatever it showed before.
        if (!StringUtils.isEmpty(electionConfiguration.getWidgetTitle())) {
            titleTextView.setText(electionConfiguration.getWidgetTitle());
        }
    }

    /**
     * Returns the general ViewHolder type, so callers that need bind must cast.
     */
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        View view = ViewUtils.INSTANCE.inflateView(parent, R.layout.banner_election_layout);
        return new BannerViewHolder(view, listener);
    }

    public interface Listener {
        void userHasClickedOnSubscribeButton();
    }
}
