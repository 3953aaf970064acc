/*
 * Fluent builder that appends query parameters to a base URL and encodes each value with a chosen
 * charset, UTF-8 by default. Keys are appended without encoding, and because the parameters sit in
 * a HashMap their order in the output is not fixed.
 */
package com.lanviro.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class URLStringBuilder {
	String urlString = "";
	Map<String, String> params = new HashMap<String, String>();
    String encoding;
    
    public URLStringBuilder() {
        encoding  = "UTF-8";
    }

    public static URLStringBuilder get() {
        return new URLStringBuilder();
    }
	
	public URLStringBuilder(String en) {
        encoding  = en;
    }
	
	public static URLStringBuilder get(String en) {
        return new URLStringBuilder(en);
    }
	
	public URLStringBuilder param(String name, String value) {
		params.put(name, value);
		return this;
	}
	
	public URLStringBuilder paramMap(Map<String, String> paramMap) {
		// Replaces the collected parameters with the caller's own map, so earlier param calls are
		// dropped and later ones write into that map.
		params = paramMap;
		return this;
	}
	
	public URLStringBuilder url(String u) {
		urlString = u;
		return this;
	}

	public String build() {
		String resultString = urlString;
		
		boolean first = true;
		
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String joinChar;
			if (first) {
				joinChar = "?";
			} else {
				joinChar = "&";
			}
			first = false;
			
			try {
				// The first entry opens the query with ? and the rest are joined with &; a value
				// "a b" is encoded as a+b.
				resultString = String.format("%s%s%s=%s", resultString, joinChar, entry.getKey(), URLEncoder.encode(entry.getValue(), encoding));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return resultString;
	}
}
