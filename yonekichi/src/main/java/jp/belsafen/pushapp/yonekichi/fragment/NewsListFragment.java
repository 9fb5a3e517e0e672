/*
 * Loads a JSON news feed from the URL passed in the arguments and shows it as one header entry
 * above a scrolling list. onCreateView inflates the layout, applies the saved background colour
 * and calls reloadData, which starts an HttpPostTask with mode 0. result_job takes the response's
 * "news" array, keeps entry 0 in mImageList and the rest in mIndexList, then calls setView.
 * setView fills the header, attaches a new NewsIndexRecyclerViewAdapter and wires pull-to-refresh
 * back to reloadData. setView reads mRootView and both lists, so it only works after onCreateView
 * has run and a response has been stored.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.GetTopImageTask;
import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of news items, headed by a top image entry.
 */
public class NewsListFragment extends BaseFragment {

    /**
     * News entries from index 1 onward, rebuilt as a new array on every result_job and handed to
     * the list adapter; null until the first response arrives.
     */
    private JSONArray mIndexList = null;
    /**
     * Entry 0 of "news", or an empty JSONObject when that entry is missing or not an object, so
     * setView never sees null here.
     */
    private JSONObject mImageList = null;

    /**
     * Set in onCreateView; setView and the result_job error path find child views through it, so
     * neither may run before onCreateView.
     */
    private View mRootView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NewsListFragment() {
    }

    /**
     * reloadData reads the URL back from "NEXT_URL", so the fragment needs the arguments set here
     * before its view is created.
     */
    @SuppressWarnings("unused")
    public static NewsListFragment newInstance(String next) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", next);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.fragment_news_list, container, false);

        SharedPreferences pref_data = mRootView.getContext().getSharedPreferences("DataSave",
                Context.MODE_PRIVATE);
        // When no colour has been saved, 0x00000000 is used, which is fully transparent ARGB.
        int bgColor = pref_data.getInt("BACKGROUNDCOLOR", 0x00000000);
        mRootView.setBackgroundColor(bgColor);

        // The request starts before the view is returned, so the header and list stay empty until
        // result_job calls setView.
        reloadData();

        return mRootView;
    }

    public void reloadData(){
        HttpPostTask task_getHttp = new HttpPostTask(this, 0);
        // The task gets three strings: the stored URL, the method "GET" and an empty third string.
        String[] urlStr = new String[]{getArguments().getString("NEXT_URL"), "GET", ""};

        task_getHttp.execute(urlStr);
    }

    public void setView(){
        FrameLayout frameLayout = (FrameLayout) mRootView.findViewById(R.id.home_image_pager);

        // Top image height is 60% of the screen width
        ImageView imageView = (ImageView) frameLayout.findViewById(R.id.listImageView);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        Point point = new Point();
        ((WindowManager) mRootView.getContext().
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        // Dividing before multiplying truncates first: a width of 1080 gives 108*6 = 648, and a
        // width of 1085 also gives 648.
        params.height = point.x/10*6;
        imageView.setLayoutParams(params);

        TextView tv_date = (TextView)frameLayout.findViewById(R.id.dateTextView);
        // Expected input form of the "regdate" value; the parsed date is shown again in the format
        // built below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        TextView detailTextView = (TextView)frameLayout.findViewById(R.id.detailTextView);

        GetTopImageTask task_topImg = new GetTopImageTask(imageView);

        // The outer catch covers any missing key in mImageList, such as when it is the empty
        // fallback object. The rest of the header setup, including the click listener, is then
        // skipped, but the list and refresh setup after this block still run.
        try {
            try {
                // If the date cannot be parsed, the date text is left unchanged and the image,
                // title and click setup still go ahead.
                Date date = sdf.parse(mImageList.getString("regdate"));
                // Reformats to the Japanese year/month/day form using the 年, 月 and 日 characters.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
                tv_date.setText(sdf2.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The image URL string goes to a GetTopImageTask bound to the header ImageView, which
            // was resized above.
            task_topImg.execute(mImageList.getString("image"));

            detailTextView.setText(mImageList.getString("title"));

            ImageView bgImageView = (ImageView) frameLayout.findViewById(R.id.bgImage);
            // An empty title hides the bgImage view and any other title shows it. Both branches
            // set it explicitly, so a reload into the same view restores visibility.
            if (mImageList.getString("title").equals("")) {
                bgImageView.setVisibility(View.INVISIBLE);
            }else {
                bgImageView.setVisibility(View.VISIBLE);
            }

            // The click handler reads mImageList and mListener when the tap happens, so after a
            // reload it sends the newest top entry's "next" and "title".
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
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

        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        // If R.id.list is not a RecyclerView, no adapter is attached and only the header shows
        // data.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter is built on each call, so a refresh replaces the old rows with the new
            // mIndexList.
            recyclerView.setAdapter(new NewsIndexRecyclerViewAdapter(mIndexList, mListener));
        }

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // Stops the spinner a pull-to-refresh started, once the refreshed data has been put on
        // screen.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void result_job(JSONObject rtn_json, int mode_reload) {
        try {
            // First entry is the top image, the rest form the list
            JSONArray jsonArray = rtn_json.getJSONArray("news");
            // optJSONObject returns null for an empty array or a non-object entry 0, which the
            // next lines replace with an empty object.
            mImageList = jsonArray.optJSONObject(0);
            if (mImageList == null) {
                mImageList = new JSONObject();
            }
            mIndexList = new JSONArray();
            // Starting at 1 skips the header entry: a "news" array of 4 entries gives mIndexList
            // 3, and an array of 1 or 0 gives an empty list.
            for (int i = 1; i < rtn_json.getJSONArray("news").length(); i++) {
                mIndexList.put(rtn_json.getJSONArray("news").get(i));
            }
            // Runs only after both mImageList and mIndexList hold the new response.
            setView();
        } catch (JSONException e) {
            // This runs when "news" is missing or is not an array. The old data stays on screen
            // and only the refresh spinner is stopped, so it does not keep spinning.
            e.printStackTrace();
            ((SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh)).setRefreshing(false);
        }
    }
}
