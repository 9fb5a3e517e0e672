/*
 * Loads a news feed from the URL stored in the fragment arguments and shows it in two parts. The
 * first entry of the "news" array fills a header with a large image, a date and a title, and every
 * later entry goes to a RecyclerView. onCreateView starts the request through reloadData. The
 * reply arrives in result_job, which splits the array into mImageList and mIndexList and then
 * calls setView to bind both. Pulling the SwipeRefreshLayout repeats the same request-and-rebind
 * cycle.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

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

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.GetTopImageTask;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュース一覧を表示するFragment。
 * 先頭の記事を上部の画像に、残りをRecyclerViewに表示する。
 */
public class NewsListFragment extends BaseFragment {

    private View mRootView;
    /**
     * Holds entries 1..n-1 of the "news" array, while entry 0 is kept apart in mImageList. Both
     * stay null until the first reply is handled.
     */
    private JSONArray mIndexList = null;
    private JSONObject mImageList = null;

    /**
     * Returns a new instance of this fragment for the given URL.
     */
    public static NewsListFragment newInstance(String url) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL",url);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_news_list, container, false);
        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // Background colour saved under "DataSave". When nothing is stored, the default 0 is a
        // fully transparent colour.
        int backgroundColor = data.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(backgroundColor);
        reloadData();
        return mRootView;
    }

    public void reloadData(){
        // Issues the GET asynchronously, so nothing on screen changes until result_job runs with
        // the reply.
        new HttpPostTask(this,0).execute(getArguments().getString("NEXT_URL"), "GET", "");
    }
    public void setView(){
        FrameLayout pager = (FrameLayout) mRootView.findViewById(R.id.home_image_pager);

        ImageView image = (ImageView) pager.findViewById(R.id.listImageView);
        ViewGroup.LayoutParams imageParam = image.getLayoutParams();

        Point size = new Point();
        WindowManager wm = (WindowManager)mRootView.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(size);
        // Height is about 60% of the screen width. The integer division happens first, so a
        // 1080-px-wide screen gives 108*6 = 648, and a 1085-px screen gives the same.
        imageParam.height = size.x/10 * 6;

        image.setLayoutParams(imageParam);

        TextView dateText = (TextView) pager.findViewById(R.id.dateTextView);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
        Date date;
        TextView chapterDetailText = (TextView) pager.findViewById(R.id.detailTextView);
        GetTopImageTask task = new GetTopImageTask(image);
        try {
            // The inner try catches only a date ParseException, so a bad date leaves the date text
            // unchanged while the image, title and click handler are still set. A missing key
            // instead throws JSONException to the outer catch, which skips everything after it up
            // to the list setup.
            try {
                date = sdf.parse(mImageList.getString("regdate"));
                SimpleDateFormat sdf_output = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
                dateText.setText(sdf_output.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            task.execute(mImageList.getString("image"));
            chapterDetailText.setText(mImageList.getString("title"));
            ImageView bgimageView = (ImageView) pager.findViewById(R.id.bgImage);
            // The bgImage backdrop is shown only when the title is non-empty.
            if((mImageList.getString("title")).equals("")){
                bgimageView.setVisibility(View.INVISIBLE);
            } else{
                bgimageView.setVisibility(View.VISIBLE);
            }
            pager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener comes from BaseFragment, and when it is null a tap does nothing.
                    // The keys are read at tap time from whatever mImageList holds then.
                    if (null != mListener){
                        try {
                            mListener.onFragmentInteraction(mImageList.getString("next"),mImageList.getString("title"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        View listView = mRootView.findViewById(R.id.list);
        if (listView instanceof RecyclerView) {
            Context context = listView.getContext();
            RecyclerView recyclerView = (RecyclerView) listView;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter is built on every reply, so a refresh replaces the whole list rather
            // than updating it.
            recyclerView.setAdapter(new NewsIndexRecyclerViewAdapter(mIndexList, mListener));
        }
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });
        // This is where a pull-to-refresh ends: the spinner started by the gesture is stopped once
        // the new data has been bound.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void result_job(JSONObject contents , int bindId) {
        try {
            // optJSONObject yields null for an empty array, and an empty JSONObject is put in its
            // place so setView has an object. Its getString calls then throw JSONException, and
            // the header stays unfilled.
            mImageList = contents.getJSONArray("news").optJSONObject(0);
            if (mImageList == null) {
                mImageList = new JSONObject();
            }
            mIndexList = new JSONArray();
            // Copies from index 1 onward. For example, 5 news items give a header from item 0 and
            // a list of 4.
            for(int i=1; i< contents.getJSONArray("news").length(); i++){
                mIndexList.put(contents.getJSONArray("news").get(i));
            }
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
