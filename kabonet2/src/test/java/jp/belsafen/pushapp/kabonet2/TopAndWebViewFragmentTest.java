package jp.belsafen.pushapp.kabonet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.belsafen.pushapp.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** kabonet2's own screens: the home of json/getTop/ and the pages in WebViewFragment, on a tall screen. */
@Config(qualifiers = "h2000dp")
public class TopAndWebViewFragmentTest extends AppDriver {
    private MainActivity main;

    @Before
    public void openMain() {
        register();
        main = start(MainActivity.class, new Intent());
    }

    private WebView page() {
        return main.findViewById(R.id.web_view);
    }

    /** What a tap on that link in the page does. */
    private Intent tap(final String url) {
        shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        });
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsPagerAndIndexRowsAndReloads() throws Exception {
        ViewPager pager = main.findViewById(R.id.container);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("冬の限定メニュー"), texts(pager.getChildAt(0)));
        List<View> rows = rows(main);
        assertEquals(3, rows.size());
        assertEquals(Arrays.asList(string("fa_home"), "店舗", "2026年12月05日", "本店のご案内"), texts(rows.get(0)));

        click(rows.get(1));
        assertEquals(string("domainURL") + "page/news/1", shadowOf(page()).getLastLoadedUrl());
        assertEquals("冬季休業のお知らせ", main.mTitleText.getText().toString());
        main.onBackPressed();
        idle();

        @SuppressWarnings("unchecked")
        List<Object> index = (List<Object>) ((Map<String, Object>) server.data.get("top")).get("index");
        index.remove(2);
        pullDown(main);
        assertEquals(2, rows(main).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rowOfAnyFontAwesomeIconShowsItsGlyph() throws Exception {
        List<Object> index = (List<Object>) ((Map<String, Object>) server.data.get("top")).get("index");
        ((Map<String, Object>) index.get(0)).put("icon", "fa_phone");
        ((Map<String, Object>) index.get(1)).put("icon", "fa_no_such_icon");
        pullDown(main);
        assertEquals("\uf095", texts(rows(main).get(0)).get(0));
        assertEquals(((Map<String, Object>) index.get(1)).get("menu"), texts(rows(main).get(1)).get(0));
    }

    @Test
    public void ownPageBareOtherSiteWithBarAndBrowserDialog() {
        click(rows(main).get(1));
        assertEquals(View.GONE, main.findViewById(R.id.llToolBar).getVisibility());
        main.onBackPressed();
        idle();

        click(rows(main).get(2));
        assertEquals("https://shop.example.com/", shadowOf(page()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.findViewById(R.id.llToolBar).getVisibility());
        click(main.findViewById(R.id.btnAction));
        AlertDialog d = (AlertDialog) dialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("このページを他のブラウザアプリで開きますか？"));
        shadowOf(d.getListView()).performItemClick(0);
        idle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
    }

    @Test
    public void telMailAndMarketLinksGoToOtherApps() {
        click(rows(main).get(1));
        assertEquals("tel:0312345678", tap("tel:0312345678").getDataString());
        Intent mail = tap("mailto:info@example.jp");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("market://details?id=x", tap("market://details?id=x").getDataString());
        shadowOf(page()).getWebViewClient().shouldOverrideUrlLoading(page(), "tel:0312345678"); // as before API 24
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void branchDetailPageHeadingBecomesTitle() throws Exception {
        click(rows(main).get(0));
        String url = shadowOf(page()).getLastLoadedUrl();
        assertTrue(url.contains("branch/detail.html"));
        // Robolectric's WebView runs no script: hand the page's h1 to its JavaScript interface, as the page's script does
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher h1 = Pattern.compile("<h1>(.*?)</h1>").matcher(html);
        assertTrue(h1.find());
        Object js = shadowOf(page()).getJavascriptInterface("JavaScriptInterface");
        Method show = js.getClass().getMethod("showHTML", String.class);
        show.setAccessible(true);
        show.invoke(js, h1.group(1));
        idle();
        assertEquals("本店", main.mTitleText.getText().toString());
    }
}
