package com.lanviro.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanviro.app.App24;
import com.lanviro.models.GenericBarEntity;
import com.lanviro.utils.Logger;

/**
 * Handles generic bar retrieval from the server. 
 */
public class GenericBarEngine {
	
	
	/**
	 * Asynchronous request to retrieve a generic bar.
	 * 
	 * @param barId Id of the bar to retrieve.
	 * @param articleCallback An implementation of RestCallback<T> to handle response.
	 */
	public static void getGenericBar(final int pageSize, final int pageNo, final String barId, final RestCallback<GenericBarEntity> articleCallback) {		
		
		getGenericBar(RestClient.defaultMaxStale, pageSize, pageNo, barId, articleCallback);						
		
	}		

	
	/**
	 * Asynchronous request to retrieve a generic bar.
	 * 
	 * @param lifeTime Maximum ellapsed time before data considered stale.
	 * @param barId Id of the bar to retrieve.
	 * @param articleCallback An implementation of RestCallback<T> to handle response.
	 */
	public static void getGenericBar(final int lifeTime, final int pageSize, final int pageNo, final String barId, final RestCallback<GenericBarEntity> articleCallback) {		
		
		ThreadPoolManager.getThreadPool().submit(new Runnable() {
		@Override
		public void run() {
						
			Logger.info("--- RelatedArticleEngine getArticles ---");
			
			if(barId != null) {					
				
			    //Build get string
			    String newCategoryUrl = "http://mobile-api.example/Components.svc/" + barId + "/?pageSize=" + pageSize + "&pageNo=" + pageNo;
				
		        if (App24.isAnyNetworkOn()) {

		            try {								

		                    RestClient client = new RestClient(newCategoryUrl);

		                    client.execute(RestClient.RequestMethod.GET, lifeTime);
		                    
		                    String json = client.getResponse();
		                    
		                    Logger.info("Server code: " + client.getResponseCode());
		                    
		                    //Turn the json into a GenericBarEntity
		                    GenericBarEntity articleEntity = new Gson().fromJson(json, new TypeToken<GenericBarEntity>() {}.getType());   
					
					if (articleEntity != null) {
						articleCallback.onRestCallbackComplete(articleEntity);
					} else {
						articleCallback.onRestCallbackError("error");
					}
				    			            	
		            
			    } catch (Exception e) {				
			    	
				e.printStackTrace();
				Logger.info("RelatedArticleEngine getArticles failed: " + e);						
				
				articleCallback.onRestCallbackError("error!");					
			    }
		        }else
		        {
		        	articleCallback.onRestCallbackError("error");
		        	Logger.info("No connectivity to process related links");
		        }
			} else {
				Logger.info("RelatedArticleEngine categoryUrl is null");
			}

  	  }
		});
		
	}
	
	
}
