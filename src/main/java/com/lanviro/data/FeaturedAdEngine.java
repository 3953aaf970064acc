/*
 * Fetches the featured-ad article list on the shared thread pool from the URL App24 supplies. Only
 * each entry's article URL and synopsis are kept, and the result is reported through the nested
 * FeaturedAdCallback on the pool thread.
 */
package com.lanviro.data;

import com.google.gson.Gson;
import com.lanviro.app.App24;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class FeaturedAdEngine {

    public static void getFeaturedAd(final FeaturedAdCallback<List<ArticleEntity>> featuredAdCallback) {

        ThreadPoolManager.getThreadPool().submit(new Runnable() {

            @Override
            public void run() {

                Logger.info("--- FeaturedAdEngine.getFeaturedAd ---");

                List<ArticleEntity> articleList = new ArrayList<ArticleEntity>();

                try {

                    // Uses RestClient.defaultMaxStale as the lifetime, like the default article
                    // overloads.
                    RestClient client = new RestClient(App24.getInstance().getFeaturedAdUrl());

                    client.execute(RestClient.RequestMethod.GET, RestClient.defaultMaxStale);

                    String json = client.getResponse();

                    ArticleListContainer list = new Gson().fromJson(json, ArticleListContainer.class);

                    // Each entry is copied into a fresh ArticleEntity holding only articleURL and
                    // synopsis; every other field stays at its default.
                    for (ArticleEntity uaem : list.getEntities()) {

                        ArticleEntity article = new ArticleEntity();

                        article.setArticleURL(uaem.getArticleURL());

                        article.setSynopsis(uaem.getSynopsis());

                        articleList.add(article);

                    }

                    // An empty copy gives OnError("error"). A network failure, a parse failure or
                    // a null response reaches the catch and gives OnError("error!").
                    if (articleList.size() > 0) {

                        Logger.info("Article list size = " + articleList.size());
                        featuredAdCallback.OnComplete(articleList);

                    } else {

                        Logger.info("Article list smaller than 1: " + articleList.size());
                        featuredAdCallback.OnError("error");
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    Logger.info("UserTools.getArticles fail: " + e);

                    featuredAdCallback.OnError("error!");
                }

            }

        });

    }

    /**
     * Callback pair used instead of RestCallback; both methods are called on the pool thread.
     */
    public interface FeaturedAdCallback<T extends Object> {
        void OnComplete(T ojb);

        void OnError(String message);
    }

}
