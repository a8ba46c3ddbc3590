/*
 * Shows an in-app promotion row with a description link, an optional connection link, a subscribe
 * button and a header image, and sends its clicks to a Listener. bind stores isEssential, which
 * later decides what the subscribe button does: essential users go to change their offer, and
 * others go to subscribe. The description click passes the holder's adapter position, so the
 * adapter can look up that row's own essential flag.
 */
package com.e_i.presse.view.kiosk.catalog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.utils.ImageLoadingUtils;

import java.lang.ref.WeakReference;

public class InAppPromotionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface Listener {
        void userHasClickedOnConnectionButton();
        void userHasClickedOnSubscribeButton();
        void userHasClickedOnDescriptionButton(int position);
        void userHasClickedOnChangeOffer();
    }


    /**
     * Set by bind and read in onClick, so it always reflects the row last bound to this holder.
     */
    private boolean isEssential;

    private final CustomTextView connectionTextView;
    private final CustomTextView subscribeButton;
    private final CustomTextView accessTextView;
    private final ImageView editionImageView;

    /**
     * Weak so the holder does not keep its listener alive; clicks are dropped once the listener is
     * gone.
     */
    private final WeakReference<Listener> listenerWeakReference;

    private InAppPromotionViewHolder(View itemView, Listener listener) {
        super(itemView);
        // The description view is needed only for its click listener, so it is kept as a local.
        CustomTextView descriptionTextView = itemView.findViewById(R.id.description_textview);
        connectionTextView = itemView.findViewById(R.id.connection_button);
        accessTextView = itemView.findViewById(R.id.access_textview);
        editionImageView = itemView.findViewById(R.id.edition_imageview);
        subscribeButton = itemView.findViewById(R.id.subscribe_button);

        listenerWeakReference = new WeakReference<>(listener);

        descriptionTextView.setOnClickListener(this);
        connectionTextView.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);

        // Builds the connection link text from two string segments with
        // _setUnderlinedTextAfterText.
        TextExtensionsKt._setUnderlinedTextAfterText(connectionTextView, itemView.getResources().getString(R.string.common_action_haveaccount_seg1), itemView.getResources().getString(R.string.common_action_haveaccount_seg2));
    }

    public void bind(boolean isEssential, boolean isConnected, String imageUrl) {

        this.isEssential = isEssential;

        // The connection link shows only for a user who is neither essential nor connected, and
        // the access text shows only for essential users. For example, isEssential false and
        // isConnected false shows the link and hides the access text.
        connectionTextView.setVisibility(isEssential || isConnected ? View.GONE : View.VISIBLE);
        accessTextView.setVisibility(isEssential ? View.VISIBLE : View.GONE);

        // The subscribe label matches the action onClick takes for the same isEssential value.
        if (isEssential) {
            subscribeButton.setText(subscribeButton.getContext().getString(R.string.kiosk_button_essentialsubscription));
        }
        else {
            subscribeButton.setText(subscribeButton.getContext().getString(R.string.account_button_subscription));
        }

        // load image
        ImageLoadingUtils.loadImageAndCropFromTop(editionImageView, 0, itemView.getContext().getResources().getDimensionPixelOffset(R.dimen.in_app_image_height)/2, imageUrl, R.drawable.ic_empty_library);
    }


    @Override
    public void onClick(View view) {
        if (view != null && listenerWeakReference != null && listenerWeakReference.get() != null) {
            // Dispatches on the clicked view's id, because this holder is the click listener for
            // all three views.
            switch (view.getId()) {
                case R.id.description_textview:
                    listenerWeakReference.get().userHasClickedOnDescriptionButton(getAdapterPosition());
                    break;
                case R.id.connection_button:
                    listenerWeakReference.get().userHasClickedOnConnectionButton();
                    break;
                case R.id.subscribe_button:
                    // Uses the flag from the last bind, so the same button leads to change offer
                    // or to subscribe.
                    if (isEssential) {
                        listenerWeakReference.get().userHasClickedOnChangeOffer();
                    }
                    else {
                        listenerWeakReference.get().userHasClickedOnSubscribeButton();
                    }

                    break;
            }
        }
    }

    public static InAppPromotionViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new InAppPromotionViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.kiosk_in_app_purchase_item_layout), listener);
    }
}
