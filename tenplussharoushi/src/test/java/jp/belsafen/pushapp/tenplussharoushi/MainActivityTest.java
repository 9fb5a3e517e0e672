package jp.belsafen.pushapp.tenplussharoushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.google.firebase.auth.FirebaseAuth;

import jp.belsafen.pushapp.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The main screen: the menu of json/getMenu/ as home, and the content screens behind it, on a tall screen. */
@Config(qualifiers = "h2000dp")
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
    @SuppressWarnings("unchecked")
    public void menuHomeRowsOpenTheirScreensTitledAndReload() throws Exception {
        assertEquals("テンプラス社労士", main.mTitleText.getText().toString());
        List<List<String>> rows = new ArrayList<>();
        for (View row : rows(main)) {
            rows.add(texts(row));
        }
        List<List<String>> menu = new ArrayList<>();
        for (Object entry : (List<?>) server.data.get("menulist")) {
            Map<?, ?> m = (Map<?, ?>) entry;
            menu.add(Arrays.asList(string((String) m.get("thumb")), (String) m.get("menu")));
        }
        assertEquals(menu, rows);

        choose(main, "クーポン");
        assertEquals("クーポン", main.mTitleText.getText().toString());
        main.onBackPressed();
        idle();
        choose(main, "トップ");
        assertEquals("テンプラス社労士", main.mTitleText.getText().toString());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        choose(main, "ホームページ");
        assertEquals(string("domainURL") + "page/about", openedPage());

        ((List<Object>) server.data.get("menulist")).remove(0);
        ((Map<String, Object>) ((List<Object>) server.data.get("menulist")).get(0)).put("thumb", "fa_no_such_icon");
        pullDown(main);
        assertEquals(menu.size() - 1, rows(main).size());
        assertEquals(Arrays.asList(menu.get(1).get(1)), texts(rows(main).get(0)));
    }

    @Test
    public void directchatRowSignsInWhenBoundAndOpensChatStart() throws Exception {
        String sid = prefs().getString("SID", "");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(sid + "@messaging.example", "YOUR_PASSWORD");
        main = start(MainActivity.class, new Intent());
        assertTrue(prefs().getBoolean("AUTH", false));
        choose(main, "チャット");
        assertEquals("チャット", main.mTitleText.getText().toString());
        assertTrue(main.findViewById(R.id.start_button) != null);
    }

    @Test
    public void newsHeadsWithFirstItemListsTheRestAndReloads() throws Exception {
        choose(main, "お知らせ");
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
