/*
 * Adapts a JSON array of gallery categories to full-width image cards in a RecyclerView. Each
 * element is read for "image", "title" and "next". onBindViewHolder sizes the thumb from the
 * screen width, hands the image value to a GetTopImageTask bound to that thumb and shows the
 * title. A click sends the next value, the fixed tag "gallery" and the title to the listener. Each
 * holder loads the icon font and the stored background color once, when it is created.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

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

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.GetTopImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GalleryCategoryIndexRecyclerViewAdapter
        extends RecyclerView.Adapter<GalleryCategoryIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Can be null, and clicks are then ignored.
     */
    private final BaseFragment.OnFragmentInteractionListener mListener;
    /**
     * Kept as given and read by position; its length is the item count.
     */
    private final JSONArray mIndexList;

    GalleryCategoryIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_image_pager, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        Point size = new Point();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);

        wm.getDefaultDisplay().getSize(size);
        // The integer division runs first, so a screen 1080 pixels wide gives 1080 / 10 * 6 = 648
        // pixels of row height, and a 1085-pixel screen also gives 648.
        params.height = size.x /10 * 6;
        view.setLayoutParams(params);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GalleryCategoryIndexRecyclerViewAdapter.ViewHolder holder, int position) {
        try {
            // The holder keeps the bound element so that the click listener below reads the item
            // shown now, even after the holder is recycled. If getJSONObject throws, mItem keeps
            // its previous value.
            holder.mItem = mIndexList.getJSONObject(position);
            ViewGroup.LayoutParams params = holder.mThumbView.getLayoutParams();
            Point size = new Point();
            WindowManager wm = (WindowManager) holder.mView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getSize(size);
            // The thumb height is three quarters of the screen width: 1080 / 4 * 3 = 810 pixels.
            // This is set separately from the 648-pixel row height set in onCreateViewHolder.
            params.height = size.x /4 * 3;
            holder.mThumbView.setLayoutParams(params);
            GetTopImageTask httpPostTask = new GetTopImageTask(holder.mThumbView);
            httpPostTask.execute(holder.mItem.getString("image"));
            holder.mTitleView.setText(holder.mItem.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new listener is attached on every bind and replaces the one from the holder's previous
        // item.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        // If "next" or "title" is missing, the exception is logged and the click
                        // does nothing else.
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
            // The font asset is loaded for every new holder and applied to both text views. The
            // date view is cleared here and left empty.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(),
                    "fontawesome-webfont.ttf");
            mDateView.setText("");
            mDateView.setTypeface(font);
            mTitleView.setTypeface(font);
            SharedPreferences data = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int backColor = data.getInt("BACKGROUNDCOLOR", 0);
            view.setBackgroundColor(backColor);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
