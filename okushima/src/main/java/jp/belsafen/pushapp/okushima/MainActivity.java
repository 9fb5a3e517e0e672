package jp.belsafen.pushapp.okushima;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import jp.belsafen.pushapp.okushima.fragment.BaseFragment;
import jp.belsafen.pushapp.okushima.fragment.CategoryListFragment;
import jp.belsafen.pushapp.okushima.fragment.CouponListFragment;
import jp.belsafen.pushapp.okushima.fragment.DirectChatDetailFragment;
import jp.belsafen.pushapp.okushima.fragment.DirectChatStartFragment;
import jp.belsafen.pushapp.okushima.fragment.FaqListFragment;
import jp.belsafen.pushapp.okushima.fragment.GalleryCategoryListFragment;
import jp.belsafen.pushapp.okushima.fragment.GalleryDetailFragment;
import jp.belsafen.pushapp.okushima.fragment.GalleryListFragment;
import jp.belsafen.pushapp.okushima.fragment.MessageMainFragment;
import jp.belsafen.pushapp.okushima.fragment.NewsListFragment;
import jp.belsafen.pushapp.okushima.fragment.OriginMenuListFragment;
import jp.belsafen.pushapp.okushima.fragment.QuestionCategoryListFragment;
import jp.belsafen.pushapp.okushima.fragment.QuestionnaireHistoryAnswerFragment;
import jp.belsafen.pushapp.okushima.fragment.QuestionnaireHistoryFragment;
import jp.belsafen.pushapp.okushima.fragment.QuestionnaireListFragment;
import jp.belsafen.pushapp.okushima.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * メイン画面：メニューの先頭をホームに、メニュー項目はツールバーのメニューに表示する
 */
public class MainActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {

    private static final int HISTORY_ITEM = 1000;
    public TextView mTitleText;
    private JSONArray mMenuList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mTitleText = (TextView) findViewById(R.id.main_toolbar_title);

        // テーマ色を各画面が読む設定に保存
        SharedPreferences preferences = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        preferences.edit()
                .putInt("BACKGROUNDCOLOR", ContextCompat.getColor(this, R.color.backgroundColor))
                .putInt("FONTCOLOR", ContextCompat.getColor(this, R.color.fontColor))
                .putInt("LIGHTFONTCOLOR", ContextCompat.getColor(this, R.color.lightFontColor))
                .apply();

