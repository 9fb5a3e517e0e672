/*
 * Fetches a news feed from the URL stored in the arguments and shows it as a header panel above a
 * scrolling list. onCreateView keeps the inflated root, applies the stored background colour and
 * calls reloadData, which starts an HttpPostTask given this fragment and mode 0. result_job
 * handles the JSON reply by splitting its "news" array into the first entry (mImageList) and the
 * rest (mIndexList), then calls setView. setView reads mRootView and both fields, so it can only
 * run after onCreateView and result_job have set them. Tapping the header sends its "next" and
 * "title" to mListener, and pulling down to refresh repeats the fetch.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.GetTopImageTask;
import jp.belsafen.pushapp.okushima.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class NewsListFragment extends BaseFragment {

    /**
     * Every "news" entry after the first, rebuilt on each reply and handed to a new list adapter.
     */
    private JSONArray mIndexList = null;
    /**
     * First "news" entry, shown in the header; it becomes an empty object when there is none, so
     * getString in setView throws JSONException instead of hitting null.
     */
    private JSONObject mImageList = null;
    /**
     * Kept from onCreateView so setView can find child views when the reply arrives later.
     */
    private View mRootView;

    /**
     * The URL goes into the arguments under "NEXT_URL", which reloadData reads again on every
     * fetch.
     */
    public static NewsListFragment newInstance(String next_url){
        NewsListFragment fragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("NEXT_URL", next_url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewsListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        mRootView = view;
        // With no stored colour the default 0 is a fully transparent background.
        SharedPreferences pref = view.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int backColor = pref.getInt("BACKGROUNDCOLOR", 0);
        view.setBackgroundColor(backColor);


        // The view returns before any data exists; it is filled only once result_job calls
        // setView.
        reloadData();

        return view;
    }

    public void reloadData() {
        // GET with an empty body and mode 0; result_job here does not look at the mode.
        new HttpPostTask(this, 0).execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    /**
     * Builds a new adapter and sets the refresh listener on every call, so each refresh replaces
     * the whole list rather than updating it.
     */
    public void setView(){

        FrameLayout topView = (FrameLayout)mRootView.findViewById(R.id.home_image_pager);
        ImageView imageView = (ImageView)topView.findViewById(R.id.listImageView);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        Point size = new Point();
        WindowManager windowManager = (WindowManager) mRootView.getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        // Height is 60% of the display width with integer division first: a width of 1080 gives
        // 1080/10*6 = 648, and 1085 also gives 108*6 = 648.
        layoutParams.height = size.x/10*6;
        imageView.setLayoutParams(layoutParams);
        TextView blogDate = (TextView)topView.findViewById(R.id.dateTextView);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        TextView titleZone = (TextView)topView.findViewById(R.id.detailTextView);
        GetTopImageTask blogTop = new GetTopImageTask(imageView);

        try {
            try {
                // A "regdate" that does not parse only skips the date text, but a missing key
                // throws JSONException, which escapes this inner block and skips the rest of the
                // header setup.
                Date date = df.parse(mImageList.getString("regdate"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
                blogDate.setText(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String url = mImageList.getString("image");
            blogTop.execute(url);

            titleZone.setText(mImageList.getString("title"));
            ImageView bgImage = (ImageView)topView.findViewById(R.id.bgImage);
            // Both branches set visibility because setView runs again after each refresh and must
            // undo an earlier hide.
            if(mImageList.getString("title").equals("")){
                bgImage.setVisibility(View.INVISIBLE);
            }else {
                bgImage.setVisibility(View.VISIBLE);
            }
            // mImageList is read at click time, so after a refresh the tap sends the newest
            // header's values; a null mListener makes the tap do nothing.
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        try {
                            mListener.onFragmentInteraction(mImageList.getString("next"), mImageList.getString("title"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        // Only a RecyclerView gets the layout manager and adapter; any other view under this id is
        // left unfilled.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new NewsIndexRecyclerViewAdapter(mIndexList, mListener));
        }
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // Ends a pull-to-refresh spinner once new data has been bound.
        if(swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Example: a four-entry "news" array gives one header object and a three-entry list; an empty
     * array gives an empty header object and an empty list. A missing "news" key throws before
     * either field changes, so setView is not called.
     */
    @Override
    public void result_job(JSONObject json, int mode) {
        try {
            mImageList = json.getJSONArray("news").optJSONObject(0);
            if (mImageList == null) {
                mImageList = new JSONObject();
            }

            // The first entry is shown at the top; the rest make up the list
            mIndexList = new JSONArray();
            // Starts at 1 because entry 0 is the header.
            for (int i = 1; i < json.getJSONArray("news").length(); i++){
                mIndexList.put(json.getJSONArray("news").get(i));
            }

            setView();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
