/*
 * Binds a JSON array of coupons to full-width image cards in the home_image_pager layout. Card and
 * image heights are scaled from the display width. The image is loaded by GetTopImageTask from the
 * entry's "image" URL, and "title" fills the detail text. A tap passes the entry's "next" URL and
 * title to the fragment listener through its two-argument callback.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.GetTopImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CouponIndexRecyclerViewAdapter extends RecyclerView.Adapter<CouponIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * The array is held as given, and getItemCount reads its length on each call.
     */
    private final JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    CouponIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and all cards share one layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_image_pager, parent, false);

        // サムネイルサイズの調整
        ViewGroup.LayoutParams view_params = view.getLayoutParams();
        Point display_size = new Point();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(display_size);
        // The display width is in pixels and integer division runs first, so a 1080-pixel-wide
        // screen gives 1080 / 10 * 6 = 648 pixels of card height, and 1085 gives the same.
        view_params.height = display_size.x / 10 * 6;   // 画面幅をもとにした高さ
        view.setLayoutParams(view_params);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // mItem is stored so the click listener reads the entry bound to this holder at tap
            // time.
            holder.mItem = mIndexList.getJSONObject(position);

            // サムネイルサイズの調整
            ViewGroup.LayoutParams image_params = holder.mThumbView.getLayoutParams();
            Point display_size = new Point();
            WindowManager wm = (WindowManager) holder.mView.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getSize(display_size);
            // The image height is set on every bind to 3/4 of the display width, so a 1080-pixel
            // width gives 270 * 3 = 810.
            image_params.height = display_size.x / 4 * 3;   // 画面幅をもとにした高さ
            holder.mThumbView.setLayoutParams(image_params);
            // サムネイル読込み
            GetTopImageTask task = new GetTopImageTask(holder.mThumbView);
            task.execute(holder.mItem.getString("image"));

            holder.mTitleView.setText(holder.mItem.getString("title"));         // タイトル
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener taps are ignored. Unlike the category adapter, no type is
                // passed.
                if (null != mListener) {
                    try {
                        mListener.onFragmentInteraction(holder.mItem.getString("next"), holder.mItem.getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mIndexList.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mThumbView; // サムネイル
        final TextView  mDateView;  // 表示日(新着)
        final TextView  mTitleView; // タイトル
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView      = view;
            mThumbView = ((ImageView) view.findViewById(R.id.listImageView));
            mDateView  = ((TextView) view.findViewById(R.id.dateTextView));
            mTitleView = ((TextView) view.findViewById(R.id.detailTextView));

            // FontAwesome を利用
            Typeface font_awesome = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            // The date view is blanked and, like the title, drawn in FontAwesome loaded from
            // assets.
            mDateView.setText("");
            mDateView.setTypeface(font_awesome);
            mTitleView.setTypeface(font_awesome);

            // レイアウト調整
            SharedPreferences data_save = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            // Only the background colour is read from "DataSave", and an unset value is 0, which
            // is fully transparent. The text colour stays as the layout sets it.
            int background_color = data_save.getInt("BACKGROUNDCOLOR", 0);
            view.setBackgroundColor(background_color);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
