/*
 * Fetches a history menu from the URL given to newInstance and shows it as a swipe-to-refresh list
 * through QuestionnaireHistoryRecyclerViewAdapter. Requests start from onCreateView, from onResume
 * and from a pull-to-refresh gesture. result_job takes the parsed JSON and either rebuilds the
 * adapter through setView or swaps the new array into the existing adapter. When the "menu" array
 * is empty, a no-data layout is made visible. mIndexList and mAdapter are shared by all of these
 * paths.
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
import android.widget.LinearLayout;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireHistoryFragment extends BaseFragment{
    private QuestionnaireHistoryRecyclerViewAdapter mAdapter;

    /**
     * Null until the first response arrives; setView hands whatever array is current to a new
     * adapter.
     */
    private JSONArray mIndexList = null;

    private View mRootView = null;

    public static QuestionnaireHistoryFragment newInstance(String str) {
        QuestionnaireHistoryFragment fragment = new QuestionnaireHistoryFragment();
        Bundle bundle = new Bundle();
        // The URL is kept in the arguments under "NEXT_URL" and read again for every request.
        bundle.putString("NEXT_URL", str);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_questionnaire_list, container, false);
        SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int background_color = pref.getInt("BACKGROUNDCOLOR",0);
        mRootView.setBackgroundColor(background_color);
        // Requests with param 0. onResume also sends a request, so a first display starts two
        // loads of the same URL.
        reloadData();
        return mRootView;
    }

    public void reloadData() {
        new HttpPostTask(this,0).execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    /**
     * Creates a new layout manager and adapter on every call, which resets the list. It then
     * re-attaches the refresh listener and stops any running spinner.
     */
    public void setView() {
        View view =  mRootView.findViewById(R.id.list);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new QuestionnaireHistoryRecyclerViewAdapter(mIndexList,mListener);
            recyclerView.setAdapter(mAdapter);
        }

        SwipeRefreshLayout mSwipeRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        if(mSwipeRefresh.isRefreshing()){
            mSwipeRefresh.setRefreshing(false);
        }
    }

    public void result_job(JSONObject jsonObj, int param) {
        // A null result only stops the spinner and leaves the current list on screen.
        if(jsonObj == null){
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
            return;
        }
        try {
            mIndexList = jsonObj.getJSONArray("menu");
            LinearLayout noData = (LinearLayout) mRootView.findViewById(R.id.history_no_date);
            if(mIndexList.length()==0){
                noData.setVisibility(View.VISIBLE);
                // The empty array is still bound, so old rows do not stay behind the no-data view.
                setView();
            } else {
                noData.setVisibility(View.GONE);
                // param 0, or the absence of an adapter, forces a rebuild. Any other value, such
                // as 1 from onResume, swaps the data in place.
                if(param==0 || mAdapter == null) {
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
    public void onResume(){
        super.onResume();
        // Passes 1 so that, once an adapter exists, returning to this screen refreshes the rows
        // without rebuilding the list.
        new HttpPostTask(this,1).execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

}
