package jp.belsafen.pushapp.tenplussharoushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import jp.belsafen.pushapp.AppDriver;

import org.junit.Test;

/** The version check at launch. */
public class SplashActivityTest extends AppDriver {

    @Test
    public void withoutSidGoesToRegistrationPage() throws Exception {
        Activity splash = launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("URL").startsWith(string("domainURL") + "regist/"));
    }

    @Test
    public void withSidGoesToMain() throws Exception {
        register();
        Activity splash = launch();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionAsksForUpdateAndOpensStore() throws Exception {
        server.data.put("appli_version_android", "2.1");
        register();
        Activity splash = launch();
        AlertDialog d = (AlertDialog) dialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
    }

    @Test
    public void emptyVersionStaysOnSplash() throws Exception {
        server.data.put("appli_version_android", "");
        Activity splash = launch();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
