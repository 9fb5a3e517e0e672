/*
 * Shows a refreshable list of questionnaire entries from the URL given to newInstance.
 * onCreateView and onResume each send a GET through HttpPostTask. result_job stores the "menu"
 * array and either builds the RecyclerView through setView or updates the existing adapter, and a
 * pull-to-refresh calls reloadData again. Each response also supplies a "history" URL, which is
 * kept in mHistoryUrl.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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

public class QuestionnaireListFragment extends BaseFragment {


    private QuestionnaireIndexRecyclerViewAdapter mAdapter;
    private View mRootView;
    /**
     * Set from the "history" field only after the menu has been handled. If parsing "menu" fails
     * first, it keeps its previous value.
     */
    public String mHistoryUrl = null;
    private JSONArray mIndexList = null;

    /**
     * Stores the URL under "NEXT_URL"; both reloadData and onResume read it from the arguments.
     */
    public static QuestionnaireListFragment newInstance(String url) {
        QuestionnaireListFragment fragment = new QuestionnaireListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionnaireListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_questionnaire_list, container, false);

        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int background = data.getInt("BACKGROUNDCOLOR", Color.TRANSPARENT);
        mRootView.setBackgroundColor(background);

        reloadData();

        return mRootView;
    }

    public void reloadData() {

        // This request is tagged 0, and result_job answers it by rebuilding the list.
        HttpPostTask hpRequest = new HttpPostTask(QuestionnaireListFragment.this, 0);
        String url = getArguments().getString("NEXT_URL");
        hpRequest.execute(url, "GET", "");

    }

    /**
     * Creates a new adapter on mIndexList each time and attaches the refresh listener again, so
     * result_job must have stored the array first.
     */
    public void setView() {
        View view = mRootView.findViewById(R.id.list);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new QuestionnaireIndexRecyclerViewAdapter(mIndexList, mListener);

            recyclerView.setAdapter(mAdapter);
        }

        SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // リロード
                reloadData();
            }
        });


        // Stops the spinner started by a pull-to-refresh once the new list is bound.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject data, int type) {
        try {
            mIndexList = data.getJSONArray("menu");
            // Type 1 responses reuse the adapter, except before any adapter exists, as on first
            // display when this request and the one from onCreateView both run.
            if (type == 0 || mAdapter == null) {
                setView();
            } else {
                mAdapter.changeDataSet(mIndexList);
                mAdapter.notifyDataSetChanged();
            }

            mHistoryUrl = data.getString("history");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //リロード動き
        HttpPostTask hpRequest = new HttpPostTask(QuestionnaireListFragment.this, 1);
        String url = getArguments().getString("NEXT_URL");
        hpRequest.execute(url, "GET", "");
    }

}
