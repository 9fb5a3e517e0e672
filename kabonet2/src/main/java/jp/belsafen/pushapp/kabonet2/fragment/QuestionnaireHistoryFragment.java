/*
 * Fetches a questionnaire history list from the URL given to newInstance and shows it with
 * QuestionnaireHistoryRecyclerViewAdapter. Requests go through HttpPostTask: reloadData and
 * pull-to-refresh build the task with mode 0, and onResume builds it with mode 1. result_job reads
 * the "menu" array and toggles the no-data panel. For mode 0, or when no adapter exists yet, it
 * rebuilds the list through setView; otherwise it swaps the data in the existing adapter.
 * mRootView is set in onCreateView, and every later step relies on it.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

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

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireHistoryFragment extends BaseFragment {

    private View mRootView;

    // 履歴インデックス
    private JSONArray mIndexList = null;

    // アダプタ
    private QuestionnaireHistoryRecyclerViewAdapter mAdapter;

    /**
     * The framework re-creates fragments through this public no-argument constructor, so state is
     * carried in the arguments instead.
     */
    public QuestionnaireHistoryFragment() {
    }

    public static QuestionnaireHistoryFragment newInstance(String next_url) {
        QuestionnaireHistoryFragment fragment = new QuestionnaireHistoryFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the URL survives re-creation; reloadData and onResume read it
        // back.
        args.putString("NEXT_URL", next_url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_questionnaire_list, container, false);

        // 背景色
        SharedPreferences dataSave = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int main_color = dataSave.getInt("BACKGROUNDCOLOR", Color.TRANSPARENT);
        mRootView.setBackgroundColor(main_color);

        // The first request. onResume sends one too, so the initial display starts two requests.
        reloadData();

        return mRootView;
    }

    public void reloadData() {
        HttpPostTask request = new HttpPostTask(this, 0);
        // GET with an empty body, using mode 0, the value result_job treats as a full rebuild.
        request.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    /**
     * Creates a new layout manager and adapter on each call, and stops the refresh spinner that a
     * swipe started.
     */
    public void setView() {
        // Set the adapter
        View recyclerView = mRootView.findViewById(R.id.list);
        if (recyclerView instanceof RecyclerView) {
            Context context = recyclerView.getContext();
            RecyclerView mRecyclerView = (RecyclerView) recyclerView;
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new QuestionnaireHistoryRecyclerViewAdapter(mIndexList, mListener);
            mRecyclerView.setAdapter(mAdapter);
        }

        final SwipeRefreshLayout swipeRefreshLayout = mRootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        if(swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }


    @Override
    public void result_job(JSONObject result, int method) {
        // A null result leaves the current list in place and only stops the spinner.
        if (result == null) {
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
            return;
        }
        try {
            mIndexList = result.getJSONArray("menu");
            LinearLayout no_data = mRootView.findViewById(R.id.history_no_date);
            // An empty array still runs setView, so the list empties while the no-data panel
            // shows.
            if (mIndexList.length() == 0) {
                no_data.setVisibility(View.VISIBLE);
                setView();
            }else{
                no_data.setVisibility(View.GONE);
                // 初回、またはアダプタ未作成なら画面を構築する
                if(method == 0 || mAdapter == null) {
                    setView();
                }else{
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
        HttpPostTask request = new HttpPostTask(this, 1);
        request.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

}
