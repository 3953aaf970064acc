package com.lanviro.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class IO {

	/**
	 * Reads the whole stream as UTF-8 text. Returns null when reading fails.
	 */
	public static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(is, "UTF-8");
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
		} catch (IOException e) {
			Logger.error(e);
			return null;
		}
		return sb.toString();
	}
}
