package jp.belsafen.pushapp.kabonet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.net.URI;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.belsafen.pushapp.AppDriver;
import jp.belsafen.pushapp.kabonet2.firebase.MyFirebaseInstanceIDService;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.PushServer;

/** The push token goes to json/updateSession/ when it differs from the saved one. */
public class TokenRegistrationTest extends AppDriver {
    private final String token = FirebaseInstanceId.getInstance().getToken();

    @Test
    public void resumeSendsNewTokenForSid() throws Exception {
        String sid = register();
        start(WebViewActivity.class, new Intent().putExtra("URL", "about:blank"));
        assertEquals(token, server.tokens.get(sid));
        assertEquals(token, prefs().getString("TOKEN", null));
    }

    @Test
    public void sameTokenOrNoSidSendsNothing() throws Exception {
        start(WebViewActivity.class, new Intent().putExtra("URL", "about:blank"));
        String sid = register();
        prefs().edit().putString("TOKEN", token).apply();
        start(WebViewActivity.class, new Intent().putExtra("URL", "about:blank"));
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void tokenRefreshSendsToken() {
        String sid = register();
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        idle();
        assertEquals(token, server.tokens.get(sid));
    }

    @Test
    public void tokenTheServerDidNotGetIsSentOnNextResume() throws Exception {
        String sid = register();
        server.stop();
        start(WebViewActivity.class, new Intent().putExtra("URL", "about:blank"));
        Robolectric.buildService(MyFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        idle();
        assertNull(prefs().getString("TOKEN", null));
        server = new PushServer(URI.create(string("domainURL")).getPort(), "../stubs/server/data.json");
        start(WebViewActivity.class, new Intent().putExtra("URL", "about:blank"));
        assertEquals(token, server.tokens.get(sid));
    }
}
