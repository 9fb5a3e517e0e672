/*
 * Shows a pull-to-refresh list of FAQ entries fetched from the URL passed to newInstance.
 * onCreateView inflates the layout, paints it with the stored background color and calls
 * reloadData, which starts an HttpPostTask with that URL and the GET method. result_job, the
 * callback that receives the JSON response, takes the "faq" array and calls setView, which
 * attaches a new FaqIndexRecyclerViewAdapter and stops the refresh spinner. A swipe runs
 * reloadData again, so each refresh replaces the adapter rather than updating the old one.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqListFragment extends BaseFragment {


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FaqListFragment() {
    }

    /**
     * Stores the URL under NEXT_URL in the arguments bundle, so it survives the framework
     * recreating the fragment with the empty constructor; reloadData reads it back on every load.
     */
    @SuppressWarnings("unused")
    public static FaqListFragment newInstance(String nextUrl) {
        FaqListFragment fragment = new FaqListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", nextUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private View mRootView;
    private JSONArray mIndexList = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_faq_list, container, false);
        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // The default 0 is fully transparent, so the layout's own look shows through until a color
        // is stored under BACKGROUNDCOLOR.
        int backColor = data.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(backColor);
        this.reloadData();
        return mRootView;
    }


    public void reloadData(){
        // Runs once when the view is first created and again on every swipe; each call starts a
        // new task with the stored URL.
        HttpPostTask httpPostTask = new HttpPostTask(this, 0);
        httpPostTask.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }
    public void setView(){
        View view = mRootView.findViewById(R.id.list);
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The new adapter replaces any earlier one, so the list shows only the array from the
            // latest response.
            recyclerView.setAdapter(new FaqIndexRecyclerViewAdapter(mIndexList, mListener));
        }
        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // Stops the spinner if a swipe started it; otherwise nothing changes.
        if ( swipeLayout.isRefreshing() ) {
            swipeLayout.setRefreshing( false ) ;
        }
    }

    @Override
    public void result_job(JSONObject response_json, int type) {
        try {
            // A response with no "faq" array throws here, and the catch keeps the old list on
            // screen and only stops the spinner.
            mIndexList = response_json.getJSONArray("faq");
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }
    }
}
