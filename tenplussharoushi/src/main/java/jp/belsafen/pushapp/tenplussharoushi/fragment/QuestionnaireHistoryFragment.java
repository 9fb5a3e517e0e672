/*
 * Shows a refreshable list of past questionnaire entries fetched from the URL given to
 * newInstance. onCreateView and onResume each send a GET through HttpPostTask with this fragment
 * as the callback. result_job receives the parsed JSON, keeps its "menu" array in mIndexList, and
 * either builds the RecyclerView through setView or pushes the array into the existing adapter. A
 * pull-to-refresh calls reloadData again, and a response with no items shows a placeholder panel.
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
import android.widget.LinearLayout;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class QuestionnaireHistoryFragment extends BaseFragment {

    /**
     * Created by setView and null until the first response is handled; result_job checks it to
     * choose between building and updating.
     */
    private QuestionnaireHistoryRecyclerViewAdapter mAdapter;
    private View mRootView;
    private JSONArray mIndexList = null;

    /**
     * Stores the URL under "NEXT_URL". Both reloadData and onResume read it back from the
     * arguments, so the fragment must be created through this method.
     */
    public static QuestionnaireHistoryFragment newInstance(String url) {
        QuestionnaireHistoryFragment fragment = new QuestionnaireHistoryFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionnaireHistoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_questionnaire_list, container, false);

        // Background color saved under "BACKGROUNDCOLOR" in the "DataSave" preferences; it is
        // transparent when never set.
        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int background = data.getInt("BACKGROUNDCOLOR", Color.TRANSPARENT);
        mRootView.setBackgroundColor(background);

        reloadData();

        return mRootView;
    }

    public void reloadData() {

        // This request is tagged 0, and result_job answers type 0 by rebuilding the list view.
        HttpPostTask hpRequest = new HttpPostTask(QuestionnaireHistoryFragment.this, 0);
        String url = getArguments().getString("NEXT_URL");
        hpRequest.execute(url, "GET", "");

    }

    /**
     * Each call builds a new adapter on the current mIndexList and registers the refresh listener
     * again. It must run after result_job has stored the array.
     */
    public void setView() {
        View view = mRootView.findViewById(R.id.list);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new QuestionnaireHistoryRecyclerViewAdapter(mIndexList, mListener);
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


        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void result_job(JSONObject data, int type) {
        // A null result only stops the spinner and keeps the list already on screen.
        if (data == null) {
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
            return;
        }
        try {
            mIndexList = data.getJSONArray("menu");
            LinearLayout no_item = (LinearLayout) mRootView.findViewById(R.id.history_no_date);
            // An empty array still goes through setView, so the list is bound to zero rows and the
            // spinner stops.
            if (mIndexList.length() == 0) {
                no_item.setVisibility(View.VISIBLE);
                setView();
            } else {
                no_item.setVisibility(View.GONE);

                // the adapter is still missing if the first load returned no items
                if (type == 0 || mAdapter == null) {
                    setView();
                } else {
                    mAdapter.changeDataSet(mIndexList);
                    mAdapter.notifyDataSetChanged();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //リロード動き
        HttpPostTask hpRequest = new HttpPostTask(QuestionnaireHistoryFragment.this, 1);
        String url = getArguments().getString("NEXT_URL");
        hpRequest.execute(url, "GET", "");
    }
}
