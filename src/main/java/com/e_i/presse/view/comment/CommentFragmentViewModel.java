/*
 * Holds the comment screen's state for one content item. It exposes the content, a paged list of
 * comments, initial and further page-load states, and the outcome of sending a comment, each as a
 * LiveData the fragment observes. Each current-user emission drives the content stream: the first
 * publishes the given content as a success, and later ones refetch it through ContentRepository.
 * Comment pages come from a CommentDataSource.Factory through LivePagedListBuilder. Both
 * load-state streams are switch-mapped onto whichever data source the factory currently holds.
 * Those sources are detached in onCleared.
 */
package com.e_i.presse.view.comment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.e_i.presse.AppExecutors;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.SessionData;
import com.e_i.presse.businessmodel.User;
import com.e_i.presse.businessmodel.editorial.CommentList;
import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.core.repository.PageKeyedDataSourceBase;
import com.e_i.presse.core.repository.ResourceBase;
import com.e_i.presse.core.repository.ResourceSuccess;
import com.e_i.presse.core.view.Event;
import com.e_i.presse.repository.CommentDataSource;
import com.e_i.presse.repository.CommentRepository;
import com.e_i.presse.repository.UserRepository;
import com.e_i.presse.repository.content.ContentRepository;

class CommentFragmentViewModel extends ViewModel {

    /**
     * Serves as both the initial load size hint and the page size, so the first load asks for 10
     * comments, the same as each later page.
     */
    private static final int COMMENTS_PER_PAGE = 10;

    private final CommentRepository commentRepository;
    private final ContentRepository contentRepository;

    private final MediatorLiveData<ResourceBase<ContentBase>> contentLiveData;
    private final MediatorLiveData<PagedList<CommentDataSource.Item>> commentsLiveData;
    private final MediatorLiveData<Event<ResourceBase>> initialLoadStateLiveData;
    private final MediatorLiveData<Event<ResourceBase>> furtherLoadStateLiveData;
    private final MediatorLiveData<Event<ResourceBase<String>>> commentSentState;

    /**
     * These four stay null when the constructor gets a null content, which is why onCleared checks
     * each one before removing it.
     */
    private CommentDataSource.Factory dataSourceFactory;
    private LiveData<PagedList<CommentDataSource.Item>> pagedListLiveData;
    private LiveData<ResourceBase> initialLoadState;
    private LiveData<ResourceBase> furtherLoadState;

    /**
     * Last value from the user repository; null until its first emission.
     */
    private User currentUser;
    /**
     * Replaced by the refetched object once updateContent gets a final successful resource, so
     * sendComment and later refetches use the newest copy.
     */
    private ContentBase content;

    public CommentFragmentViewModel(@NonNull CommentRepository commentRepository,
                                    @NonNull UserRepository userRepository,
                                    @NonNull ContentRepository contentRepository,
                                    @NonNull final AppExecutors appExecutors,
                                    @NonNull final ContentBase content) {
        this.commentRepository = commentRepository;
        this.contentRepository = contentRepository;
        this.content = content;
        this.contentLiveData = new MediatorLiveData<>();
        this.commentsLiveData = new MediatorLiveData<>();
        this.initialLoadStateLiveData = new MediatorLiveData<>();
        this.furtherLoadStateLiveData = new MediatorLiveData<>();
        this.commentSentState = new MediatorLiveData<>();
        contentLiveData.addSource(userRepository.getCurrentUser(), new Observer<User>() {
            @Override
            public void onChanged(@Nullable User user) {
                currentUser = user;
                // On the first user emission there is no content value yet, so the passed-in
                // content is published directly without a request. Each later emission refetches
                // it through updateContent.
                if (contentLiveData.getValue() == null) {
                    contentLiveData.postValue(new ResourceSuccess<ContentBase>(content));
                } else {
                    updateContent();
                }
            }
        });
        if (content != null) {
            // SessionData.isUserAuthenticated() is evaluated once here, so the factory keeps the
            // value from ViewModel creation even if the session later changes.
            dataSourceFactory = new CommentDataSource.Factory(content.getKey(), SessionData.isUserAuthenticated(), commentRepository, appExecutors);
            // With placeholders off, the list holds only loaded items and grows as each page
            // arrives.
            PagedList.Config pagedListConfig = new PagedList.Config.Builder()
                    .setEnablePlaceholders(false)
                    .setInitialLoadSizeHint(COMMENTS_PER_PAGE)
                    .setPageSize(COMMENTS_PER_PAGE)
                    .build();
            // Page loads run on appExecutors.pagingThread instead of the builder's default
            // executor.
            pagedListLiveData = new LivePagedListBuilder<>(dataSourceFactory, pagedListConfig)
                    .setFetchExecutor(appExecutors.pagingThread)
                    .build();
            commentsLiveData.addSource(pagedListLiveData, new Observer<PagedList<CommentDataSource.Item>>() {
                @Override
                public void onChanged(@Nullable PagedList<CommentDataSource.Item> comments) {
                    // Null lists are dropped, so observers of getComments only receive non-null
                    // lists.
                    if (comments != null) {
                        commentsLiveData.postValue(comments);
                    }
                }
            });
            // switchMap drops the old data source's state and follows the new one whenever
            // getDataSource emits. After refresh invalidates a source, the state shown is the
            // replacement's.
            initialLoadState = Transformations.switchMap(dataSourceFactory.getDataSource(), new Function<PageKeyedDataSourceBase<CommentDataSource.Item, CommentList>, LiveData<ResourceBase>>() {
                @Override
                public LiveData<ResourceBase> apply(PageKeyedDataSourceBase<CommentDataSource.Item, CommentList> input) {
                    return input.getInitialLoadState();
                }
            });
            initialLoadStateLiveData.addSource(initialLoadState, new Observer<ResourceBase>() {
                @Override
                public void onChanged(@Nullable ResourceBase resource) {
                    // A new Event is posted for every emission, including a null resource.
                    initialLoadStateLiveData.postValue(new Event<>(resource));
                }
            });
            furtherLoadState = Transformations.switchMap(dataSourceFactory.getDataSource(), new Function<PageKeyedDataSourceBase<CommentDataSource.Item, CommentList>, LiveData<ResourceBase>>() {
                @Override
                public LiveData<ResourceBase> apply(PageKeyedDataSourceBase<CommentDataSource.Item, CommentList> input) {
                    return input.getFurtherLoadState();
                }
            });
            furtherLoadStateLiveData.addSource(furtherLoadState, new Observer<ResourceBase>() {
                @Override
                public void onChanged(@Nullable ResourceBase resource) {
                    furtherLoadStateLiveData.postValue(new Event<>(resource));
                }
            });
        }
    }

