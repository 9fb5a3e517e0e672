/*
 * Fetches gallery images from the URL given to newInstance and shows them in a two-column grid
 * with pull-to-refresh. onCreateView only inflates the layout and calls reloadData, which starts
 * an HttpPostTask GET with this fragment passed in. result_job takes the "gallery" array from the
 * response JSON into mIndexList and calls setView, which applies the saved background color and
 * binds the array through GalleryIndexRecyclerViewAdapter. setView reads mRootView, so
 * onCreateView must have run first.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*************************
 * ギャラリークラス
 ************************/
public class GalleryListFragment extends BaseFragment {

    private View mRootView;
    private JSONArray mIndexList = null;


    public static GalleryListFragment newInstance(String url) {
        GalleryListFragment fragment = new GalleryListFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_gallery_list, container, false);

        // データを読み直す
        reloadData();

        return mRootView;
    }


    public void reloadData() {
        // get url and get data
        HttpPostTask httpPost = new HttpPostTask(this, 0);
        // Needs the "NEXT_URL" argument from newInstance; a fragment built without it has null
        // arguments here.
        httpPost.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }


    public void setView () {
        View recyclerView = mRootView.findViewById(R.id.list);

        // Unlike the list fragments, the color is applied only once data arrives, to both the root
        // and the list; the default 0 is transparent.
        int backgroundColor = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE).getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(backgroundColor);
        // Called before the instanceof check, so the list id must resolve to some view or this
        // throws.
        recyclerView.setBackgroundColor(backgroundColor);


        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            ((RecyclerView)recyclerView).setLayoutManager(new GridLayoutManager(context, 2));
            ((RecyclerView)recyclerView).setAdapter(new GalleryIndexRecyclerViewAdapter(mIndexList, mListener));
        }

        final SwipeRefreshLayout swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh);
        // Replaces the previous listener on each load; a pull reruns the same GET.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadData();
                    }
                }
        );
        // Ends the spinner a pull started once the grid is rebound.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void result_job (JSONObject ret_json, int group) {

        try {
            this.mIndexList = ret_json.getJSONArray("gallery");
            setView();
        } catch (JSONException e) {
            // A missing or non-array "gallery" entry keeps the old grid and only stops the
            // spinner.
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }
    }
}
