package jp.belsafen.pushapp.okushima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.belsafen.pushapp.AppDriver;

import org.junit.Before;
import org.junit.Test;

/** The main screen: the menu of json/getMenu/ and the content screens behind it. */
public class MainActivityTest extends AppDriver {
    private MainActivity main;

    @Before
    public void openMain() {
        register();
        main = start(MainActivity.class, new Intent());
    }

    /** The page a tap opened. */
    private String openedPage() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("URL");
    }

    @Test
    public void menuOffersEveryEntryAndOpensItTitled() {
        List<String> items = new ArrayList<>();
        for (MenuItem item : options(main)) {
            items.add(item.getTitle().toString());
        }
        List<String> menu = new ArrayList<>();
        for (Object entry : (List<?>) server.data.get("menulist")) {
            menu.add((String) ((Map<?, ?>) entry).get("menu"));
        }
        assertEquals(menu, items);
        assertEquals("お知らせ", main.mTitleText.getText().toString());

        choose(main, "クーポン");
        assertEquals("クーポン", main.mTitleText.getText().toString());
        choose(main, "ホームページ");
        assertEquals(string("domainURL") + "page/about", openedPage());
        choose(main, "トップ");
        assertEquals("お知らせ", main.mTitleText.getText().toString());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void newsHeadsWithFirstItemListsTheRestAndReloads() throws Exception {
        View head = main.findViewById(R.id.home_image_pager);
        assertEquals(Arrays.asList("2026年12月01日", "冬季休業のお知らせ"), texts(head));
        assertTrue(((android.widget.ImageView) head.findViewById(R.id.listImageView)).getDrawable() != null);
        List<View> rows = rows(main);
        assertEquals(2, rows.size());
        assertTrue(texts(rows.get(0)).containsAll(Arrays.asList("お知らせ", "2026年11月20日", "新メニューが始まりました")));

        click(rows.get(1));
        assertEquals(string("domainURL") + "page/news/3", openedPage());
        click(head);
        assertEquals(string("domainURL") + "page/news/1", openedPage());

        @SuppressWarnings("unchecked")
        List<Object> news = (List<Object>) ((Map<String, Object>) ((Map<String, Object>) server.data.get("lists")).get("news")).get("news");
        news.add(news.get(1));
        pullDown(main);
        assertEquals(3, rows(main).size());
        news.clear();
        pullDown(main);
        assertEquals(0, rows(main).size());
    }

    @Test
    public void menuReplyWithoutItsListLeavesTheMenuEmpty() {
        server.data.remove("menulist");
        main = start(MainActivity.class, new Intent());
        assertTrue(options(main).isEmpty());
    }

    @Test
    public void recreatedActivityKeepsTheScreenShown() {
        choose(main, "クーポン");
        controller.recreate();
        idle();
        main = (MainActivity) controller.get();
        assertEquals("クーポン", main.mTitleText.getText().toString());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void couponTapOpensItsPage() {
        choose(main, "クーポン");
        List<View> rows = rows(main);
        assertEquals(Arrays.asList("お会計10%割引"), texts(rows.get(0)));
        click(rows.get(1));
        assertEquals(string("domainURL") + "page/coupon/2", openedPage());
    }

    @Test
    public void faqCategoriesThenQuestionsThenAnswerPage() {
        choose(main, "よくある質問");
        click(rows(main).get(0));
        assertEquals("ご予約について", main.mTitleText.getText().toString());
        assertEquals(Arrays.asList("予約は必要ですか？"), texts(rows(main).get(0)));
        click(rows(main).get(1));
        assertEquals(string("domainURL") + "page/faq/2", openedPage());
        main.onBackPressed();
        idle();
        assertEquals("よくある質問", main.mTitleText.getText().toString());
    }

    @Test
    public void menuCategoriesThenOriginMenuThenPage() {
        choose(main, "メニュー");
        click(rows(main).get(1));
        assertEquals("ディナー", main.mTitleText.getText().toString());
        assertTrue(texts(rows(main).get(0)).contains("おまかせコース"));
        click(rows(main).get(0));
        assertEquals(string("domainURL") + "page/menu/3", openedPage());
    }

    @Test
    public void appLinkOnPageBringsMainBack() {
        String url = string("domainURL") + "page/news/1";
        WebViewActivity page = start(WebViewActivity.class, new Intent().putExtra("URL", url));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://main"));
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
