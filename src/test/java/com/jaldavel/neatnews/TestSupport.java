package com.jaldavel.neatnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.jaldavel.neatnews.notification.service.ScheduleService;

import java.util.concurrent.Callable;

import newsapi.NewsApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the host does for the app: the news API stand-in behind api_url, the bound ScheduleService,
 * and the main looper's callbacks.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Points the app at the local news API, and lets it bind ScheduleService. */
    public static Application host() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        application.getSharedPreferences("easy_news_pref", Context.MODE_PRIVATE).edit()
                .putString("api_url", NewsApiServer.start()).commit();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ScheduleService.class),
                Robolectric.setupService(ScheduleService.class).onBind(null));
        return application;
    }

    /** Runs the main looper until the condition holds: network answers arrive on it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
