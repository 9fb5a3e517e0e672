/*
 * Binds a JSONArray of gallery categories to full-width rows, each with a banner image and a
 * title. Row height is 6/10 of the screen width and image height 3/4 of it, both read from the
 * default display on each create or bind. Each bind loads the "image" URL through GetTopImageTask
 * and sets "title". A tap passes the item's "next" value, the literal "gallery" and the title to
 * the listener. Row colors come from the "DataSave" preferences.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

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

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.GetTopImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that can display gallery category items from a {@link JSONArray} and makes a call to the
 * specified {@link BaseFragment.OnFragmentInteractionListener}.
 */
class GalleryCategoryIndexRecyclerViewAdapter extends RecyclerView.Adapter<GalleryCategoryIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Backing list; getItemCount reads its length, so it must be non-null whenever the adapter is
     * attached.
     */
    private final JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    GalleryCategoryIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_image_pager, parent, false);

        ViewGroup.LayoutParams param = view.getLayoutParams();
        Point disp_size = new Point();
        WindowManager wm = (WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(disp_size);
        int wid = disp_size.x;
        // Integer division happens before the multiply: a 1080-pixel width gives 1080/10 = 108,
        // times 6 = 648; a 1085 width also gives 648 because the remainder is dropped.
        param.height = wid/10*6;
        view.setLayoutParams(param);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{
            // position indexes the JSON array directly; a non-object entry or a missing key throws
            // JSONException, which is only logged, leaving the row partly bound.
            holder.mItem = mIndexList.getJSONObject(position);

            ViewGroup.LayoutParams lp = holder.mThumbView.getLayoutParams();
            Point disp_size = new Point();
            WindowManager wm = (WindowManager)holder.mView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(disp_size);
            int wid = disp_size.x;
            // For a 1080-pixel width: 1080/4 = 270, times 3 = 810 pixels tall.
            lp.height = wid/4*3;
            holder.mThumbView.setLayoutParams(lp);
            // A fresh task starts on every bind, including when a recycled holder is rebound while
            // scrolling.
            GetTopImageTask task = new GetTopImageTask(holder.mThumbView);
            task.execute(holder.mItem.getString("image"));
            holder.mTitleView.setText(holder.mItem.getString("title"));
        }catch(JSONException e){
            e.printStackTrace();
        }


        // holder.mItem is read when the tap happens, so the callback reports whichever item the
        // holder was last bound to.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        // A missing "next" or "title" key is logged and the listener is not
                        // called.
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
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;

            mThumbView = (ImageView) view.findViewById(R.id.listImageView);
            mDateView = (TextView) view.findViewById(R.id.dateTextView);
            mTitleView = (TextView) view.findViewById(R.id.detailTextView);
            // The fontawesome-webfont.ttf typeface is loaded from assets once per holder and
            // applied to both text views.
            Typeface font_awesome = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            // The date view is blanked here and onBindViewHolder never fills it.
            mDateView.setText("");
            mDateView.setTypeface(font_awesome);
            mTitleView.setTypeface(font_awesome);

            //色の変更
            SharedPreferences prefs = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int baseColor = prefs.getInt("BACKGROUNDCOLOR", 0);
            // Defaults to 0, fully transparent, when no background color has been saved.
            mView.setBackgroundColor(baseColor);
        }

        @Override
        public String toString() {
            // Debug text appends the current title in quotes.
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
