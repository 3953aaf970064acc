/*
 * Loads multimedia listings on the shared thread pool. getCollection requests a page of a
 * collection, keeps only entities of the accepted types and hands them to a RestCallback.
 * getCollectionGallery requests the items of one gallery and hands the parsed list to the nested
 * MultimediaGalleryCallback. Both short overloads fill in RestClient.defaultMaxStale as the
 * lifetime, and all callbacks run on the pool thread, not the caller's.
 */
package com.lanviro.data;

import com.google.gson.Gson;
import com.lanviro.models.MultimediaEntity;
import com.lanviro.models.MultimediaGalleryEntity;
import com.lanviro.models.MultimediaGalleryListContainer;
import com.lanviro.models.MultimediaListContainer;
import com.lanviro.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MultimediaEngine {

	static String jsonResponse = null;

	static List<MultimediaEntity> artList = null;

	String page = "1";
	String pageSize = "20";

	/**
	 * Note the order: page comes before pageSize here and is forwarded unchanged to the
	 * six-argument overload.
	 */
	public static void getCollection(final int page, final int pageSize, final String url,
            final String breadcrumb, final RestCallback<List<MultimediaEntity>> multimediaCallback) {

		getCollection(RestClient.defaultMaxStale, page, pageSize, url, breadcrumb, multimediaCallback);

	}

	public static void getCollection(final int lifeTime, final int page, final int pageSize,
            final String url, final String breadcrumb, final RestCallback<List<MultimediaEntity>> multimediaCallback) {
		
		ThreadPoolManager.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {

				Logger.info("--- MultimediaEngine getCollection ---");
                List<MultimediaEntity> multimediaEntityList = new ArrayList<MultimediaEntity>();

				// page is sent as pageNo; for url U, breadcrumb "home", pageSize 20 and page 1
				// this gives U?breadcrumb=home&pageSize=20&pageNo=1.
				String urlString = url + "?breadcrumb=" + breadcrumb + "&pageSize=" + pageSize + "&pageNo=" + page;

				Logger.info("----->" + urlString);

				RestClient client = new RestClient(urlString);
													
				client.execute(RestClient.RequestMethod.GET, lifeTime);

				String jsonResponse = client.getResponse();

				Logger.info("Json response: " + jsonResponse);

				// A null response skips parsing and goes straight to the error callback.
				if (jsonResponse != null) {

					try {
						MultimediaListContainer list = new Gson().fromJson(jsonResponse, MultimediaListContainer.class);

						for (MultimediaEntity mil : list.getEntities()) {

							// Type "20" and type "21" are always kept, type "2" only with a
							// non-empty extended-properties array, and every other type is
							// dropped. For entities of types 20, 5, 2 without properties, and 21,
							// two survive.
							if (mil.getType().equals("20") || mil.getType().equals("21")) {

								multimediaEntityList.add(mil);
							}
                        
                            // type 2 items are kept only when they carry extended properties
                            if (mil.getType().equals("2")) {
                                if(mil.getExtendedProperties() != null){
                                    Logger.info(">>>> Ext prop not null");
                                
                                    if(mil.getExtendedProperties().length > 0){
                                        multimediaEntityList.add(mil);
                                    }
                                }
                            }
                        
						}                    
					} catch (Exception e) {
						// An unreadable answer is reported through the error callback below.
						Logger.error(e);
						// Clearing makes any parse or filter failure end in the error callback,
						// even after some items were added, rather than in a partial list.
						multimediaEntityList.clear();
					}

					// An empty result is reported as an error, whether nothing matched the filter
					// or the answer held no entities.
					if (multimediaEntityList.size() > 0) {
                        
						multimediaCallback.onRestCallbackComplete(multimediaEntityList);

						Logger.info("Multimedia OnComplete called from MultimediaEngine - Multimedia list size: " + multimediaEntityList.size());
					} else {
                        multimediaCallback.onRestCallbackError("error");
						Logger.info("Multimedia OnError called from MultimediaEngine -" + multimediaEntityList.size());
					}

				} else {
                    multimediaCallback.onRestCallbackError("error");
					Logger.info("Multimedia OnError called from MultimediaEngine -" + multimediaEntityList.size());
				}
			}

		});
	}

	/**
	 * Separate callback pair for galleries, with its own method names, so gallery callers do not
	 * implement RestCallback.
	 */
	public interface MultimediaGalleryCallback<T extends Object> {
		void OnGalleryComplete(T ojb);
		void OnGalleryError(String message);
	}

	/**
	 * pageSize is a String here and goes into the query unchanged.
	 */
	public static void getCollectionGallery(final String pageSize, final String articleId,
            final MultimediaGalleryCallback<List<MultimediaGalleryEntity>> multimediaGalleryCallback) {

		getCollectionGallery(RestClient.defaultMaxStale, pageSize, articleId, multimediaGalleryCallback);

	}

	public static void getCollectionGallery(final int lifeTime, final String pageSize,
            final String articleId, final MultimediaGalleryCallback<List<MultimediaGalleryEntity>> multimediaGalleryCallback) {
		
		ThreadPoolManager.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {

				Logger.info("--- MultimediaEngine getCollectionGallery ---");

				// With a null articleId nothing is requested and no callback is made.
				if (articleId != null) {
                    
					// Build get parameters
					String newCategoryUrl = "http://mobile-api.example/Multimedia.svc/" + articleId + "/Original/items?pageSize=" + pageSize;                    
                                        
					// The URL carries only pageSize, with no page number; articleId is inserted
					// into the path as given.
					try {

						RestClient client = new RestClient(newCategoryUrl);

						client.execute(RestClient.RequestMethod.GET, lifeTime);

						String json = client.getResponse();                        
                        
						//Turn the json into a MultimediaGalleryEntity list
						MultimediaGalleryListContainer list = new Gson().fromJson(json, MultimediaGalleryListContainer.class);                        
                        
                        // A null response makes Gson return null, so this call throws and the
                        // catch reports OnGalleryError("error!").
                        List<MultimediaGalleryEntity> multimediaGalleryEntityList = list.getEntities();
                        
						// An empty list is an error, as in getCollection.
						if (multimediaGalleryEntityList.size() > 0) {

                            multimediaGalleryCallback.OnGalleryComplete(multimediaGalleryEntityList);

							Logger.info("MultimediaGalleryEntity OnComplete called from MultimediaEngine - GalleryEntity list size: " + multimediaGalleryEntityList.size());
						} else {
                            multimediaGalleryCallback.OnGalleryError("error");
							Logger.info("MultimediaGalleryEntity OnError called from MultimediaEngine -" + multimediaGalleryEntityList.size());
						}

						// The raw JSON is logged only after the callback has run.
						Logger.info("json:" + json);

					} catch (Exception e) {

						e.printStackTrace();
						Logger.info("MultimediaEngine getCollectionGallery fail: " + e);
                        multimediaGalleryCallback.OnGalleryError("error!");
					}
				} else {
					Logger.info("MultimediaEngine categoryUrl is null");

				}

			}
		});

	} 

}
