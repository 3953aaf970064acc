package com.lanviro.data;

import com.lanviro.utils.IO;
import com.lanviro.utils.Logger;
import com.lanviro.utils.URLStringBuilder;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RestClient {
	
	/**
	 * In seconds, as used in the Cache-Control max-stale directive.
	 */
	public static final int defaultMaxStale = 60 * 20; //20 mins

	public enum RequestMethod {
		GET, POST
	}

	private Map<String, String> params;
	private Map<String, String> headers;
	private String urlString;
	private String postBody;
	private int responseCode;
	private String message;
	private String response = null;
	private String charset;
	RequestMethod method;

	/**
	 * Gets the URL string.
	 *
	 * @return the URL string
	 */
	public String getUrlString() {
		return urlString;
	}

	/**
	 * Gets the response string.
	 *
	 * @return the response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * Gets the error message.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return message;
	}

	/**
	 * Gets the response code.
	 *
	 * @return the response code
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Instantiates a new rest client.
	 *
	 * @param url the URL
	 */
	public RestClient(String url) {		
		init(url, "UTF-8");
	}

	/**
	 * Instantiates a new rest client.
	 *
	 * @param url the URL
	 * @param charset the charset
	 */
	public RestClient(String url, String charset) {
		init(url, charset);
	}

	/** 
	 * Initialise rest client.
	 * 
	 * @param url the URL
	 * @param charSet the character set
	 */
	public void init(String url, String charSet) {
		this.urlString = url;
		this.params = new HashMap<String, String>();
		this.headers = new HashMap<String, String>();
		this.charset = charSet;
	}

	public void doGet(int maxStale, HttpURLConnection urlConnection) throws Exception {
		// Params are added to the query string for both GET and POST.
		URL url = new URL(URLStringBuilder.get().url(urlString).paramMap(params).build());
		Logger.info("Max Stale is " + maxStale);
		Logger.info("GET:" + url.toString());
		urlConnection = (HttpURLConnection) url.openConnection();
		// -1 asks only for a cached copy; with no cached copy the connection fails, and execute
		// then retries.
		if (maxStale == -1) {
			urlConnection.addRequestProperty("Cache-Control", "only-if-cached");
		} else {
			urlConnection.addRequestProperty("Cache-Control", "max-stale=" + maxStale);
		}
		urlConnection.setUseCaches(true);
		
		
		//add request header
		urlConnection.setRequestMethod("GET");
		urlConnection.setRequestProperty("Accept-Charset", this.charset);
		
		// getInputStream throws for HTTP error statuses, so responseCode and response are only set
		// on success.
		InputStream in = urlConnection.getInputStream();
		responseCode = urlConnection.getResponseCode();
		response = IO.convertStreamToString(in);
		in.close();
		
	}
	
	/**
	 * postBody is written as bytes in the client's charset.
	 */
	public void doPost(HttpURLConnection urlConnection) throws Exception {
		
			URL url = new URL(URLStringBuilder.get().url(urlString).paramMap(params).build());
			Logger.info("POST:" + url.toString());
			urlConnection =(HttpURLConnection) url.openConnection();
			
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Accept-Charset", this.charset);
			urlConnection.setRequestProperty("Content-Type", "application/json");
			
			//Gets the output stream and writes the parameters.
			DataOutputStream dos = null;
			try {
				dos = new DataOutputStream(urlConnection.getOutputStream());
				// A null postBody throws here; the catch prints it and hands it on, so no response
				// is read.
				dos.write(this.postBody.getBytes(this.charset));
			} 
			catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			finally {
				if (dos != null) {
			           dos.flush();
			           dos.close();
			      }
		    }
		
			InputStream in = urlConnection.getInputStream();
			responseCode = urlConnection.getResponseCode();
			response = IO.convertStreamToString(in);
			in.close();
	}


	/**
	 * maxStale is in seconds for GET and is ignored for POST. Failures never propagate;
	 * check getResponse for null.
	 */
	public void execute(RequestMethod method, int maxStale) {
		HttpURLConnection urlConnection = null;
		if (method == RequestMethod.GET) {
			try {
				// doGet assigns only its own parameter, so urlConnection here stays null and the
				// disconnect in finally never runs.
				doGet(maxStale, urlConnection);
			} catch (Exception e) {
				// retry accepting a cached response up to 30 days old
				try {
					// 60*60*24*30 = 2592000 seconds, i.e. 30 days.
					doGet(60 * 60 * 24 * 30, urlConnection);
				} catch (Exception e1) {
					// Only the first failure is printed; the retry's exception is dropped.
					e.printStackTrace();
				}
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		} else {
			try {
				doPost(urlConnection);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
	}

	/**
	 * Adds the param.
	 *
	 * @param name the name
	 * @param value the value
	 */
	public void AddParam(String name, String value) {
		params.put(name, value);
	}

	/**
	 * Adds the header.
	 *
	 * @param name the name
	 * @param value the value
	 */
	public void AddHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Gets the post body.
	 *
	 * @return the post body
	 */
	public String getPostBody() {
		return postBody;
	}

	/**
	 * Sets the post body.
	 *
	 * @param postBody the new post body
	 */
	public void setPostBody(String postBody) {
		this.postBody = postBody;
	}	
	
	/**
	 * Returns null on IOException. Follows at most one 301, 302 or 303 redirect by hand, since
	 * HttpURLConnection does not follow redirects that change protocol.
	 */
	public static InputStream fetch(String src) {
        
		InputStream inputStream = null;
		try {			
	        java.net.URL url = new java.net.URL(src);
	        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	        
	        // 2592000 seconds is 30 days, matching the GET retry in execute.
	        urlConnection.addRequestProperty("Cache-Control", "max-stale=2592000");
	        urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:15.0) Gecko/20120716 Firefox/15.0a2");
	        urlConnection.setUseCaches(true);
	        
	        urlConnection.setDoInput(true);
	        urlConnection.connect();
	        int status = urlConnection.getResponseCode();
	        boolean redirect = false;
	        if (status != HttpURLConnection.HTTP_OK) {
	            if (status == HttpURLConnection.HTTP_MOVED_TEMP
	                || status == HttpURLConnection.HTTP_MOVED_PERM
	                    || status == HttpURLConnection.HTTP_SEE_OTHER)
	            redirect = true;
	        }
	        System.out.println("Response Code ... " + status);

	        if (redirect) {

	                   // get redirect url from \location\ header field
	            String newUrl = urlConnection.getHeaderField("Location");

	                   // get the cookie if need, for login
	            String cookies = urlConnection.getHeaderField("Set-Cookie");

	                   // open the new connnection again
	            urlConnection = (HttpURLConnection) new URL(newUrl).openConnection();
	            // Copies Set-Cookie from the redirect response onto the follow-up request; a null
	            // header gives a null Cookie value.
	            urlConnection.setRequestProperty("Cookie", cookies);
	            urlConnection.addRequestProperty("Cache-Control", "max-stale=2592000");
	            urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:15.0) Gecko/20120716 Firefox/15.0a2");
	            	inputStream = urlConnection.getInputStream();
	            
	            
	        }	else {
        	inputStream = urlConnection.getInputStream();
	        	
	        }			
			
		} catch (IOException e) {
			Logger.info("Something went amiss in the getBitmapFromUrl function." + e);
		}
		return inputStream;
	}
	
	
}
