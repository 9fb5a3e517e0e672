/*
 * RecyclerView adapter that shows each JSONObject of a JSONArray as one list_item row with a
 * thumbnail and a title. A tap on a row sends that item's "next" and "title" values to the
 * interaction listener. The row count is the array length, and position p binds array element p.
 * Each ViewHolder clears the date, icon and type text views, which this adapter never fills, and
 * takes its colours from the "DataSave" preferences. OriginMenuListFragment creates it with the
 * "menu" array of its response.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.GetListImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that displays menu entries from a {@link JSONArray} and makes a call to the
 * specified {@link jp.belsafen.pushapp.yonekichi.fragment.BaseFragment.OnFragmentInteractionListener}.
 */
class OriginMenuIndexRecyclerViewAdapter extends RecyclerView.Adapter<OriginMenuIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Stored as passed, not copied. getItemCount and onBindViewHolder read it directly, so it must
     * not be null.
     */
    private final JSONArray mIndexList;
    /**
     * May be null, in which case row taps do nothing.
     */
    private final BaseFragment.OnFragmentInteractionListener mListener;

    OriginMenuIndexRecyclerViewAdapter(JSONArray indexList, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = indexList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            // If "image" or "title" is missing, the catch below skips the rest of the binding, but
            // the click listener is still set.
            holder.mItem = mIndexList.getJSONObject(position);

            // A new GetListImageTask is created for every bind and gets the item's "image" string
            // for this holder's thumbnail view.
            GetListImageTask task_listImg = new GetListImageTask(holder.mThumbView);
            task_listImg.execute(holder.mItem.getString("image"));
            holder.mTitleView.setText(holder.mItem.getString("title"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new listener is set on every bind, replacing the one from the holder's previous
        // position. It reads holder.mItem when the tap happens.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.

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
        // Equals the array length, so every element from 0 to length-1 is bound once as it scrolls
        // into view.
        return mIndexList.length();
    }

    /**
     * Caches the child views of one list_item row and the JSON item currently bound to it. It is
     * reused across positions as rows scroll.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mThumbView;
        final TextView mDateView;
        final TextView mTitleView;
        final TextView mIconView;
        final TextView mTypeView;
        /**
         * Not final because onBindViewHolder reassigns it each time the holder is bound to a new
         * position.
         */
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = (ImageView) view.findViewById(R.id.thumb);
            mDateView = (TextView) view.findViewById(R.id.date);
            // The date, icon and type views are cleared once when the holder is created, and
            // binding never writes to them.
            mDateView.setText("");
            mTitleView = (TextView) view.findViewById(R.id.title);
            mIconView = (TextView) view.findViewById(R.id.icon);
            mIconView.setText("");
            mTypeView = (TextView) view.findViewById(R.id.type);
            mTypeView.setText("");

            // The typeface is loaded from the asset file each time a holder is created, and the
            // title text is then drawn in it.
            Typeface awIcon = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mTitleView.setTypeface(awIcon);

            SharedPreferences pref_data = mView.getContext().getSharedPreferences("DataSave",
                    Context.MODE_PRIVATE);
            // Both colours default to 0x00000000 (transparent) when the "DataSave" preferences
            // hold no value.
            int bgColor = pref_data.getInt("BACKGROUNDCOLOR", 0x00000000);
            int fontColor = pref_data.getInt("FONTCOLOR", 0x00000000);
            view.setBackgroundColor(bgColor);
            mTitleView.setTextColor(fontColor);
        }

        @Override
        public String toString() {
            // Adds the current title text to the default holder description.
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
