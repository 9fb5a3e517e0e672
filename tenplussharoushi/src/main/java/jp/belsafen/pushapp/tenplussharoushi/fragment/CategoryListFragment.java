/*
 * Shows a pull-to-refresh list of either FAQ or menu entries fetched as JSON from a URL.
 * newInstance stores the URL and the category type in the arguments. onCreateView sets the
 * background from the saved "BACKGROUNDCOLOR" preference and starts the first request. Each reply
 * reaches result_job, which takes the "faq" array when the type is "faq" and the "menu" array
 * otherwise. setView then binds a new adapter and links the refresh gesture back to reloadData, so
 * every refresh repeats the same request.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class CategoryListFragment extends BaseFragment {

    /**
     * Holds the entries from the latest reply; it is null until the first one arrives and is
     * replaced as a whole on each reload.
     */
    private JSONArray mIndexList = null;
    /**
     * Read in result_job to choose the array, and passed to the adapter.
     */
    private String categoryType = "";
    private View mRootView;

    /**
     * 新しいインスタンスを作成するファクトリーメソッド。
     * @return A new instance of fragment CategoryListFragment.
     */
    public static CategoryListFragment newInstance(String next_url, String type) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", next_url);
        args.putString("CATEGORY_TYPE", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_origin_menu_list, container, false);

        //テストカラー設定
        SharedPreferences prefData = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // A missing preference gives 0, which as an ARGB color is fully transparent.
        int BACKGROUNDCOLOR = prefData.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(BACKGROUNDCOLOR);

        reloadData();
        // Assigned just after the request starts; result_job reads it, so it must hold the type
        // before any reply is handled.
        categoryType = getArguments().getString("CATEGORY_TYPE");

        return mRootView;
    }

    public void reloadData(){
        // Uses job id 0, which result_job never checks because this fragment makes only this one
        // kind of request.
        HttpPostTask task = new HttpPostTask(this,0);
        task.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    public void setView(){
        View list = mRootView.findViewById(R.id.list);
        // The adapter is attached only when the list view is a RecyclerView, and each reply builds
        // a new layout manager and adapter instead of updating the old ones.
        if (list instanceof RecyclerView) {
            Context context = list.getContext();
            RecyclerView recyclerView = (RecyclerView) list;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new CategoryIndexRecyclerViewAdapter(mIndexList, mListener, categoryType));
        }

        // swipe refresh layoutを引っ張った際に呼ばれるリスナを実装
        SwipeRefreshLayout pullToRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        // Stops the spinner after a pull-to-refresh; on the first load it is not refreshing, so
        // nothing changes.
        if(pullToRefresh.isRefreshing()){
            pullToRefresh.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject obj, int job_id){
        try{
            if ( categoryType.equals("faq") == true) {
                mIndexList = obj.getJSONArray("faq");
            }else {
                mIndexList = obj.getJSONArray("menu");
            }
            setView();
        }catch(JSONException e){
            // When the array key is missing, the old list stays on screen and only the spinner is
            // stopped.
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }
    }

}
