package com.lanviro.data;

import com.google.gson.Gson;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.utils.Logger;

import java.util.List;

/**
 * Handles article list and article retrieval from the server.
 */
public class GalleryEngine {

    static List<ArticleEntity> artList = null;

    String page = "1";
    String pageSize = "10";

    /**
     * Asynchronous request to retrieve a list of articles. Can be used to
     * retrieve a list of ArticleEntity entities.
     * 
     * @param categoryUrl
     *            URL of list to retrieve.
     * @param articleCallback
     *            An implementation of RestCallback<T> to handle response.
     */
    public static void getArticles(final String categoryUrl, final RestCallback<List<ArticleEntity>> articleCallback)
    {

        getArticles(RestClient.defaultMaxStale, categoryUrl, articleCallback);

    }

    /**
     * Asynchronous request to retrive a list of articles. Can be used to
     * retrieve a list of ArticleEntity entities.
     * 
     * @param lifeTime
     *            Maximum ellapsed time before data considered stale.
     * @param categoryUrl
     *            URL of list to retrieve.
     * @param articleCallback
     *            An implementation of RestCallback<T> to handle response.
     */
    public static void getArticles(final int lifeTime, final String categoryUrl,
            final RestCallback<List<ArticleEntity>> articleCallback)
    {

        ThreadPoolManager.getThreadPool().submit(new Runnable() {

            @Override
            public void run()
            {

                Logger.info("--- GalleryEngine getArticles ---");

                if (categoryUrl != null)
                {


                    try {

                        RestClient client = new RestClient(categoryUrl);

                        client.execute(RestClient.RequestMethod.GET, lifeTime);

                        String json = client.getResponse();

                        ArticleListContainer listContainer = new Gson().fromJson(json, ArticleListContainer.class);

                        List<ArticleEntity> articleEntityList = listContainer.getEntities();                                                

                        Logger.info("json:" + json);

                        if (articleEntityList.size() > 0) {

                            Logger.info("ArticleEntity list size = " + articleEntityList.size());
                            articleCallback.onRestCallbackComplete(articleEntityList);

                        } else {

                            Logger.info("ArticleEntity list smaller than 1: " + articleEntityList.size());
                            articleCallback.onRestCallbackError("error");

                        }       

                    } catch (Exception e) {

                        e.printStackTrace();
                        Logger.info("ArticleEngine getArticles fail: " + e);
                        articleCallback.onRestCallbackError("error!");
                    }
                } else
                {
                    Logger.info("ArticleEngine categoryUrl is null");
                }
            }

        });

    }

}
