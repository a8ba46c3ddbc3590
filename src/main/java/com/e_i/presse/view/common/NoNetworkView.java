package com.e_i.presse.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.e_i.presse.R;

import java.lang.ref.WeakReference;

/**
 * Full-size view telling the user that the network is unavailable, with a button to try again.
 */
public class NoNetworkView extends FrameLayout {

    public interface Listener {
        void userHasClickedOnRefresh();
    }

    private WeakReference<Listener> listenerWeakReference;

    public NoNetworkView(Context context) {
        this(context, null);
    }

    public NoNetworkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoNetworkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView messageTextView = new TextView(context);
        messageTextView.setGravity(Gravity.CENTER);
        messageTextView.setText(R.string.common_error_connection);
        container.addView(messageTextView);

        Button refreshButton = new Button(context);
        refreshButton.setText(R.string.common_action_refresh);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Listener listener = listenerWeakReference != null ? listenerWeakReference.get() : null;
                if (listener != null) {
                    listener.userHasClickedOnRefresh();
                }
            }
        });
        container.addView(refreshButton);

        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setListener(Listener listener) {
        listenerWeakReference = new WeakReference<>(listener);
    }
}
