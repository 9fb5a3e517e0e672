package jp.belsafen.pushapp.yonekichi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.belsafen.pushapp.AppDriver;

import org.junit.Test;

/** The first registration: the page of json/getFirst/ and its sid alert. */
public class WebViewActivityTest extends AppDriver {

    @Test
    public void sidAlertSavesSidAndOpensMain() throws Exception {
        Activity page = follow(launch());
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher alert = Pattern.compile("alert\\('(.*?)'\\)").matcher(html);
        assertTrue(alert.find());

        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        assertTrue(chrome.onJsAlert(web, url, alert.group(1), new JsResult(null) { }));
        assertEquals(new org.json.JSONObject(alert.group(1)).getString("sid"), prefs().getString("SID", null));
        assertEquals(MainActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherAlertStaysPlainAlert() throws Exception {
        Activity page = follow(launch());
        WebView web = page.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        assertFalse(chrome.onJsAlert(web, "", "入力してください", new JsResult(null) { }));
        assertFalse(chrome.onJsAlert(web, "", "{\"sid\":\"\"}", new JsResult(null) { }));
        assertNull(prefs().getString("SID", null));
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
