package com.lanviro;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanviro.app.App24;
import com.lanviro.app.SessionStore;
import com.lanviro.data.WeatherEngine;
import com.lanviro.widgets.articles.ArticleStackWidgetProvider;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The host's part under Robolectric: waits for the server replacement and runs the main looper while the app works. */
public final class Host {

    private Host() {
    }

    /**
     * Starts a test as a fresh process would: the app's statics (cached preferences, sign-in, config, the engines' data),
     * which outlive Robolectric's per-test application, are cleared; then waits for the server replacement.
     */
    public static void freshStart() throws Exception {
        clearStatics();
        awaitServer();
    }

    /** The manifest's application as a new process starts it: with the statics of {@link #freshStart} cleared first. */
    public static class FreshProcess extends SessionStore {
        @Override
        public void onCreate() {
            try {
                clearStatics();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    static void clearStatics() throws ReflectiveOperationException {
        clearStatic(App24.class, "settings", null);
        clearStatic(App24.class, "facebook", null);
        clearStatic(SessionStore.class, "appConfig", null);
        clearStatic(WeatherEngine.class, "forecast", null);
        clearStatic(WeatherEngine.class, "isRefreshing", false);
        clearStatic(ArticleStackWidgetProvider.class, "articles", new ArrayList<Object>());
        App24.connectDialogShown = false;
        App24.exitNow = false;
    }

    static void clearStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Waits until the server replacement (started by Maven) answers on port 80. */
    public static void awaitServer() throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket("mobile-api.example", 80)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(200);
            }
        }
        throw new IllegalStateException("server replacement not reachable");
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds; returns whether it held. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) {
                    return true;
                }
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return false;
            } catch (RuntimeException notYet) {
                // views not there yet
            }
        }
        return false;
    }

    /** The text a TextView inside root shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
