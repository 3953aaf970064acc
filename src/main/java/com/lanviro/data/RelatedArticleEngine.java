/*
 * Fetches related articles for one article id on the shared thread pool and hands the result to a
 * RestCallback. Each public pair is an overload that fills in RestClient.defaultMaxStale (1200
 * seconds) and a worker method that builds the URL, checks connectivity, runs a GET through
 * RestClient and decodes the JSON with Gson. getRelatedArticles uses a fixed service base and
 * expects a JSON array; getRelatedArticlewithId appends the id to a base the caller gives and
 * expects a single article, which it wraps in a list. Callbacks run on a pool thread, not the
 * caller's thread.
 */
package com.lanviro.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanviro.app.App24;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.RelatedArticleEntity;
import com.lanviro.utils.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Proxy service to retrieve articles.
 * 
 */
public class RelatedArticleEngine {	
	
	public static void getRelatedArticles(final int pageSize, 
			                             final int pageNo, 
			                             final String articleId, 
			                                RestCallback<List<RelatedArticleEntity>> articleCallback) {
		
		// Delegates with the 20-minute default cache staleness; the other arguments pass through
		// unchanged.
		getRelatedArticles(RestClient.defaultMaxStale, pageSize, pageNo, articleId, articleCallback);
	}
	
	public static void getRelatedArticles(final int maxStale,
										  final int pageSize,
										  final int pageNo,
										  final String articleId, 
										  final RestCallback<List<RelatedArticleEntity>> articleCallback) {
		
		// Returns at once; success and failure alike reach articleCallback later, from the pool
		// thread.
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
			
			@Override
			public void run() {
				Logger.info("--- RelatedArticleEngine getArticles ---");
				
				// A null articleId logs and calls the error callback.
				if (articleId != null) {
					
					// The id is the last path segment, so id 123 gives .../RelatedArticle.svc/123.
					String newCategoryUrl = "http://mobile.newsportal.example/RelatedArticle.svc" + "/" + articleId;
					// With no network the request is never attempted and the caller gets the error
					// callback straight away.
					if (App24.isAnyNetworkOn()) {
						try {
														
							RestClient client = new RestClient(newCategoryUrl);
							// execute never throws: on failure it retries once accepting a cached
							// copy up to 30 days stale, and if that also fails getResponse returns
							// null.
							client.execute(RestClient.RequestMethod.GET, maxStale);
							String json = client.getResponse();
							Logger.info("Server code: " + client.getResponseCode());
							Gson gson = new Gson();
							// The anonymous TypeToken subclass keeps the generic
							// ArrayList<RelatedArticleEntity> type at runtime, so Gson builds
							// entity objects rather than maps.
							Type resultType = new TypeToken<ArrayList<RelatedArticleEntity>>(){}.getType();
							List<RelatedArticleEntity> articleEntity = gson.fromJson(json, resultType);
														
							articleCallback.onRestCallbackComplete(articleEntity);
							
						} catch (Exception e) {
							e.printStackTrace();
							Logger.info("RelatedArticleEngine getArticles failed: " + e);
							articleCallback.onRestCallbackError("error!");
						}
					} else {
						articleCallback.onRestCallbackError("error");
						Logger.info("No connectivity to process related links");
					}
					
				} else {
					Logger.info("RelatedArticleEngine categoryUrl is null");
					articleCallback.onRestCallbackError("error");
				}
				
				
			}
		});
	}
	
		public static void getRelatedArticlewithId(final int  pageSize, 
				                         		   final int  pageNo, 
				                         		   final String articleId,
				                         		   final String categoryUrl,
				                                   RestCallback<List<ArticleEntity>> articleCallback) {
			
			getRelatedArticlewithId(RestClient.defaultMaxStale, pageSize, pageNo, articleId, categoryUrl,articleCallback);
		}
		
		public static void getRelatedArticlewithId(final int maxstale,
												   final int pageSize,
												   final int pageNo,
												   final String articleId,
												   final String categoryUrl,
												   final RestCallback<List<ArticleEntity>> articleCallback) {
			
			ThreadPoolManager.getThreadPool().submit(new Runnable() {
				
				@Override
				public void run() {
					Logger.info("--- RelatedArticleEngine getArticleswithId ---");
					
					if (articleId != null) {
						
						// Plain concatenation, so categoryUrl must end with its own separator: a
						// base ending in /article/ and id 42 give .../article/42.
						String newCategoryUrl = categoryUrl + articleId;
						Logger.info("Related url:" + newCategoryUrl);
						if (App24.isAnyNetworkOn()) {
							try {
															
								RestClient client = new RestClient(newCategoryUrl);
								client.execute(RestClient.RequestMethod.GET, maxstale);
								String json = client.getResponse();
								Logger.info("Server code: " + client.getResponseCode());
								Gson gson = new Gson();
								// Here the body is one JSON object, not an array.
								Type resultType = new TypeToken<ArticleEntity>(){}.getType();
								ArticleEntity articleEntity = gson.fromJson(json, resultType);
								
								// A null article (no answer, or one the server doesn't have) is
								// reported as an error, not as a one-element list holding null.
								List<ArticleEntity> list = Arrays.asList(articleEntity);
								if (articleEntity != null) {
							         articleCallback.onRestCallbackComplete(list);
							    } else {
							         articleCallback.onRestCallbackError("error");
							    }
								
							} catch (Exception e) {
								e.printStackTrace();
								Logger.info("RelatedArticleEngine getArticleswithID fail: " + e);
								articleCallback.onRestCallbackError("error!");
							}
						} else {
							articleCallback.onRestCallbackError("error");
							Logger.info("No connectivity to process related links");
						}
						
					} else {
						// As above, a null articleId calls the error callback.
						Logger.info("RelatedArticleEngine articleID is null");
						articleCallback.onRestCallbackError("error");
					}
					
					
				}
			});
		}
}
