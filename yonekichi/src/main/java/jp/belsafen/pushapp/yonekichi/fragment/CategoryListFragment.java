/*
 * Shows a pull-to-refresh list of FAQ entries or menu categories fetched from a server URL.
 * newInstance stores the URL and a category type in the arguments, and onCreateView starts the
 * request. result_job picks the "faq" or "menu" array by that type, then setView builds a fresh
 * CategoryIndexRecyclerViewAdapter on it. Swiping down repeats the same request, and each reply
 * replaces the whole list.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************************************************
 * こだわりメニュー、よくあるご質問フラグメント
 *
 **************************************************************************************************/
public class CategoryListFragment extends BaseFragment {

    private       JSONArray mIndexList = null;
    private View    mRootView;
    /**
     * Filled from the CATEGORY_TYPE argument. "faq" selects the FAQ array and any other value
     * selects the menu array.
     */
    private String  categoryType      = "";

    /***********************************************************************************************
     * フラグメントの新規生成
     *
     * @return CategoryListFragment
     **********************************************************************************************/
    public static CategoryListFragment newInstance(String next_url, String category_type) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", next_url);
        args.putString("CATEGORY_TYPE", category_type);
        fragment.setArguments(args);
        return fragment;
    }

    /***********************************************************************************************
     * コンストラクタ (FragmentTransaction 実行時に、自動的に呼び出される)
     **********************************************************************************************/
    public CategoryListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_origin_menu_list, container, false);

        // 背景色の設定
        SharedPreferences data_save = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int background_color = data_save.getInt("BACKGROUNDCOLOR", 0);
        // A missing BACKGROUNDCOLOR reads as 0, which gives a fully transparent background.
        mRootView.setBackgroundColor(background_color);

        /* サーバーからデータ一覧を取得後リストを表示します。 */
        reloadData();

        Bundle args = getArguments();
        // The type is copied to a field because result_job and the adapter read it from there, not
        // from the arguments.
        String category_type = args.getString("CATEGORY_TYPE");
        this.categoryType = category_type;

        return mRootView;
    }

    /**
     * サーバーからデータ一覧を取得後リストを表示します。
     */
    public void reloadData() {
        Bundle   args = getArguments();
        // result_job does not look at job number 0, so every reply to this fragment is treated as
        // list data.
        HttpPostTask task = new HttpPostTask(this, 0);
        task.execute(args.getString("NEXT_URL"), "GET", "");
    }

    /**
     * データ一覧の情報をもとに読み込み後のテンプレートに埋め込みを行います。
     */
    public void setView() {
        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        // The adapter is attached only when R.id.list is a RecyclerView; any other view is left
        // untouched.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter is set on every load, so each reply fully replaces the previous rows.
            recyclerView.setAdapter(new CategoryIndexRecyclerViewAdapter(mIndexList, mListener, categoryType));
        }

        // 更新可能にする
        SwipeRefreshLayout swipe_refresh_layout =
                (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);

        // The listener is attached again on each setView, and a swipe reruns reloadData with the
        // same NEXT_URL.
        swipe_refresh_layout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadData();
                    }
                }
        );
        // 処理終了後に更新アイコンを消す
        if (swipe_refresh_layout.isRefreshing()) {
            // The spinner is cleared here on success and in result_job's catch on a parse failure,
            // so a refresh that gets a reply stops either way.
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    /**
     * リストデータ取得後に処理
     *
     * @param data 取得した JSON
     * @param job_no 処理番号
     */
    @Override
    public void result_job(JSONObject data, int job_no) {
        try {
            if (categoryType.equals("faq")) {
                // For type "faq" the reply must hold a "faq" array, and otherwise a "menu" array.
                // A missing array throws JSONException and keeps the current list.
                mIndexList = data.getJSONArray("faq");
            } else {
                mIndexList = data.getJSONArray("menu");
            }
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }
    }
}