        // 戻ったときは表示中の画面のタイトルに戻す
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                int count = manager.getBackStackEntryCount();
                mTitleText.setText(count > 0 ? manager.getBackStackEntryAt(count - 1).getName() : homeTitle());
                invalidateOptionsMenu();
            }
        });

        // チャットは画面に出ている間だけ受信する
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager manager, Fragment fragment) {
                if (fragment instanceof DirectChatDetailFragment) {
                    ((DirectChatDetailFragment) fragment).startFirebase(MainActivity.this);
                }
            }

            @Override
            public void onFragmentPaused(FragmentManager manager, Fragment fragment) {
                if (fragment instanceof DirectChatDetailFragment) {
                    ((DirectChatDetailFragment) fragment).stopFirebase();
                }
            }
        }, false);

        Resources resources = getResources();
        String url = resources.getString(R.string.domainURL)
                + "json/getMenu/?client=" + resources.getString(R.string.clientID)
                + "&sid=" + preferences.getString("SID", "");
        new HttpPostTask(this, 1).execute(url, "GET", "");
    }

    @Override
    public void result_job(JSONObject json, int taskNo) {
        if (taskNo == 1 && json != null) {
            if (json.optJSONArray("menulist") != null) {
                mMenuList = json.optJSONArray("menulist");
            }
            invalidateOptionsMenu();
            // 作り直しでは戻された画面のまま
            if (getSupportFragmentManager().findFragmentById(R.id.main_container) == null) {
                showHome();
            }
        }
    }

    private String homeTitle() {
        JSONObject home = mMenuList.optJSONObject(0);
        return home == null ? getString(R.string.app_name) : home.optString("menu");
    }

    /**
     * メニューの先頭の画面をホームとして表示
     */
    private void showHome() {
        JSONObject home = mMenuList.optJSONObject(0);
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (home != null) {
            onFragmentInteraction(home.optString("link"), home.optString("next"), null);
        }
        mTitleText.setText(homeTitle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < mMenuList.length(); i++) {
            menu.add(Menu.NONE, i, i, mMenuList.optJSONObject(i).optString("menu"));
        }
        if (getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof QuestionnaireListFragment) {
            menu.add(Menu.NONE, HISTORY_ITEM, HISTORY_ITEM, "回答履歴");
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (item.getItemId() == HISTORY_ITEM && current instanceof QuestionnaireListFragment) {
            show(QuestionnaireHistoryFragment.newInstance(((QuestionnaireListFragment) current).mHistoryUrl), "回答履歴", null);
            return true;
        }
        JSONObject entry = mMenuList.optJSONObject(item.getItemId());
        if (entry == null) {
            return super.onOptionsItemSelected(item);
        }
        onFragmentInteraction(entry.optString("link"), entry.optString("next"), entry.optString("menu"));
        return true;
    }

    /**
     * 画面を表示する（タイトルなしはホーム）
     */
    private void show(Fragment fragment, String title, String tag) {
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment, tag)
                .setPrimaryNavigationFragment(fragment); // 戻るキーは画面の中の重なりから閉じる
        if (title != null) {
            transaction.addToBackStack(title);
            mTitleText.setText(title);
        }
        transaction.commit();
    }

    @Override
    public void onFragmentInteraction(String link, String next, String title) {
        switch (next) {
            case "index":
                showHome();
                break;
            case "news":
            case "news2":
                show(NewsListFragment.newInstance(link), title, null);
                break;
            case "message":
                show(MessageMainFragment.newInstance(), title, "mainmessage");
                break;
            case "directchat":
                show(DirectChatStartFragment.newInstance(title, link), title, null);
                break;
            case "directchat_detail":
                show(DirectChatDetailFragment.newInstance(link), title, null);
                break;
            case "faq_cate":
                show(CategoryListFragment.newInstance(link, "faq"), title, null);
                break;
            case "faq":
                show(FaqListFragment.newInstance(link), title, null);
                break;
            case "menu_cate":
                show(CategoryListFragment.newInstance(link, "menu"), title, null);
                break;
            case "menu":
                show(OriginMenuListFragment.newInstance(link), title, null);
                break;
            case "gallery_cate":
                show(GalleryCategoryListFragment.newInstance(link), title, null);
                break;
            case "gallery":
                show(GalleryListFragment.newInstance(link), title, null);
                break;
            case "questionnaire_cate":
                show(QuestionCategoryListFragment.newInstance(link, "questionnaire"), title, null);
                break;
            case "elearning_cate":
                show(QuestionCategoryListFragment.newInstance(link, "elearning"), title, null);
                break;
            case "questionnaire":
            case "elearning":
                show(QuestionnaireListFragment.newInstance(link), title, null);
                break;
            case "coupon":
                show(CouponListFragment.newInstance(link), title, null);
                break;
            default:
                onFragmentInteraction(link, title);
        }
    }

    @Override
    public void onFragmentInteraction(String url, String title) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    @Override
    public void onFragmentInteraction(JSONObject item, String title) {
        show(GalleryDetailFragment.newInstance(item), title, null);
    }

    @Override
    public void onFragmentInteraction() {
    }

    @Override
    public void onFragmentInteraction(Bundle bundle) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (current instanceof QuestionnaireHistoryFragment) {
            show(QuestionnaireHistoryAnswerFragment.newInstance(bundle.getString("next")), bundle.getString("title"), null);
        } else if (current instanceof QuestionnaireListFragment) {
            Intent intent = new Intent(getApplicationContext(), QuestionActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("hbcolor", rgb(R.color.headerBackColor));
            intent.putExtra("hfcolor", rgb(R.color.headerFontColor));
            startActivity(intent);
        }
    }

    /**
     * 色リソースを "R.G.B" 形式にする
     */
    private String rgb(int colorId) {
        int color = ContextCompat.getColor(this, colorId);
        return Color.red(color) + "." + Color.green(color) + "." + Color.blue(color);
    }

    /**
     * メッセージ画面の上に作成・詳細画面を重ねる
     */
    @Override
    public void onFragmentInteraction(Fragment fragment, String tag) {
        getSupportFragmentManager().findFragmentByTag("mainmessage").getChildFragmentManager().beginTransaction()
                .replace(R.id.create_container, fragment, tag)
                .addToBackStack(null)
                .commit();
    }
}
