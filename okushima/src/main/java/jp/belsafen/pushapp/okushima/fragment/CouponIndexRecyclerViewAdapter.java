/*
 * Binds a JSON array of coupons to large image rows for CouponListFragment; each entry gives an
 * "image" URL, a "title" and a "next" URL. Row and picture heights are worked out from the display
 * width, and the picture loads through GetTopImageTask. A tap passes next and title to the
 * fragment listener's two-argument onFragmentInteraction.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.GetTopImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CouponIndexRecyclerViewAdapter
        extends RecyclerView.Adapter<CouponIndexRecyclerViewAdapter.ViewHolder> {

    private final JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    CouponIndexRecyclerViewAdapter(JSONArray indexList, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = indexList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_image_pager, parent, false);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        Point point = new Point();
        WindowManager manager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getSize(point);
        // Row height is six tenths of the screen width, with integer division done before the
        // multiply. A 1080-pixel width gives 1080 / 10 = 108, times 6 = 648; a 1079 width gives
        // 107 * 6 = 642.
        layoutParams.height = point.x / 10 * 6;
        view.setLayoutParams(layoutParams);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A JSONException from getJSONObject or from any key stops the rest of this block; the
        // click listener below is set either way.
        try {
            holder.mItem = mIndexList.getJSONObject(position);

            ViewGroup.LayoutParams layoutParams = holder.mThumbView.getLayoutParams();
            Point point = new Point();
            WindowManager manager = (WindowManager) holder.mView.getContext().getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getSize(point);
            // The picture height is three quarters of the screen width and is set again on each
            // bind: a 1080-pixel width gives 1080 / 4 = 270, times 3 = 810.
            layoutParams.height = point.x / 4 * 3 ;
            holder.mThumbView.setLayoutParams(layoutParams);

            //画像設定
            new GetTopImageTask(holder.mThumbView).execute(holder.mItem.getString("image"));
            holder.mTitleView.setText(holder.mItem.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The tap reads next and title from holder.mItem when it happens, so it uses the entry
        // this row was last bound to; without a listener, taps do nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // The array must be non-null; the fragment creates this adapter only after result_job has
        // assigned it.
        return mIndexList.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mThumbView;
        final TextView mDateView;
        final TextView mTitleView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = (ImageView) view.findViewById(R.id.listImageView);
            mDateView = (TextView) view.findViewById(R.id.dateTextView);
            mTitleView = (TextView) view.findViewById(R.id.detailTextView);
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            // The date view is blanked and, like the title, uses the bundled icon font. Only the
            // background colour comes from the DataSave preferences, and it defaults to 0,
            // transparent, when nothing is saved.
            mDateView.setText("");
            mDateView.setTypeface(font);
            mTitleView.setTypeface(font);

            SharedPreferences preferences = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int color = preferences.getInt("BACKGROUNDCOLOR", 0);
            view.setBackgroundColor(color);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
