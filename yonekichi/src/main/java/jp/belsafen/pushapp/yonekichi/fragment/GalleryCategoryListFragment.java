/*
 * Fetches gallery categories from the URL given to newInstance and shows them as a vertical list.
 * onCreateView inflates the layout, tints the root with the saved background color and calls
 * reloadData, which runs an HttpPostTask as a GET with an empty body. result_job stores the
 * "gallery" array from the JSON result in mIndexList and calls setView. setView attaches a
 * GalleryCategoryIndexRecyclerViewAdapter with mListener and routes swipe-to-refresh back to
 * reloadData.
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
 * A fragment representing a list of Items.
 * <p/>
 */
public class GalleryCategoryListFragment extends BaseFragment  {

    /**
     * Latest "gallery" array; null until the first successful result_job.
     */
    private JSONArray mIndexList = null;
    private View mRootView;

    public GalleryCategoryListFragment() {
    }

    /**
     * reloadData reads the URL back from "NEXT_URL" on every load, so instances need this factory
     * or that argument key.
     */
    public static GalleryCategoryListFragment newInstance(String NextURL) {
        GalleryCategoryListFragment fragment = new GalleryCategoryListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", NextURL);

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
        mRootView = inflater.inflate(R.layout.fragment_gallery_category_list, container, false);
        SharedPreferences prefs = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int baseColor = prefs.getInt("BACKGROUNDCOLOR",0);

        mRootView.setBackgroundColor(baseColor);

        // Loading starts as soon as the view exists; setView looks up views inside mRootView, so
        // mRootView must be assigned first.
        reloadData();

        return mRootView;
    }

    public void reloadData() {
        // Job id 0 is passed to the task; result_job here ignores job_id.
        HttpPostTask task = new HttpPostTask(this, 0);
        task.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    public void setView(){
        View view = mRootView.findViewById(R.id.list);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Each load creates a new layout manager and adapter, replacing what was shown.
            recyclerView.setAdapter(new GalleryCategoryIndexRecyclerViewAdapter(mIndexList, mListener));
        }


        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        // The listener is reattached on every setView; each pull sends a fresh request to the same
        // URL.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // Ends the spinner after a pull-to-refresh has delivered new data.
        if(swipeRefresh.isRefreshing()){
            swipeRefresh.setRefreshing(false);
        }

    }

    @Override
    public void result_job(JSONObject result, int job_id){
        try {
            mIndexList = result.getJSONArray("gallery");

            setView();
        } catch (JSONException e) {
            // On a result without a "gallery" array the old list is kept, and the spinner is
            // stopped here since setView did not run.
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }

    }


}
