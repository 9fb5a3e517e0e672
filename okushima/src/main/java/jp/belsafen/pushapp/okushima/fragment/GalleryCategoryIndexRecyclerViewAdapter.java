/*
 * Shows each gallery category from a JSONArray as a full-width row with a thumbnail and a title,
 * and reports taps to the host's listener. onCreateViewHolder sizes each row from the screen
 * width, and ViewHolder looks up its views and applies the font and the saved background color.
 * onBindViewHolder fills a holder from the item at its position and starts an asynchronous image
 * load. A tap passes the item's "next" URL, the tag "gallery" and its title to mListener.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.content.Context;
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

/*************************
 * ギャラリーのカテゴリー
 ************************/
class GalleryCategoryIndexRecyclerViewAdapter
        extends RecyclerView.Adapter<GalleryCategoryIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Read on every bind and by getItemCount, so it must not be null.
     */
    private final JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    GalleryCategoryIndexRecyclerViewAdapter(JSONArray indexList, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = indexList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_image_pager, parent, false);

        // Gallery View Size Settings
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Point point = new Point();
        WindowManager wm = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        // Row height is 60% of the screen width in integer steps: a 1080-pixel-wide display gives
        // 1080/10 = 108, then 108*6 = 648 pixels.
        lp.height = point.x/10*6;
        view.setLayoutParams(lp);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // A JSONException here or on a later getString skips the rest of the bind, so a
            // recycled holder can still show the previous item's title and image.
            holder.mItem = mIndexList.getJSONObject(position);

                // Thumb Image Size
            ViewGroup.LayoutParams lp = holder.mThumbView.getLayoutParams();
            Point point = new Point();
            WindowManager wm = (WindowManager)holder.mView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(point);
            // Thumbnail height is three quarters of the screen width: 1080/4 = 270, then 270*3 =
            // 810 pixels.
            lp.height = point.x/4*3;
            holder.mThumbView.setLayoutParams(lp);


            String thumbPath = holder.mItem.getString("image");
            GetTopImageTask getTopImageTask = new GetTopImageTask(holder.mThumbView);
            // The "image" value is handed to the task as given, and the picture appears in
            // mThumbView once the task finishes.
            getTopImageTask.execute(thumbPath);

            holder.mTitleView.setText(holder.mItem.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener reads holder.mItem at tap time, so it uses whatever item the holder is
        // bound to at that moment.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        // If the item has no "next" or "title", the exception is caught and
                        // nothing is reported.
                        mListener.onFragmentInteraction(holder.mItem.getString("next"), "gallery", holder.mItem.getString("title"));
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
        /**
         * Replaced on every bind; the click listener depends on it.
         */
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = view.findViewById(R.id.listImageView);
            mDateView = view.findViewById(R.id.dateTextView);
            mTitleView = view.findViewById(R.id.detailTextView);

            // The font asset is loaded again for each new holder.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(),"fontawesome-webfont.ttf");

            // The date text is cleared here and never set by this adapter.
            mDateView.setText("");
            mDateView.setTypeface(font);
            mTitleView.setTypeface(font);


            // Uses the same "DataSave" color as the fragments, so rows blend with the list
            // background.
            int backgroundColor = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE).getInt("BACKGROUNDCOLOR", 0);
            mView.setBackgroundColor(backgroundColor);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
