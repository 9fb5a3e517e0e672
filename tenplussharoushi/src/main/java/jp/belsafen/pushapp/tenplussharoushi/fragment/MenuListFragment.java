/*
 * Shows a server-provided menu as a pull-to-refresh list. On first view creation it sends a GET to
 * the URL given to newInstance through HttpPostTask; the task reports back through result_job,
 * which takes the "menulist" array and calls setView to attach a MenuIndexRecyclerViewAdapter and
 * the refresh handler. The fetched array is kept in the fragment, so recreating the view (for
 * example on returning from the back stack) redraws from it without a new request. Pulling to
 * refresh repeats the same request.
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
public class MenuListFragment extends BaseFragment {

    /**
     * Null until the first successful response; once set, onCreateView reuses it instead of
     * reloading.
     */
    private JSONArray mIndexList = null;

    private View mRootView;

    public static MenuListFragment newInstance(String next_url) {
        MenuListFragment fragment = new MenuListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", next_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_menu_list, container, false);

        SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int col = pref.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(col);

        if (mIndexList != null) {
            setView();
        } else {
            reloadData();
        }

        return mRootView;
    }

    public void reloadData() {
        HttpPostTask httppost = new HttpPostTask(this,0);
        // Sends the URL stored by newInstance, the string "GET" and an empty body; the response
        // arrives in result_job with tag 0.
        httppost.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    public void setView() {
        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        // If the list view is not a RecyclerView, no adapter is attached but the refresh handler
        // is still wired.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter is created on every load, so refreshed data replaces the old list
            // entirely.
            recyclerView.setAdapter(new MenuIndexRecyclerViewAdapter(mIndexList, mListener));
        }

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        // Stops the pull-to-refresh spinner once the new data is bound; on a first load it is not
        // spinning and this is skipped.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject rjson,int tag) {
        try {
            // A response without "menulist" is logged and ignored, leaving the old list on screen
            // and any refresh spinner still running.
            mIndexList = rjson.getJSONArray("menulist");
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
