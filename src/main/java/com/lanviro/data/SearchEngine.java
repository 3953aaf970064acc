/*
 * Runs a full-text article search by POSTing a JSON query to the portal's search service on the
 * shared thread pool, and reports the decoded article list through a RestCallback. It uses Apache
 * HttpClient directly rather than RestClient, builds the request body by hand, and treats an empty
 * result page as an error. Each call creates its own client and shuts its connection manager down
 * when done.
 */
package com.lanviro.data;

import com.google.gson.Gson;
import com.lanviro.app.App24;
import com.lanviro.models.ArticleEntity;
import com.lanviro.models.ArticleListContainer;
import com.lanviro.utils.DateFormatting;
import com.lanviro.utils.IO;
import com.lanviro.utils.Logger;

import java.io.InputStream;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class SearchEngine {
	
	public static void postSearchforResult(
                                           final String searchTerm, 
             			                   final String pageSize, 
             				               final String pageNumber, 
             				              RestCallback<List<ArticleEntity>> articleCallback) {
		
		// Passes 1000 as maxStale and forwards the other arguments unchanged.
		postSearchforResult(1000, searchTerm, pageSize, pageNumber, articleCallback);
	}
	
	
	public static void postSearchforResult(
			                               final int maxStale,
			                               final String searchTerm, 
			                               final String pageSize, 
			                               final String pageNumber, 
			                               final RestCallback<List<ArticleEntity>> articleCallback) {

		ThreadPoolManager.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {
							
				//define the client object
		        HttpClient client = new DefaultHttpClient();
		        //set connection timeout
		        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);

		        try {
		        	//define the url we are connecting to
					URI feedUrl = new URI("http://mobile.newsportal.example/articles/search/");
					
					// Fixed lower bound of the date filter; ToDate is the current time, so results
					// span from this date up to now.
					String fromDate = "2010-04-23 23:59:59";
					
					// searchTerm goes through jsonEscape because it is user text placed inside
					// quotes; pageSize and pageNumber are inserted as given and sent as JSON
					// strings. ArticleType is always filtered to value 2, and siteName is added
					// only when App24.siteFilter is set.
					String searchPost = "{\"SearchTerm\":\"" + jsonEscape(searchTerm) + "\", " +
										"\"FilterCriteria\": [ { \"key\": \"ArticleType\", \"value\": \"2\"}]," +
											"\"PageSize\":\"" + pageSize + "\"," +
												"\"PageNumber\":\"" + pageNumber+ "\"," +
													"\"FromDate\":\"" + fromDate  + "\"," +
														"\"ToDate\":\"" + DateFormatting.getInstance().getMicrosoftTime(System.currentTimeMillis()) + "\"" +
															(App24.siteFilter != null && App24.siteFilter != "" ? ",\"siteName\":\""+App24.siteFilter + "\"" : "") +
																"}";
					
					Logger.info("JSON search string: " + searchPost);
					
					HttpPost post = new HttpPost(feedUrl); 
					
					//set the header information of the request
					post.addHeader("Content-Type", "application/json");
					post.addHeader("App-Name", "YOUR_APP_NAME");
					post.addHeader("Validation-Key", "YOUR_VALIDATION_KEY");
					
					//add the HTTP Post parameters
					StringEntity se = new StringEntity(searchPost);
					post.setEntity(se); 
					
					HttpResponse response;			
					response = client.execute(post);			
					Logger.info("Sent Search data: " + searchPost.toString());					
					
					//Get hold of the response entity					
					HttpEntity entity = response.getEntity();
								
					if (entity != null) {
						InputStream instream = entity.getContent();
						String json = IO.convertStreamToString(instream);
						instream.close();
						Logger.info("Entity populated: " + json.toString());
						
						Gson gson = new Gson();
						
						// The body is expected to be an object whose article list is read through
						// ArticleListContainer.getEntities.
						ArticleListContainer articleEntity = gson.fromJson(json, ArticleListContainer.class);
						// A null getEntities result throws on size() and lands in the catch, which
						// reports the error.
						List<ArticleEntity> articleEntityList = articleEntity.getEntities();
						
						//Checks if the list contains at least one article
						if (articleEntityList.size() > 0 ) {
							Logger.info("ArticleEntity for search list size = " + articleEntityList.size());
							articleCallback.onRestCallbackComplete(articleEntityList);
						} else {
							Logger.info("ArticleEntity list for search smaller than 1: " + articleEntityList.size());
							// The error argument is the search term itself rather than "error",
							// which lets a caller tell an empty result from a failure.
							articleCallback.onRestCallbackError(searchTerm);
						}
						
						
					} else {
						// A null entity, and any exception below, end in the error callback.
						Logger.info("Search result entity is null");
						articleCallback.onRestCallbackError("error");
					}
						
				} catch (Exception e) {
					Logger.info("An error occured" + e);
					articleCallback.onRestCallbackError("error");
				} finally {
					// Runs on every path, including exceptions, so the connection manager of this
					// per-call client is released.
					client.getConnectionManager().shutdown();
				}
			}			
		});
	}

	// Escapes a value for use inside a JSON string literal
	private static String jsonEscape(String value) {
		// Null passes through as null.
		if (value == null) {
			return null;
		}
		// Gson writes the string as a quoted, escaped JSON literal, and the substring drops the
		// outer quotes: a"b becomes "a\"b" and then a\"b.
		String quoted = new Gson().toJson(value);
		return quoted.substring(1, quoted.length() - 1);
	}
}
