/*
 * Shows the footer row of a paged list, which is a spinner while loading, an error text with a
 * retry button on network error, or nothing at all, and reports retry clicks to a listener.
 */
package com.e_i.presse.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;

import java.lang.ref.WeakReference;

public class LoaderViewHolder extends RecyclerView.ViewHolder {

    public enum Mode {
        GONE,
        LOADING,
        NETWORK_ERROR
    }

    private final View loadingView;
    private final View textView;
    private final View imageView;

    /**
     * Held weakly so the row does not keep its listener alive; once the listener is collected,
     * retry clicks are ignored.
     */
    private final WeakReference<LoaderViewHolderListener> listenerReference;

    private LoaderViewHolder(View itemView, @NonNull LoaderViewHolderListener listener) {
        super(itemView);
        listenerReference = new WeakReference<>(listener);
        loadingView = itemView.findViewById(R.id.loading_progressbar);
        textView = itemView.findViewById(R.id.text_textview);
        imageView = itemView.findViewById(R.id.button_imageview);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnRefresh();
                }
            }
        });
    }

    public void bind(@NonNull Mode mode) {
        // GONE hides all three views, LOADING shows only the spinner, and NETWORK_ERROR shows the
        // text and the button.
        loadingView.setVisibility(mode == Mode.LOADING ? View.VISIBLE : View.GONE);
        textView.setVisibility(mode == Mode.NETWORK_ERROR ? View.VISIBLE : View.GONE);
        imageView.setVisibility(mode == Mode.NETWORK_ERROR ? View.VISIBLE : View.GONE);
    }

    public interface LoaderViewHolderListener {
        void userHasClickedOnRefresh();
    }

    public static LoaderViewHolder newInstance(@NonNull ViewGroup viewGroup, @NonNull LoaderViewHolderListener listener) {
        // Inflates loader_layout into the given parent through ViewUtils.
        return new LoaderViewHolder(ViewUtils.INSTANCE.inflateView(viewGroup, R.layout.loader_layout), listener);
    }

}
