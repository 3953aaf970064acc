/*
 * Talks to the comment and profile web services on the shared thread pool. getComments fetches and
 * parses an article's comments, and postComment sends a new comment carrying the encrypted user
 * token. getRapAuthToken exchanges an app id and an external token for that user token. The
 * methods return at once, and results arrive through a RestCallback called on the pool thread.
 * postComment reads the token from App24's "RapUserToken" preference, so a token must already be
 * stored under that key; getRapAuthToken only hands its result to the callback and stores nothing.
 */
package com.lanviro.data;

import android.util.Base64;
import android.util.Base64OutputStream;

import com.google.gson.Gson;
import com.lanviro.app.App24;
import com.lanviro.models.CommentEntity;
import com.lanviro.models.CommentListContainer;
import com.lanviro.models.CommentPost;
import com.lanviro.utils.Crypto;
import com.lanviro.utils.DateFormatting;
import com.lanviro.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class CommentsEngine {

	/**
	 * Get a list of comments corresponding to a particular article.
	 * @param articleUrl the article corresponding to the comments to retrieve.
	 * @param articleCommentCallback the callback interface implementation.
	 */
	public static void getComments(final String siteName, final String articleUrl, final RestCallback<List<CommentEntity>> articleCommentCallback) {
		
		ThreadPoolManager.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {

				Logger.info("--- CommentsEngine getArticles ---");

				if (articleUrl != null) {

					// Build get parameters
					String commentUrl = "http://mobile-api.example/" + siteName.toLowerCase() + "/Articles/" +  articleUrl + "/comments/";
					// The URL just built lowercases siteName and inserts articleUrl as given;
					// siteName "News" and articleUrl "abc" give a path ending
					// news/Articles/abc/comments/.
					Logger.info("comment url:" + commentUrl);
					
					try {

						RestClient client = new RestClient(commentUrl);

						// Passes 0 as the lifetime, where the article engines pass
						// RestClient.defaultMaxStale.
						client.execute(RestClient.RequestMethod.GET, 0);

						String json = client.getResponse();

						Logger.info("json:" + json);

						// Turn the json into a CommentEntity list
						CommentListContainer commentListContainer = new Gson().fromJson(json, CommentListContainer.class);

						// If the response is null, Gson returns null and this call throws, which
						// the catch below turns into the error callback. An empty list still
						// counts as success here.
						List<CommentEntity> commentEntityList = commentListContainer.getEntities();

						Logger.info("Comments list size = " + commentEntityList.size());

						articleCommentCallback.onRestCallbackComplete(commentEntityList);

					} catch (Exception e) {

						e.printStackTrace();
						Logger.info("CommentsEngine getComments fail: " + e);
						articleCommentCallback.onRestCallbackError("error!");
					}
				} else {
					// With a null articleUrl nothing is fetched and the callback is never called.
					Logger.info("CommentsEngine url is null");
				}
			}
		});

	}

	/**
	 * Posts a comment to the server, linking it to the relevant article.
	 * 
	 * @param articleId Id of the article the comment belongs to.
	 * @param commentBody The comment to post.
	 * @param responseCallback An implementation of RestCallback<T> to handle callback.
	 */
	public static void postComment(final String articleId, final String parentCommentId, final String commentBody, final String sectionName, final RestCallback<String> responseCallback) {

		// A null commentBody skips the whole post, and no callback is made.
		if (commentBody != null) {

			ThreadPoolManager.getThreadPool().submit(new Runnable() {

				@Override
				public void run() {
					
					// The section name goes into the URL as given but is lowercased in the
					// CommentPost body.
					RestClient restClient = new RestClient(String.format("%s%s/Articles/%s/comments/", "http://mobile-api.example/", sectionName, articleId));
					
					String encryptedString = null;
					
					try {
						
						// If reading or encrypting the token throws, the catch below only logs it,
						// and the post is still sent with encryptedString left null.
						String rapToken = App24.getPref("RapUserToken");
						
						byte[] encryptedData = Crypto.encrypt("CHANGE_ME_KEY_16".getBytes("ASCII"), rapToken.getBytes());

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Base64.DEFAULT wraps lines and ends with a newline, so the encoded token
						// can contain line breaks.
						Base64OutputStream b64os = new Base64OutputStream(baos, Base64.DEFAULT);

						b64os.write(encryptedData, 0, encryptedData.length);
						// Closing the Base64 stream flushes the last partial group and its padding
						// into baos; reading baos before close would lose them.
						b64os.close();

						encryptedString = baos.toString();
						
					} catch (Exception ex) {
						Logger.error(ex);
					}					
					
					CommentPost post = new CommentPost(articleId, encryptedString, sectionName.toLowerCase(), commentBody, parentCommentId);

					Gson gson = new Gson();
					
					String postData = gson.toJson(post);
					
					restClient.setPostBody(postData);
					
					Logger.info("-----> Comments post body: " + commentBody);			
										
					restClient.execute(RestClient.RequestMethod.POST, 0);					
					
					// Success is judged only by a non-null response, which is passed on unparsed.
					if (restClient.getResponse() != null) {
						responseCallback.onRestCallbackComplete(restClient.getResponse());
					} else {
						responseCallback.onRestCallbackError("error");
					}
					
					Logger.info("-----> Comment post response: " + restClient.getResponse() + restClient.getErrorMessage());
					
				}
			});

		}
	}
		
	/**
	 * Exchanges appId and fbToken for a user token; tokenExpiryDate is converted with
	 * DateFormatting.getMicrosoftTime before it is sent.
	 */
	public static void getRapAuthToken(final String appId, final String fbToken, final long tokenExpiryDate, final RestCallback<String> responseCallback) {

		Logger.info("---- RapAuth ----");
		Logger.info("Starting RAP auth: OK");

		ThreadPoolManager.getThreadPool().submit(new Runnable() {

			@Override
			public void run() {

				String rapAuth;

				Logger.info("Running...");

				// Built by hand rather than with Gson; the three values are inserted as they are.
				String postData = "{\"AppId\" : \""+ appId +"\", \"Token\":\""+ fbToken +"\",\"TokenExpiryDate\":\""+ DateFormatting.getInstance().getMicrosoftTime(tokenExpiryDate)+"\"}";

				Logger.info("Json post data built for AppId: " + appId);

				RestClient restClient = new RestClient("http://profile-api.example/Profile.svc/User/");
				restClient.setPostBody(postData);

				restClient.execute(RestClient.RequestMethod.POST, 0);

				rapAuth = restClient.getResponse();

				// A null or empty answer is reported as an error.
				if (rapAuth != null && !rapAuth.equals("")) {

					Logger.info("Rap: token received");

					// Strips every double quote and newline, so an answer of "abc" in quotes
					// followed by a newline becomes abc.
					rapAuth = rapAuth.replace("\"", "").replace("\n", "");

					responseCallback.onRestCallbackComplete(rapAuth);
					
				} else {
					responseCallback.onRestCallbackError("error");
					Logger.info("Rap auth error in CommentsEngine.getRapAuthToken");
				}

			}
		});

	}
	
}
