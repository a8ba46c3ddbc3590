/*
 * Fills one comment row with the author, title, formatted date, HTML-rendered text and avatar from
 * a Comment. Empty text fields are hidden, and the avatar slot is left blank when there is no URL.
 * Each bind also applies the given zoom level to all four text views.
 */
package com.e_i.presse.view.comment;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.e_i.presse.view.utils.ImageLoadingUtils;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private final ImageView imageView;
    private final CustomTextView titleTextView;
    private final CustomTextView textTextView;
    private final CustomTextView dateTextView;
    private final CustomTextView authorTextView;

    private CommentViewHolder(View itemView) {
        super(itemView);
        authorTextView = itemView.findViewById(R.id.author_textview);
        titleTextView = itemView.findViewById(R.id.title_textview);
        textTextView = itemView.findViewById(R.id.text_textview);
        dateTextView = itemView.findViewById(R.id.date_textview);
        imageView = itemView.findViewById(R.id.imageview);
    }

    /**
     * Shows the view with the text when it is non-empty and sets it GONE otherwise, so the field
     * takes no space. A null view is skipped.
     */
    private void setTextAndVisibility(CustomTextView textView, String text) {
        if (textView != null) {
            if (!StringUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    public void bind(Comment comment, float zoomLevel) {
        String title = null;
        String date = null;
        String text = null;
        String author = null;
        String imageUrl = null;
        // A null comment leaves every value null, so all text views end up GONE and the image
        // INVISIBLE.
        if (comment != null) {
            author = comment.getAuthor();
            title = comment.getTitle();
            date = DateToStringUtils.getDateWithMonthDayAndHour(comment.getDate());
            text = comment.getText();
            // The URL is used only when an avatar object exists and its URL is non-empty.
            if (comment.getAvatar() != null && !StringUtils.isEmpty(comment.getAvatar().getUrl())) {
                imageUrl = comment.getAvatar().getUrl();
            }
        }
        setTextAndVisibility(authorTextView, author);
        setTextAndVisibility(titleTextView, title);
        setTextAndVisibility(dateTextView, date);
        if (!StringUtils.isEmpty(text)) {
            Spanned spanned = null;
            // From API 24, the two-argument fromHtml is used with compact mode, which separates
            // block elements with single line breaks. Older devices use the one-argument form.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT);
            }else{
                spanned = Html.fromHtml(text);
            }
            textTextView.setText(spanned);
            textTextView.setVisibility(View.VISIBLE);
        } else {
            textTextView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoadingUtils.loadImageFromUrl(imageView, imageUrl, ImageView.ScaleType.CENTER);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, so the image keeps its layout space, unlike the hidden text
            // fields.
            imageView.setVisibility(View.INVISIBLE);
        }
        // Applied on every bind, hidden views included, so a recycled holder always takes the
        // current zoom.
        authorTextView.setTextSizeWithZoom(zoomLevel);
        titleTextView.setTextSizeWithZoom(zoomLevel);
        textTextView.setTextSizeWithZoom(zoomLevel);
        dateTextView.setTextSizeWithZoom(zoomLevel);
    }

    public static CommentViewHolder newInstance(ViewGroup parent) {
        return new CommentViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.comment_item_layout));
    }

}
