/*
 * Shows a swipe-refreshable list of coupons fetched with GET from the URL given to newInstance.
 * onCreateView starts reloadData, and HttpPostTask later hands the parsed JSON to result_job.
 * result_job takes the "coupon" array and calls setView, which installs a new
 * CouponIndexRecyclerViewAdapter and stops the refresh spinner. Pulling to refresh reruns the same
 * request.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListFragment extends BaseFragment {
    private JSONArray mIndexList = null;
    private View mRootView;

    /**
     * reloadData reads NEXT_URL from the arguments, so the fragment must be created through this
     * method.
     */
    public static CouponListFragment newInstance(String url) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", url);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_gallery_category_list, container, false);


        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int backGroundColor = data.getInt("BACKGROUNDCOLOR", 0);

        mRootView.setBackgroundColor(backGroundColor);
        // The request runs asynchronously, so the list stays empty until result_job fills it.
        reloadData();

        return mRootView;
    }

    public void reloadData() {
        Bundle args = getArguments();
        String baseURL = args.getString("NEXT_URL");

        // The fragment is passed as receiver with job 0; result_job here ignores the job value.
        HttpPostTask postTask = new HttpPostTask(this, 0);
        //アクセス先のURLと通信方法をセット
        String url = baseURL;
        String method = "GET";

        // URLと通信方法をセットしてHttpPostTaskを実行
        postTask.execute(url, method, "");
    }

    /**
     * Each call replaces the adapter and re-registers the refresh listener, so swipe-to-refresh
     * only works after the first successful load.
     */
    public void setView() {

        // Set the adapter
        View mainList = mRootView.findViewById(R.id.list);
        if (mainList instanceof RecyclerView) {
            Context context = mainList.getContext();

            RecyclerView recyclerView = (RecyclerView) mainList;

            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            recyclerView.setAdapter(new CouponIndexRecyclerViewAdapter(mIndexList, mListener));
        }

        // リスナーを登録
        SwipeRefreshLayout mSwipeLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CouponListFragment.this.reloadData();
            }
        });

        // 更新中を表すアニメーションを消す
        if (mSwipeLayout.isRefreshing()) {
            mSwipeLayout.setRefreshing(false);
        }
    }


    @Override
    public void result_job(JSONObject jsObj, int job) {
        try {
            // The response must hold a "coupon" array; a missing key goes to the catch below.
            mIndexList = jsObj.getJSONArray("coupon");
            setView();

        } catch (JSONException e) {
            // On failure the spinner is stopped and the previous adapter, if any, stays on screen.
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }
    }


}
