/*
 * Adapts paged comment results from CommentRepository into list items for PageKeyedDataSourceBase,
 * putting a header item in front of the initial page. Factory builds a fresh data source with the
 * same content key, repository and executors each time the base class asks for one. Items compare
 * content so that comments with equal fields count as unchanged, while header items never do.
 */
package com.e_i.presse.repository;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.editorial.Comment;
import com.e_i.presse.businessmodel.editorial.CommentList;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;

import java.util.ArrayList;
import java.util.List;

public class CommentDataSource extends PageKeyedDataSourceBase<CommentDataSource.Item, CommentList> {


    private final String contentKey;
    private final CommentRepository repository;


    public CommentDataSource(String contentKey, boolean isUserAuthenticated, CommentRepository repository, AppExecutors appExecutors) {
        super(isUserAuthenticated, appExecutors);

        this.contentKey = contentKey;
        this.repository = repository;
    }

    @Override
    public List<Item> convertSpecificData(@NonNull CommentList data, boolean isInitial) {

        List<Item> resultList = new ArrayList<>();

        if(isInitial){
            resultList.add(new HeaderItem());
        }

        for (Comment comment : data) {
            resultList.add(new CommentItem(comment));
        }

        return resultList;
    }

    /**
     * No maximum page is given.
     */
    @Override
    public Integer getMaxPage() {
        return null;
    }

    @Override
    public LiveData<ResourceBase<CommentList>> getPage( int page, int pageSize) {
        return repository.getCommentsForContent(contentKey, page, pageSize);
    }


    public static class Factory extends PageKeyedDataSourceBase.Factory<Item, CommentList> {


        private final String contentKey;
        private final CommentRepository repository;
        private final AppExecutors appExecutors;


        public Factory(String contentKey, boolean isUserAuthenticated, CommentRepository repository, AppExecutors appExecutors) {
            super(isUserAuthenticated, appExecutors);
            this.contentKey = contentKey;
            this.repository = repository;
            this.appExecutors = appExecutors;
        }

        @Override
        public PageKeyedDataSourceBase<Item, CommentList> createDataSource() {
            // isUserAuthenticated comes from the base factory, set through the super constructor.
            return new CommentDataSource(contentKey, isUserAuthenticated, repository, appExecutors);
        }
    }


    public static class Item {

        /**
         * Base items never match in content, so any comparison involving a HeaderItem reports a
         * change.
         */
        public boolean areContentTheSame(Item newItem) {
            return false;
        }
    }


    public static class HeaderItem extends Item {

    }


    public static class CommentItem extends Item {

        public final Comment comment;

        public CommentItem(Comment comment) {
            this.comment = comment;
        }

        @Override
        public boolean areContentTheSame(Item newItem) {

            if (newItem instanceof CommentItem) {

                CommentItem newComment = (CommentItem) newItem;

                // Avatars match when equal by equals or when both are null (the == test); a null
                // avatar against a non-null one does not match.
                boolean sameAvatar = (this.comment.getAvatar() != null && this.comment.getAvatar().equals(newComment.comment.getAvatar())) ||
                        this.comment.getAvatar() == newComment.comment.getAvatar();
                // Title, avatar, text, author and date must all match for the item to count as
                // unchanged.
                return this.comment.getTitle().equals(newComment.comment.getTitle()) &&
                        sameAvatar &&
                        this.comment.getText().equals(newComment.comment.getText()) &&
                        this.comment.getAuthor().equals(newComment.comment.getAuthor()) &&
                        this.comment.getDate().equals(newComment.comment.getDate());


            } else {
                // A CommentItem compared with a non-comment item falls back to the base rule and
                // reports false.
                return super.areContentTheSame(newItem);
            }
        }
    }

}
