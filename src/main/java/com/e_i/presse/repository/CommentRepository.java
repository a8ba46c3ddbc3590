/*
 * Turns comment requests into web-service calls: fetching one page of comments for a content key,
 * and sending a comment with a name and text under a code. Each method hands a new web-service
 * object to startWebService and returns the resource LiveData it gives back.
 */
package com.e_i.presse.repository;

import androidx.lifecycle.LiveData;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.businessmodel.editorial.CommentList;
import com.e_i.presse.core.repository.RepositoryBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.webservice.editorial.commentlist.CommentListWebservice;
import com.e_i.presse.webservice.editorial.gsoc.SendCommentWebservice;

public class CommentRepository extends RepositoryBase {

    public CommentRepository(AppExecutors appExecutors) {
        super(appExecutors);
    }

    public LiveData<ResourceBase<CommentList>> getCommentsForContent(String contentKey, int page, int pageSize)
    {
        return startWebService(new CommentListWebservice(contentKey, page, pageSize));
    }

    public LiveData<ResourceBase<String>> sendCommentForContent(String gsocCode, String name, String text)
    {
        return startWebService(new SendCommentWebservice(gsocCode, name, text));
    }
}
