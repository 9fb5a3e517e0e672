/*
 * Loads the "menu" JSON array from the URL in the arguments and lists it through
 * OriginMenuIndexRecyclerViewAdapter. onCreateView inflates the layout, applies the saved
 * background colour and calls reloadData, which starts an HttpPostTask with mode 0. result_job
 * stores the array and calls setView, which attaches a new adapter and makes pull-to-refresh call
 * reloadData again. setView uses mRootView and mIndexList, so it depends on onCreateView having
 * run first.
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

/**
 * A fragment representing a list of menu items.
 */
public class OriginMenuListFragment extends BaseFragment {

    /**
     * Inflated in onCreateView. setView and the result_job error path look up views through it, so
     * it must be set before either runs.
     */
    private View mRootView;

    /**
     * Replaced by the "menu" array of each successful response and passed to a new adapter in
     * setView.
     */
    private JSONArray mIndexList = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OriginMenuListFragment() {
    }

    /**
     * reloadData reads "NEXT_URL" from these arguments, so a fragment needs them before its view
     * is created.
     */
    @SuppressWarnings("unused")
    public static OriginMenuListFragment newInstance(String next) {
        OriginMenuListFragment fragment = new OriginMenuListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", next);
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
        mRootView = inflater.inflate(R.layout.fragment_origin_menu_list, container, false);

        SharedPreferences pref_data = mRootView.getContext().getSharedPreferences("DataSave",
                Context.MODE_PRIVATE);
        int bgColor = pref_data.getInt("BACKGROUNDCOLOR", 0x00000000);
        mRootView.setBackgroundColor(bgColor);

        // The request starts here, and the list stays empty until result_job hands the data to
        // setView.
        reloadData();

        return mRootView;
    }

    public void reloadData(){
        // Mode 0 is passed, but result_job here ignores the mode and handles every response the
        // same way.
        HttpPostTask task_getHttp = new HttpPostTask(this, 0);
        task_getHttp.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    public void setView(){

        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        // If R.id.list is not a RecyclerView, no adapter is attached.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Building a new adapter on each setView is how a refresh replaces the old rows.
            recyclerView.setAdapter(new OriginMenuIndexRecyclerViewAdapter(mIndexList, mListener));
        }

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        // Each pull-to-refresh repeats the same request, whose result comes back through
        // result_job into setView again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // Stops a spinner left running by pull-to-refresh now that the new list is attached.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }


    @Override
    public void result_job(JSONObject rtn_json, int mode_reload) {
        try {
            // getJSONArray throws if "menu" is missing or is not an array, which skips setView.
            mIndexList = rtn_json.getJSONArray("menu");
            setView();
        } catch (JSONException e) {
            // On a bad response, the previous list stays and only the refresh spinner is stopped.
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }
    }
}
