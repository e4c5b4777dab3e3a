package com.quadetra.howtodrawtattoos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadetra.howtodrawtattoos.activity.MainActivity;
import com.quadetra.howtodrawtattoos.activity.SplashScreenActivity;
import com.quadetra.howtodrawtattoos.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stub.contentserver.ContentServer;

/**
 * Base of the tests: the content server from stubs/ on the port of the app's server_url setting,
 * fresh for each test, and ways to drive the app's screens under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        server = new ContentServer(url.getPort(), new File("stubs/server"));
        server.start();
        Constant.adCount = 0;
        Constant.interstitialAd = null;
        Constant.interstitialFailedToLoadCount = 0;
        Constant.ringtonePlayer = null;
        Constant.ringtoneUrl = "";
        Constant.YOUTUBE_API_KEY = "";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, failing after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Starts the app as its launcher does and follows the splash screen to the main screen, once
     * the ad settings have been stored.
     */
    protected MainActivity startApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = startFrom(splash, MainActivity.class);
        waitFor(() -> !com.pixplicity.easyprefs.library.Prefs.getString(Constant.Banner, "").isEmpty());
        return main;
    }

    /**
     * Builds the activity that the given one started last, from the intent it fired.
     */
    protected <T extends Activity> T startFrom(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The first visible view below root whose text is the given one.
     */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A JSON answer of the content server, read as the app's server_url addresses it.
     */
    protected JsonElement fetch(String path) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The item of a server list whose key has the value.
     */
    protected JsonObject item(JsonArray list, String key, String value) {
        for (JsonElement element : list) {
            if (value.equals(element.getAsJsonObject().get(key).getAsString())) {
                return element.getAsJsonObject();
            }
        }
        fail("no " + key + " " + value);
        return null;
    }
}
