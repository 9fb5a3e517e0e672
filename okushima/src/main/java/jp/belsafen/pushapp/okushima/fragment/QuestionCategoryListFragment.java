/*
 * Fetches the JSON at the "NEXT_URL" argument and lists the categories in its "menu" object
 * through QuestionCategoryIndexRecyclerViewAdapter, with pull-to-refresh repeating the fetch. A
 * second argument, "NEXT_TYPE", is copied into mType in onCreateView and handed to each new
 * adapter, which sends it along with every row click. result_job stores the object and calls
 * setView, which relies on mRootView and mType from onCreateView. A reply without a "menu" object
 * only stops the spinner and keeps the current list.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class QuestionCategoryListFragment extends BaseFragment {

    /**
     * The "menu" object keyed "1", "2", ... from the latest reply that had one.
     */
    private JSONObject mIndexList = null;
    private View mRootView;
    /**
     * Read from the arguments when the view is created; null if newInstance was given null.
     */
    private String mType;

    /**
     * Both values go into the arguments bundle, which the fragment manager keeps when it
     * re-creates the fragment through the empty constructor.
     */
    public static QuestionCategoryListFragment newInstance(String next_url, String next_type){
        QuestionCategoryListFragment fragment = new QuestionCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("NEXT_URL", next_url);
        bundle.putString("NEXT_TYPE", next_type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionCategoryListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_questionnaire_list, container, false);
        mRootView = view;
        SharedPreferences pref = view.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int backColor = pref.getInt("BACKGROUNDCOLOR", 0);
        view.setBackgroundColor(backColor);

        // Set before the fetch starts, so it is in place when setView builds the adapter.
        mType = getArguments().getString("NEXT_TYPE");

        reloadData();

        return view;
    }

    public void reloadData() {
        // GET with an empty body and mode 0; result_job ignores the mode.
        new HttpPostTask(this, 0).execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    /**
     * Builds a new adapter for each reply, so a refresh replaces the whole list, and ends any
     * running pull-to-refresh.
     */
    public void setView(){

        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new QuestionCategoryIndexRecyclerViewAdapter(mIndexList, mListener, mType));
        }
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        if(swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * A missing or non-object "menu" throws before mIndexList changes, so the old list stays.
     */
    @Override
    public void result_job(JSONObject json, int mode) {
        try {
            mIndexList = json.getJSONObject("menu");
            setView();
        } catch (JSONException e) {
            // Stopped here because setView, which normally clears the spinner, is not reached on
            // this path.
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }
    }

}
