/*
 * Shows a category list for a URL and type given to newInstance. onCreateView reads the type from
 * the arguments and starts a GET request. result_job takes the "menu" object from the response,
 * and setView builds a QuestionCategoryIndexRecyclerViewAdapter that passes the type on with every
 * tap. Swipe-to-refresh repeats the request and rebuilds the adapter.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * カテゴリ一覧を表示するフラグメント。
 */
public class QuestionCategoryListFragment extends BaseFragment {

    private final static String NEXT_URL = "NEXT_URL";
    /**
     * Bundle key for the type string, which ends up as the middle argument of the listener
     * callback.
     */
    private final static String NEXT_TYPE = "NEXT_TYPE";

    private String mType;
    private JSONObject mIndexList = null; // メニュー一覧
    private View mRootView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuestionCategoryListFragment() {
    }

    public static QuestionCategoryListFragment newInstance(String next, String type) {
        QuestionCategoryListFragment fragment = new QuestionCategoryListFragment();
        Bundle args = new Bundle();
        args.putString(NEXT_URL, next);
        args.putString(NEXT_TYPE, type);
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
        SharedPreferences preference = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // 0 is the fallback when no color was saved, meaning a transparent background.
        mRootView.setBackgroundColor(preference.getInt("BACKGROUNDCOLOR", 0));
        // Read before the request starts, so mType is set by the time result_job calls setView.
        mType = getArguments().getString(NEXT_TYPE);
        reloadData();
        return mRootView;
    }

    public void reloadData() {
        // Request type 0 goes to the task with this fragment.
        HttpPostTask task = new HttpPostTask(this, 0);
        task.execute(getArguments().getString(NEXT_URL), "GET", "");
    }

    public void setView() {
        View view = mRootView.findViewById(R.id.list);
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Each response builds a new adapter, replacing the list and its scroll position.
            recyclerView.setAdapter(new QuestionCategoryIndexRecyclerViewAdapter(mIndexList, mListener, mType));
        }
        SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        // Set again on each setView call; refreshing re-fetches the same URL.
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // Only this call clears the refresh indicator, after fresh data is bound.
        if (mySwipeRefreshLayout.isRefreshing()) {
            mySwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject job, int requestType) {
        try {
            // Here "menu" must be an object keyed "1", "2", and so on, not an array; a wrong type
            // throws and skips setView.
            mIndexList = job.getJSONObject("menu");
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
