package jp.belsafen.pushapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app: its launcher activity under Robolectric (the Android host here), against the server stand-in
 * that must already run (java stubs/server/PushServer.java). It goes as far as the app goes by itself and prints
 * each activity and the texts on its screen.   mvn -q -pl APP test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int hop = 0; hop < 5 && intent != null && intent.getComponent() != null; hop++) {
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + a.getClass().getName());
            for (String text : AppDriver.texts(a)) {
                System.out.println("   " + text);
            }
            WebView web = find(a.getWindow().getDecorView(), WebView.class);
            if (web != null) {
                String url = shadowOf(web).getLastLoadedUrl();
                System.out.println("   [page] " + url);
                // Robolectric's WebView runs no script: the page's alert goes to the app as the browser would hand it
                Matcher alert = Pattern.compile("alert\\('(.*?)'\\)").matcher(fetch(url));
                if (alert.find() && shadowOf(web).getWebChromeClient() != null) {
                    System.out.println("   [alert] " + alert.group(1));
                    shadowOf(web).getWebChromeClient().onJsAlert(web, url, alert.group(1), new JsResult(null) { });
                }
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("   [dialog] " + AppDriver.texts(dialog.getWindow().getDecorView()));
            }
            intent = shadowOf(a).getNextStartedActivity();
        }
        if (intent != null) {
            System.out.println("== " + intent);
        }
    }

    static String fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return "";
        }
    }

    static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
