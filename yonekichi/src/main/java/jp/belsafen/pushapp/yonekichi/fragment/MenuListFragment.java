/*
 * Fetches a menu list from the URL given at creation, keeps its menulist array, and shows it in a
 * RecyclerView through MenuIndexRecyclerViewAdapter. reloadData starts an HttpPostTask GET.
 * result_job takes the reply, stores the array and calls setView, which builds the adapter and
 * wires swipe-to-refresh back to reloadData. When the view is rebuilt after data has loaded, the
 * stored array is shown without another request.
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

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MenuListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MenuListFragment extends BaseFragment {

    private View mRootView;

    /**
     * null until a reply with a menulist arrives; kept on the fragment, so it outlives view
     * recreation.
     */
    private JSONArray mIndexList = null;


    /**
     * The URL is stored under NEXT_URL, which reloadData reads on every load and refresh.
     */
    public static MenuListFragment newInstance(String url) {
        MenuListFragment fragment = new MenuListFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_menu_list, container, false);

        final SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", android.content.Context.MODE_PRIVATE);

        int bc = pref.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(bc);

        // Reuses a list that is already loaded, so returning to this fragment shows it at once
        // instead of sending another request.
        if (mIndexList != null) {
            setView();
        } else {
            reloadData();
        }

        return mRootView;
    }

    public void reloadData(){
        // Flag 0 is passed along with this fragment; result_job below does not branch on the flag.
        // The empty third argument is the body of the GET.
        HttpPostTask task = new HttpPostTask(this, 0);
        task.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    /**
     * Each call builds a new adapter over the current array, so a refresh replaces every row.
     */
    public void setView(){
        View view = mRootView.findViewById(R.id.list);
        // If the view is not a RecyclerView the list is skipped, but the refresh listener is still
        // wired below.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new MenuIndexRecyclerViewAdapter(mIndexList, mListener));
        }

        SwipeRefreshLayout layout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // Ends the spinner started by a swipe now that fresh data is showing.
        if (layout.isRefreshing()) {
            layout.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject result,int Flag){
        try {
            // A reply without menulist throws before setView; the catch stops the spinner, and any
            // earlier list stays on screen.
            mIndexList = result.getJSONArray("menulist");
            setView();
        } catch(JSONException e){
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }
    }
}
