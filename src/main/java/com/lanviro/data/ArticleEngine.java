package com.lanviro.data;

import com.google.gson.Gson;
import com.lanviro.R;
import com.lanviro.app.App24;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.utils.Logger;

import java.util.List;

/**
 * Handles article list and article retrieval from the server. 
 */
public class ArticleEngine {
	
	
	/**
	 * Asynchronous request to retrieve a list of articles. Can be used to retrieve a list of ArticleEntity entities.
	 * 
	 * @param pageNo Page number to retrieve.
	 * @param categoryUrl URL of list to retrieve.
	 * @param articleCallback An implementation of RestCallback<T> to handle response.
	 */
	public static void getArticles(final int pageSize, final int pageNo, final String categoryUrl, final RestCallback<List<ArticleEntity>> articleCallback) {		
		
		getArticles(RestClient.defaultMaxStale, pageSize, pageNo, categoryUrl, articleCallback);
		
	}		

	
	/**
	 * Asynchronous request to retrieve a list of articles. Can be used to retrieve a list of ArticleEntity entities.
	 * 
	 * @param lifeTime Maximum ellapsed time before data considered stale.
	 * @param pageNo Page number to retrieve.
	 * @param categoryUrl URL of list to retrieve.
	 * @param articleCallback An implementation of RestCallback<T> to handle response.
	 */
	public static void getArticles(final int lifeTime, final int pageSize, final int pageNo, final String categoryUrl, final RestCallback<List<ArticleEntity>> articleCallback) {		

		ThreadPoolManager.getThreadPool().submit(new Runnable() {
		@Override
		public void run() {
						
			Logger.info("--- ArticleEngine getArticles ---");
			
			if(categoryUrl != null) {
				
				//Build get parameters
				String newCategoryUrl = categoryUrl + "?pageSize=" + pageSize + "&pageNo="+ pageNo;
				
				
				try {								
					
					RestClient client = new RestClient(newCategoryUrl);
					
					client.execute(RestClient.RequestMethod.GET, lifeTime);
			
		            String json = client.getResponse();		            
		            			
					Logger.info("json:" + json);					

		            //Turn the json into an ArticleEntity list
		            ArticleListContainer articleEntity = new Gson().fromJson(json, ArticleListContainer.class);
		            		            		            
		            List<ArticleEntity> articleEntityList = articleEntity.getEntities();
		            
				if(articleEntityList.size() > 0) {	
				
					Logger.info("ArticleEntity list size = " + articleEntityList.size());
					articleCallback.onRestCallbackComplete(articleEntityList);
					
				} else {
					
					Logger.info("ArticleEntity list smaller than 1: " + articleEntityList.size());
					articleCallback.onRestCallbackError("error");
				}		            	
		            
			} catch (Exception e) {
				
				e.printStackTrace();
				Logger.info("ArticleEngine getArticles fail: " + e);						
				
				 // return different error based on connection
				String message = !App24.isAnyNetworkOn()? App24.getInstance().getResources().getString(R.string.no_connection_error): App24.getInstance().getResources().getString(R.string.unknown_rest_error);
                 
				articleCallback.onRestCallbackError(message);					
			}
			}
  	  }
		});
		
	}
	
	
	
	
	

}
