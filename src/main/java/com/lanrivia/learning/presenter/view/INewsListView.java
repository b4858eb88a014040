/*
 * Callback that a news-list view implements: one method receives the loaded items and a tip, and
 * the other signals failure.
 */
package com.lanrivia.learning.presenter.view;

import com.lanrivia.learning.model.entity.News;

import java.util.List;

public interface INewsListView {
    /**
     * Delivers the loaded items together with a tip string.
     */
    void onGetNewsListSuccess(List<News> newsList, String tip);
    /**
     * onError carries no detail about the failure.
     */
    void onError();
}
