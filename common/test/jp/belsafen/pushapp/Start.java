package jp.belsafen.pushapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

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
                System.out.println("   [page] " + shadowOf(web).getLastLoadedUrl());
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
