/*
 * Header row of the comment list that shows one of three states: a comments-closed notice, a title
 * and message form, or a prompt to connect. bind picks the state and can clear the fields. Taps on
 * the comment or connection button reach a Listener held through a weak reference. A comment tap
 * is forwarded only when the message field is non-empty.
 */
package com.e_i.presse.view.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;

import java.lang.ref.WeakReference;

public class CommentHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface Listener {
        void userHasClickedOnCommentButton(String title, String message);
        void userHasClickedOnConnectionButton();
    }

    /**
     * Held weakly so the holder does not keep the listener alive. Once the listener is collected,
     * onClick ignores taps.
     */
    private WeakReference<Listener> listenerWeakReference;
    private View closedView;
    private View commentWriteView;
    private View connectionView;
    private EditText titleEditText;
    private EditText messageEditText;

    private CommentHeaderViewHolder(View itemView, Listener listener) {
        super(itemView);
        this.listenerWeakReference = new WeakReference<>(listener);
        this.titleEditText = (EditText) itemView.findViewById(R.id.comment_title_edittext);
        this.messageEditText = (EditText) itemView.findViewById(R.id.comment_message_edittext);
        TextView commentButton = (TextView) itemView.findViewById(R.id.comment_button);
        TextView connectionButton = (TextView) itemView.findViewById(R.id.connection_button);
        this.commentWriteView = itemView.findViewById(R.id.comment_group);
        this.connectionView = itemView.findViewById(R.id.connection_group);
        this.closedView = itemView.findViewById(R.id.closed_textview);
        commentButton.setOnClickListener(this);
        connectionButton.setOnClickListener(this);
    }

    /**
     * With commentsAllowed false, only the closed notice shows, whatever isUserConnected is. With
     * both flags true, only the form shows. With commentsAllowed true and isUserConnected false,
     * only the connection prompt shows.
     */
    public void bind(boolean isUserConnected, boolean commentsAllowed, boolean cleanTextFields) {
        closedView.setVisibility(commentsAllowed ? View.GONE : View.VISIBLE);
        commentWriteView.setVisibility(commentsAllowed && isUserConnected ? View.VISIBLE : View.GONE);
        connectionView.setVisibility(commentsAllowed && !isUserConnected ? View.VISIBLE : View.GONE);
        if (cleanTextFields) {
            titleEditText.getText().clear();
            messageEditText.getText().clear();
        }
    }

    @Override
    public void onClick(View view) {
        if (listenerWeakReference.get() != null) {
            if (view.getId() == R.id.comment_button) {
                String title = titleEditText.getText().toString();
                String message = messageEditText.getText().toString();
                // Only the message is required, and the title is passed as typed, even when empty.
                // If StringUtils.isEmpty reports the message empty, an error is set on the field
                // and the listener is not called.
                if (!StringUtils.isEmpty(message)) {
                    // Clears any error left from an earlier empty submit before forwarding.
                    messageEditText.setError(null);
                    listenerWeakReference.get().userHasClickedOnCommentButton(title, message);
                } else {
                    messageEditText.setError(itemView.getContext().getString(R.string.content_label_commenttext));
                }
            } else if (view.getId() == R.id.connection_button) {
                listenerWeakReference.get().userHasClickedOnConnectionButton();
            }
        }
    }

    public static CommentHeaderViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new CommentHeaderViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.comment_header_item_layout), listener);
    }

}
