/*
 * Shows gallery images in a two-column grid with swipe-to-refresh, loaded from a URL given at
 * creation. onCreateView starts the request by handing this fragment to HttpPostTask. result_job
 * takes the gallery array from a JSON object and calls setView, which applies the saved background
 * color, attaches a GalleryIndexRecyclerViewAdapter and ends any running refresh. A swipe calls
 * reloadData, which repeats the same request.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryListFragment extends BaseFragment {

    private View mRootView;
    /**
     * Holds the latest image array. It is null until the first JSON object is handled, and each
     * successful reload replaces it whole.
     */
    private JSONArray mIndexList = null;

    // コンストラクタ
    public GalleryListFragment() {
    }

    /**
     * The URL is stored under NEXT_URL in the arguments Bundle, so every reload, including one
     * after the fragment is recreated, uses the same address.
     */
    public static GalleryListFragment newInstance(String next_url) {
        GalleryListFragment fragment = new GalleryListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", next_url);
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
        mRootView = inflater.inflate(R.layout.fragment_gallery_list, container, false);

        reloadData();

        return mRootView;
    }

    public void reloadData() {
        HttpPostTask task = new HttpPostTask(this, 0);
        String next_url = getArguments().getString("NEXT_URL");
        task.execute(next_url, "GET", "");
    }

    public void setView() {
        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        // The saved color is applied here rather than in onCreateView, so before the first
        // response the root keeps the layout's own background. The default 0 is transparent.
        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int backColor = data.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(backColor);
        view.setBackgroundColor(backColor);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // With a span count of 2, items fill rows of two cells from left to right.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.setAdapter(new GalleryIndexRecyclerViewAdapter(mIndexList, mListener));
        }
        final SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // Ends the spinner started by a swipe. A first load has none to end.
        if (mySwipeRefreshLayout.isRefreshing()) {
            mySwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject obj, int mode) {
        try {
            // A response without a gallery array goes to the catch, which stops the spinner and
            // keeps the current grid.
            mIndexList = obj.getJSONArray("gallery");
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }
    }
}