    /**
     * Fetches the content again by its relative URL and forwards every non-null resource, loading
     * ones included, to contentLiveData. Each call adds its own source, and that source stays
     * attached only until a final resource arrives.
     */
    private void updateContent() {
        if (content != null) {
            final LiveData<ResourceBase<ContentBase>> liveData = contentRepository.getContent(content.getRelativeUrl());
            contentLiveData.addSource(liveData, new Observer<ResourceBase<ContentBase>>() {
                @Override
                public void onChanged(@Nullable ResourceBase<ContentBase> contentBaseResource) {
                    if (contentBaseResource != null) {
                        // Detaching on the final resource ignores anything that LiveData emits
                        // afterwards. A failed or data-less result still gets posted but leaves
                        // the content field unchanged.
                        if (contentBaseResource.isFinal()) {
                            contentLiveData.removeSource(liveData);
                            if (contentBaseResource.isSuccess() && contentBaseResource.getData() != null) {
                                content = contentBaseResource.getData();
                            }
                        }
                        contentLiveData.postValue(contentBaseResource);
                    }
                }
            });
        }
    }

    @Override
    public void onCleared() {
        if (commentsLiveData != null && pagedListLiveData != null) {
            commentsLiveData.removeSource(pagedListLiveData);
        }
        if (initialLoadStateLiveData != null && initialLoadState != null) {
            initialLoadStateLiveData.removeSource(initialLoadState);
        }
        if (furtherLoadStateLiveData != null && furtherLoadState != null) {
            furtherLoadStateLiveData.removeSource(furtherLoadState);
        }
        super.onCleared();
    }

    /**
     * Reads the repositories and executors from BaseApplication once, when the factory is built.
     * create ignores modelClass and always builds a CommentFragmentViewModel, so the unchecked
     * cast holds only when that class, or a supertype of it, is requested.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        private final CommentRepository commentRepository;
        private final UserRepository userRepository;
        private final ContentRepository contentRepository;
        private final AppExecutors appExecutors;
        private final ContentBase content;

        public Factory(@NonNull BaseApplication application, @NonNull ContentBase content) {
            this.commentRepository = application.getCommentRepository();
            this.userRepository = application.getUserRepository();
            this.contentRepository = application.getContentRepository();
            this.appExecutors = application.getAppExecutors();
            this.content = content;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new CommentFragmentViewModel(commentRepository,
                    userRepository,
                    contentRepository,
                    appExecutors,
                    content);
        }
    }

    /**
     * Invalidating the current data source makes the LivePagedList obtain a new one from the
     * factory and reload from the first page. It does nothing while the factory holds no data
     * source yet.
     */
    public void refresh() {
        if (dataSourceFactory.getDataSource() != null && dataSourceFactory.getDataSource().getValue() != null) {
            dataSourceFactory.getDataSource().getValue().invalidate();
        }
    }

    /**
     * Posts the comment under the current content's encoded key. Each call attaches a new
     * repository LiveData, which is detached at its first non-loading resource. Every non-null
     * resource, including loading, is posted wrapped in an Event.
     */
    public void sendComment(String title, String message) {
        final LiveData<ResourceBase<String>> liveData = commentRepository.sendCommentForContent(content.getEncodedGsocKey(), title, message);
        commentSentState.addSource(liveData, new Observer<ResourceBase<String>>() {
            @Override
            public void onChanged(@Nullable ResourceBase<String> stringResource) {
                if (stringResource != null) {
                    if (!stringResource.isLoading()) {
                        commentSentState.removeSource(liveData);
                    }
                    commentSentState.postValue(new Event<>(stringResource));
                }
            }
        });
    }

    public LiveData<Event<ResourceBase<String>>> getCommentSentState() {
        return commentSentState;
    }

    public LiveData<PagedList<CommentDataSource.Item>> getComments() {
        return commentsLiveData;
    }

    public LiveData<ResourceBase<ContentBase>> getContent() {
        return contentLiveData;
    }

    public LiveData<Event<ResourceBase>> getFurtherLoadStateLiveData() {
        return furtherLoadStateLiveData;
    }

    public LiveData<Event<ResourceBase>> getInitialLoadStateLiveData() {
        return initialLoadStateLiveData;
    }

    /**
     * Returns the last user seen, or null before the user repository has emitted.
     */
    public User getUser() {
        return currentUser;
    }

}
