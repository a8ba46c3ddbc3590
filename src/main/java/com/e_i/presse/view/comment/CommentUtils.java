/*
 * Supplies the DiffUtil callbacks used to compare comment rows: one for plain Comment objects and
 * one for the paged CommentDataSource items.
 */
package com.e_i.presse.view.comment;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.repository.CommentDataSource;

public class CommentUtils {

    public static final DiffUtil.ItemCallback<Comment> DIFF_CALLBACK = new DiffUtil.ItemCallback<Comment>() {
        @Override
        public boolean areContentsTheSame(@NonNull Comment oldItem, @NonNull Comment newItem) {
            // Starts false and is set only when the old avatar is non-null, so an old comment
            // without an avatar is always reported as changed and its row gets rebound.
            boolean isAvatarSame = false;
            if(oldItem.getAvatar() != null) {
                isAvatarSame = oldItem.getAvatar().equals(newItem.getAvatar());
            }
            return oldItem.getTitle().equals(newItem.getTitle())
                    && oldItem.getText().equals(newItem.getText())
                    && oldItem.getAuthor().equals(newItem.getAuthor())
                    && isAvatarSame
                    && oldItem.getDate().equals(newItem.getDate());
        }

        @Override
        public boolean areItemsTheSame(@NonNull Comment oldItem, @NonNull Comment newItem) {
            // Identity is the runtime class alone, so any two comments count as the same item, and
            // areContentsTheSame decides whether the row is redrawn.
            return oldItem.getClass().equals(newItem.getClass());
        }
    };

    public static final DiffUtil.ItemCallback<CommentDataSource.Item> DIFF_PAGEDLIST_CALLBACK = new DiffUtil.ItemCallback<CommentDataSource.Item>() {
        @Override
        public boolean areItemsTheSame(@NonNull CommentDataSource.Item oldItem, @NonNull CommentDataSource.Item newItem) {
            // As above, items of the same class are paired, and whether the pair differs is left
            // to areContentsTheSame.
            return oldItem.getClass().equals(newItem.getClass());
        }
        @Override
        public boolean areContentsTheSame(@NonNull CommentDataSource.Item oldItem, @NonNull CommentDataSource.Item newItem) {
            // Delegates the content comparison to the item's own areContentTheSame.
            return oldItem.areContentTheSame(newItem);
        }
    };

}
