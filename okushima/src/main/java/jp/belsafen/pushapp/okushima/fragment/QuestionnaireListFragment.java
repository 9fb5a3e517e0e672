/*
 * Shows the list of available questionnaires, fetched as JSON from the URL stored in the fragment
 * arguments. HttpPostTask calls result_job with the parsed response and a mode. Mode 0, from the
 * first load and from pull-to-refresh, rebuilds the adapter through setView, and mode 1, from
 * onResume, updates the existing adapter. Each handled response also stores the "history" URL in
 * mHistoryUrl for other code to read.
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

public class QuestionnaireListFragment extends BaseFragment {
    private View mRootView;
    /**
     * Null until a response with a "history" key has been parsed. A response that fails before
     * that key is read leaves the previous value in place.
     */
    public String mHistoryUrl = null;
    /**
     * Holds the latest "menu" array; the adapter keeps a reference to this same array.
     */
    private JSONArray mIndexList = null;
    /**
     * Stays null until setView first runs; result_job rebuilds instead of updating while it is
     * null.
     */
    private QuestionnaireIndexRecyclerViewAdapter mAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionnaireListFragment() {
    }

    /**
     * reloadData and onResume read the URL back from "NEXT_URL", so the fragment must be created
     * here or be given that argument.
     */
    public static QuestionnaireListFragment newInstance(String url) {
        QuestionnaireListFragment fragment = new QuestionnaireListFragment();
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
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_questionnaire_list, container, false);
        SharedPreferences settings = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int backgroundcolor = settings.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(backgroundcolor);

        reloadData();

        return mRootView;
    }

    /**
     * Mode 0 makes result_job rebuild the adapter and reattach the refresh listener.
     */
    public void reloadData() {
        String url = getArguments().getString("NEXT_URL");
        new HttpPostTask(this,0).execute(url,"GET","");
    }

    /**
     * Replaces both the layout manager and the adapter on each call, so scroll position is not
     * kept across rebuilds.
     */
    public void setView() {
        View view = mRootView.findViewById(R.id.list);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new QuestionnaireIndexRecyclerViewAdapter(mIndexList,mListener);
            recyclerView.setAdapter(mAdapter);
        }
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // Ends the spinner started by a pull-to-refresh once the new data is in place.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject json,int mode) {
        try {
            // A missing "menu" key skips both the list update and the history URL.
            mIndexList = json.getJSONArray("menu");
            if (mode == 0 || mAdapter == null) {
                setView();
            } else {
                mAdapter.changeDataSet(mIndexList);
                mAdapter.notifyDataSetChanged();
            }
            // Read after the list is updated, so a missing "history" key still leaves the new list
            // showing.
            mHistoryUrl = json.getString("history");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String url = getArguments().getString("NEXT_URL");
        // On first display this runs after onCreateView, so two requests go out with modes 0 and
        // 1. Mode 1 also builds the adapter if it arrives first.
        new HttpPostTask(this,1).execute(url,"GET","");
    }
}
