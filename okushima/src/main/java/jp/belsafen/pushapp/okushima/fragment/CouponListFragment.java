/*
 * Shows a refreshable list of coupons fetched from the URL passed to newInstance. onCreateView
 * applies the saved background colour and starts a GET. result_job takes the "coupon" array from
 * the reply, and setView installs a new CouponIndexRecyclerViewAdapter over it and ends any
 * running pull-to-refresh. Pulling starts the same GET again.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * クーポン一覧表示用Fragment
 */
public class CouponListFragment extends BaseFragment {

    private View mRootView; // レイアウト格納
    private JSONArray  mIndexList = null; // データ格納用

    /**
     * こちらのメソッドからインスタンス化すること
     * @param str_nextUrl String URL
     * @return Fragment
     */
    public static CouponListFragment newInstance(String str_nextUrl) {
        // Arguments must be set through this method, because reloadData reads NEXT_URL from them
        // on every load, including each pull-to-refresh.
        CouponListFragment fragment = new CouponListFragment();
        // 引数にURL保存
        Bundle args = new Bundle();
        args.putString("NEXT_URL",str_nextUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public CouponListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // レイアウト作成
        mRootView = inflater.inflate(R.layout.fragment_gallery_category_list, container, false);
        SharedPreferences preferences = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int color = preferences.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(color);
        reloadData();
        return mRootView;
    }

    /**
     * HttpPostTaskのインスタンスを作成しGETを行う
     */
    public void reloadData() {
        // Request code 0 is not checked in result_job; any reply is treated as coupon data.
        HttpPostTask task = new HttpPostTask(this, 0);
        task.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    /**
     * Viewを設定を行う
     */
    public void setView() {
        final View view = mRootView.findViewById(R.id.list);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // Each successful reply replaces the adapter, so the list shows only the latest fetch.
            recyclerView.setAdapter(new CouponIndexRecyclerViewAdapter(mIndexList, mListener));
        }

        // リロード処理をセット
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadData();
                    }
                }
        );
        // Runs after the new data is in place, stopping the spinner that a pull started.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject json_Obj, int requestCode) {
        try {
            // 取得したJSONをListに格納
            mIndexList = json_Obj.getJSONArray("coupon");
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
