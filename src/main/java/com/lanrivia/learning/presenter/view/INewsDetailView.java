package com.lanrivia.learning.presenter.view;

import com.lanrivia.learning.model.entity.NewsDetail;
import com.lanrivia.learning.model.response.CommentResponse;

public interface INewsDetailView {
    void onGetNewsDetailSuccess(NewsDetail newsDetail);
    void onGetCommentSuccess(CommentResponse commentResponse);
    /**
     * One error callback shared by the detail load and the comment load.
     */
    void onError();
}
