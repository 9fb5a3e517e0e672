/*
 * Shows a news screen: the first entry of a fetched news array becomes a large top item with
 * image, date and title, and the remaining entries fill a RecyclerView list. onCreateView starts a
 * GET request, result_job splits the returned "news" array into mImageList and mIndexList, and
 * setView then binds both to the layout. setView relies on result_job having filled these two
 * fields first. Pulling down the swipe layout repeats the same request and the same path. Taps on
 * the top item or on a list row go to the listener held by BaseFragment.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.GetTopImageTask;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュース一覧。先頭の記事をトップ画像として表示し、残りをリストに表示する。
 */
public class NewsListFragment extends BaseFragment {

    /**
     * Bundle key for the URL passed to newInstance; reloadData reads it again on every request, so
     * each refresh fetches the same address.
     */
    private final static String NEXT_URL = "NEXT_URL";
    private JSONArray mIndexList = null; // リスト画像(トップ画像を除く一覧画像のURI群)
    /**
     * After result_job runs, this is never null: it is the first news element, or an empty object
     * when the array is empty, so setView's lookups raise JSONException rather than
     * NullPointerException.
     */
    private JSONObject mImageList = null; // トップ画像(トップ画像のURI)
    private View mRootView;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewsListFragment() {
    }

    /**
     * Creating the fragment this way keeps the URL in the arguments Bundle, which the framework
     * restores when it recreates the fragment through the empty constructor.
     */
    public static NewsListFragment newInstance(String next) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString(NEXT_URL, next);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_news_list, container, false);
        SharedPreferences preference = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // The stored color defaults to 0 when unset, which as an ARGB color int is fully
        // transparent.
        mRootView.setBackgroundColor(preference.getInt("BACKGROUNDCOLOR",0));
        // The request starts before the view is returned, so the list and top image stay empty
        // until result_job calls setView.
        reloadData();
        return mRootView;
    }

    public void reloadData() {
        // The task is given this fragment and request type 0, the value passed to result_job here.
        HttpPostTask task = new HttpPostTask(this, 0);
        task.execute(getArguments().getString(NEXT_URL), "GET", "");
    }
    public void setView() {
        FrameLayout frame = (FrameLayout) mRootView.findViewById(R.id.home_image_pager);
        ImageView image = (ImageView) frame.findViewById(R.id.listImageView);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        Point size = new Point();
        WindowManager windowManager = (WindowManager) mRootView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = windowManager.getDefaultDisplay();
        disp.getSize(size);
        // Integer division drops the remainder before scaling, so the height is about six tenths
        // of the screen width, e.g. a width of 1085 gives 108 * 6 = 648.
        params.height = (size.x / 10) * 6;
        image.setLayoutParams(params);
        TextView dateTextView = (TextView) frame.findViewById(R.id.dateTextView);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        TextView detailTextView = (TextView) frame.findViewById(R.id.detailTextView);
        GetTopImageTask topImageTask = new GetTopImageTask(image);
        // A bad date only skips the date text (inner catch), while a missing key in mImageList
        // jumps to the outer catch and skips the image, title and click handler. Either way, the
        // list and swipe setup below still run. For an empty news array, the first getString
        // fails, so the top frame keeps whatever it showed before.
        try {
            try {
                // The value is parsed as yyyy-MM-dd and shown again with the yyyy年MM月dd日 pattern.
                Date insertDate = sdf.parse(mImageList.getString("regdate"));
                sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
                dateTextView.setText(sdf.format(insertDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            topImageTask.execute(mImageList.getString("image"));
            detailTextView.setText(mImageList.getString("title"));
            ImageView bgImage = (ImageView)frame.findViewById(R.id.bgImage);
            // The background image behind the title is hidden only when the title is exactly the
            // empty string.
            if(mImageList.getString("title").equals("")){
                bgImage.setVisibility(View.INVISIBLE);
            }else{
                bgImage.setVisibility(View.VISIBLE);
            }

            // mImageList is read when the tap happens, not when the listener is set, so a later
            // reload changes what a tap reports.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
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
        View view = mRootView.findViewById(R.id.list);
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The adapter gets only the entries after the first, so row 0 of the list is news
            // element 1.
            recyclerView.setAdapter(new NewsIndexRecyclerViewAdapter(mIndexList, mListener));
        }
        SwipeRefreshLayout mySwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        // The listener is set again on every setView call; each refresh starts a new request
        // through reloadData.
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // This is the only place the swipe indicator is turned off, so it stays on until a
        // response reaches setView.
        if (mySwipeRefreshLayout.isRefreshing()) {
            mySwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject job, int requestType) {
        try {
            // The first element becomes the top item. optJSONObject returns null when the array is
            // empty or element 0 is not an object, and the fallback below covers that case.
            mImageList = job.getJSONArray("news").optJSONObject(0);
            if (mImageList == null) {
                mImageList = new JSONObject();
            }
            mIndexList = new JSONArray();
            // The loop starts at 1 to leave out the top item: a news array of 5 elements gives a
            // list of 4. A missing "news" key throws before setView, leaving the previous data on
            // screen.
            for (int i = 1; i < job.getJSONArray("news").length(); i++) {
                mIndexList.put(job.getJSONArray("news").get(i));
            }
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
