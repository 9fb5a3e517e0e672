/*
 * Shows the top screen: a swipeable pager of large images with captions above a list of index
 * entries, both built from one JSON reply fetched from the URL given to newInstance. onCreateView
 * shows a progress bar, then either starts the fetch through reloadData or, when both arrays are
 * already held from an earlier fetch, rebuilds the views at once. The reply comes back through
 * result_job, which stores the imagelist and index arrays and calls setView. setView therefore
 * needs both arrays and mRootView to be set. Pulling to refresh repeats the fetch and follows the
 * same path.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.GetTopImageTask;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メイン画面TOPフラグメントクラス
 */
public class TopListFragment extends BaseFragment {

    private View mRootView;
    /**
     * Both arrays belong to the fragment rather than the view, so they outlast onCreateView and
     * let a re-created view skip the network call.
     */
    private JSONArray mImageList;
    private JSONArray mIndexList;
    private ProgressBar mProgressBar;

    /**
     * 新しいインスタンスを生成
     * @return 生成したクラスのインスタンス
     */
    public static TopListFragment newInstance(String nextUrl) {
        TopListFragment fragment = new TopListFragment();
        Bundle args = new Bundle();
        // reloadData reads this key on every fetch, so the argument must be set before the
        // fragment is shown.
        args.putString("NEXT_URL", nextUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_top_list, container, false);

        //ルートビューの背景色をテーマ設定に合わせる
        SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        int BackgroundColor = pref.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(BackgroundColor);

        //プログレスバーを表示
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress);
        mProgressBar.setVisibility(View.VISIBLE);

        // Both arrays are set together in result_job, so a null in either means no complete reply
        // has arrived yet.
        if (mIndexList == null || mImageList == null) {
            //非同期通信でウェブからトップ画面読み込み
            reloadData();
        } else {
            //データ取得済みの場合、再取得せずViewを生成
            setView();
        }
        return mRootView;
    }

    /**
     *非同期通信でサイトからTOPデータを取得
     */
    public void reloadData(){
        // Passes this fragment and request id 0 to the task, with GET and an empty body. The reply
        // is handled in result_job, which does not look at the id.
        HttpPostTask task = new HttpPostTask(this, 0);
        task.execute(getArguments().getString("NEXT_URL"), "GET", "");
    }

    /**
     *JSONデータからビューを生成
     */
    public void setView(){
        //プログレスバーを非表示
        mProgressBar.setVisibility(View.GONE);

        //ビューページャー設定
        List<FrameLayout> pageList = new ArrayList<>();
        // Builds every page up front, one FrameLayout per image entry. The pager adapter below
        // only attaches and detaches these views.
        for(int i=0;i<mImageList.length();i++){
            FrameLayout fl = (FrameLayout)LayoutInflater.from(mRootView.getContext()).inflate(R.layout.home_image_pager, null, false);
            ImageView iv = (ImageView)fl.findViewById(R.id.listImageView);

            //ImageViewのレイアウトをリサイズ
            ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
            Point ds = new Point();
            Display disp = ((WindowManager) mRootView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            disp.getSize(ds);
            int width = ds.x;
            // Gives the image a 4:3 landscape height from the screen width. The division runs
            // first on ints, so a width of 1080 gives 270*3 = 810, and a width of 1082 also gives
            // 810.
            int height = width/4*3;
            layoutParams.height = height;
            iv.setLayoutParams(layoutParams);

            TextView detailView = (TextView)fl.findViewById(R.id.detailTextView);

            GetTopImageTask imageTask = new GetTopImageTask(iv);
            try {
                // The download starts before the caption is read, so a missing explain key still
                // leaves the image loading while the caption and background stay as inflated.
                imageTask.execute(mImageList.getJSONObject(i).getString("image"));
                detailView.setText(mImageList.getJSONObject(i).getString("explain"));
                ImageView bgiv = (ImageView)fl.findViewById(R.id.bgImage);
                // The background behind the caption is shown only when the explain text is
                // non-empty. INVISIBLE keeps its space in the layout.
                if (mImageList.getJSONObject(i).getString("explain").equals("")) {
                    bgiv.setVisibility(View.INVISIBLE);
                } else {
                    bgiv.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            pageList.add(fl);
        }

        MyPagerAdapter pagerAdapter = new MyPagerAdapter(pageList);
        ViewPager vp = (ViewPager) mRootView.findViewById(R.id.container);

        // The pager gets the same 4:3 height as its pages, so the pages fit it exactly.
        ViewGroup.LayoutParams layoutParams = vp.getLayoutParams();
        Point ds = new Point();
        Display disp = ((WindowManager) mRootView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        disp.getSize(ds);
        int width = ds.x;
        int height = width/4*3;
        layoutParams.height = height;
        vp.setLayoutParams(layoutParams);

        vp.setAdapter(pagerAdapter);

        //リスト生成
        View view = mRootView.findViewById(R.id.list);

        // The list is set up only when the view with this id is a RecyclerView; otherwise the
        // index data is not shown.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new TopIndexRecyclerViewAdapter(mIndexList, mListener));
        }

        //リロード処理の設定
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        // Each refresh starts a new fetch. The old views stay in place until result_job calls
        // setView again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TopListFragment.this.reloadData();
            }
        });
        //リロード表示を止める
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    //非同期通信のコールバック処理
    @Override
    public void result_job(JSONObject result, int requestId) {

        try {
            // A missing key stops before setView, so the progress bar stays visible. If only index
            // is missing, mImageList already holds the new value.
            mImageList = result.getJSONArray("imagelist");
            mIndexList = result.getJSONArray("index");
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * トップ画面ビューページャー用のアダプタークラス
     */
    public class MyPagerAdapter extends PagerAdapter {

        /**
         * Holds the prebuilt page views. Each view also serves as its own key object for the
         * pager.
         */
        List<FrameLayout> viewList;

        MyPagerAdapter(List<FrameLayout> viewlist){
            this.viewList = viewlist;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the prebuilt page to the container and returns the same view as its key, which
            // isViewFromObject then matches by equality.
            container.addView(viewList.get(position));
            return viewList.get(position);

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page. The view stays in viewList and is added again when the pager
            // needs it.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }
        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v.equals(o);
        }
    }

}
