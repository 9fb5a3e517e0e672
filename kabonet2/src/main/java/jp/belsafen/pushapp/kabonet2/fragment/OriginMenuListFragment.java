/*
 * Fetches a menu from the URL in the fragment arguments and lists its "menu" array in a
 * RecyclerView through OriginMenuIndexRecyclerViewAdapter. onCreateView applies the saved
 * background colour and starts the request. result_job receives the reply and calls setView, which
 * installs a fresh adapter and wires pull-to-refresh back to reloadData.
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

/**
 * メニュー一覧を表示するFragment。
 * RecyclerViewを表示する。
 */
public class OriginMenuListFragment extends BaseFragment {

    private View mRootView;
    /**
     * Stays null until the first successful reply, and setView is only called after it is set.
     */
    private JSONArray mIndexList = null;

    /**
     * Returns a new instance of this fragment for the given URL.
     */
    public static OriginMenuListFragment newInstance(String url) {
        OriginMenuListFragment fragment = new OriginMenuListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL",url);
        fragment.setArguments(args);
        return fragment;
    }

    public OriginMenuListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_origin_menu_list, container, false);
        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int backgroundColor = data.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(backgroundColor);
        reloadData();
        return mRootView;
    }

    public void reloadData(){
        // Sends an asynchronous GET with an empty body; the reply is handled in result_job.
        new HttpPostTask(this,0).execute(getArguments().getString("NEXT_URL"), "GET", "");
    }
    public void setView(){
        View listView = mRootView.findViewById(R.id.list);
        if (listView instanceof RecyclerView) {
            Context context = listView.getContext();
            RecyclerView recyclerView = (RecyclerView) listView;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Every reply builds a new adapter, so a refresh replaces the whole list.
            recyclerView.setAdapter(new OriginMenuIndexRecyclerViewAdapter(mIndexList, mListener));
        }
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        // Pulling restarts the request, and the spinner keeps turning until the next setView stops
        // it below.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject contents , int bindId) {
        try {
            // A reply without a "menu" array is logged, and the previous list, if any, stays on
            // screen.
            mIndexList = contents.getJSONArray("menu");
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
