// Stand-in for the ad SDK's app-event listener. With no ad network here no ad sends events.
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
	void onAppEvent(String name, String data);
}
