/*
 * Shows a JSON array of coupon entries as a RecyclerView list of image cards built from the
 * home_image_pager layout. onCreateViewHolder sizes each card from the display width, and
 * ViewHolder applies a font and the saved background color. onBindViewHolder sizes the image from
 * the width too, starts its download and sets the title from the element at that position. A tap
 * passes the element's "next" and "title" values to the fragment listener.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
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

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.GetTopImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CouponIndexRecyclerViewAdapter extends RecyclerView.Adapter<CouponIndexRecyclerViewAdapter.ViewHolder> {

    private final BaseFragment.OnFragmentInteractionListener mListener;
    /**
     * Each element is read as a JSONObject with "image", "title" and "next" strings, and the array
     * length is the item count.
     */
    private final JSONArray mIndexList;

    CouponIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_image_pager, parent, false);
        //高さを画面幅の0.6倍に設定
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        Point size = new Point();
        WindowManager wm = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disp.getSize(size);
        // The division runs first and truncates: a 1080-pixel width gives 1080/10 = 108, then
        // 108*6 = 648, and a 1085-pixel width also gives 648.
        layoutParams.height = (size.x/10) * 6;
        view.setLayoutParams(layoutParams);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mItem = mIndexList.getJSONObject(position);

            // The image height is reset on every bind as (width/4)*3, so a 1080-pixel width gives
            // 270*3 = 810.
            ViewGroup.LayoutParams layoutParams = holder.mThumbView.getLayoutParams();
            Point size = new Point();
            WindowManager wm = (WindowManager)holder.mView.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            disp.getSize(size);
            //高さを画面幅の0.75倍に設定
            layoutParams.height = (size.x/4) * 3;
            holder.mThumbView.setLayoutParams(layoutParams);

            // If "image" or "title" is missing, the JSONException skips the rest of this block.
            new GetTopImageTask(holder.mThumbView).execute(holder.mItem.getString("image"));

            holder.mTitleView.setText(holder.mItem.getString("title"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener reads holder.mItem at tap time, so it reports the element currently bound
        // to this recycled holder.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        // This is the two-argument form of onFragmentInteraction, which carries no
                        // type string.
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

            //フォント設定
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            // One Typeface loaded from assets is shared by the date and title views. The date text
            // is emptied here and is not set on bind.
            mDateView.setText("");
            mDateView.setTypeface(font);
            mTitleView.setTypeface(font);

            //テストカラー
            int BACKGROUNDCOLOR = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE).getInt("BACKGROUNDCOLOR", 0);
            // The color falls back to 0, which is fully transparent, when nothing is saved under
            // "BACKGROUNDCOLOR".
            view.setBackgroundColor(BACKGROUNDCOLOR);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
