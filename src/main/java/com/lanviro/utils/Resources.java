/*
 * Looks up resource ids by name and type in the calling context's own package, so callers can pick
 * drawables, ids, styles or layouts from strings built at run time.
 */
package com.lanviro.utils;

import android.content.Context;

public class Resources {
	
	private static int getResourceIdByName(String name, String resourceType, Context context) {
		String packageName = context.getPackageName();

		// getIdentifier returns 0 when no resource of that name and type exists.
		int resID = context.getResources().getIdentifier(name, resourceType, packageName);

		return resID;
	}
	
	public static int getDrawableResouceIdByName(String name, Context context) {
		return getResourceIdByName(name, "drawable", context);
	}
	
	public static int getIdByName(String name, Context context) {
        return getResourceIdByName(name, "id", context);
    }
	
	public static int getStyleResouceIdByName(String name, Context context) {
        return getResourceIdByName(name, "style", context);
    }
	
	public static int getLayoutResouceIdByName(String name, Context context) {
        return getResourceIdByName(name, "layout", context);
    }
}
