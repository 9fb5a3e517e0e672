/*
 * Shows a JSON array as a RecyclerView list, one list_item row per element with a thumbnail and a
 * title. ViewHolder builds each row once: it blanks the unused fields and applies a font and saved
 * colors. onBindViewHolder then refills the row from the element at that position, starts the
 * image load and wires the tap. A tap hands the element's "next" and "title" values, plus the type
 * string given at construction, to the fragment listener.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.GetListImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CategoryIndexRecyclerViewAdapter extends RecyclerView.Adapter<CategoryIndexRecyclerViewAdapter.ViewHolder> {

    private final BaseFragment.OnFragmentInteractionListener mListener;
    /**
     * Each element is read as a JSONObject with "image", "title" and "next" strings, and the array
     * length is the row count.
     */
    private final JSONArray mIndexList;
    /**
     * Passed unchanged as the middle argument of every tap callback.
     */
    private final String mType;

    CategoryIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener, String type) {
        mIndexList = items;
        mListener = listener;
        mType = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // Holders are recycled, so mItem is reassigned on every bind. A JSONException here, or
            // a missing key below, skips the rest of this block.
            holder.mItem = mIndexList.getJSONObject(position);

            new GetListImageTask(holder.mThumbView).execute(holder.mItem.getString("image"));

            holder.mTitleView.setText(holder.mItem.getString("title"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener reads holder.mItem when the tap happens, so it reports whichever element is
        // bound to this holder at that moment.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        mListener.onFragmentInteraction(holder.mItem.getString("next"), mType, holder.mItem.getString("title"));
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
        final TextView mTypeView;
        final TextView mIconView;
        JSONObject mItem;


        ViewHolder(View view) {
            super(view);
            mView = view;

            mThumbView = (ImageView) view.findViewById(R.id.thumb);
            mDateView = (TextView) view.findViewById(R.id.date);
            // The date, icon and type fields are emptied here and never filled on bind, so they
            // stay blank on every row.
            mDateView.setText("");
            mTitleView = (TextView) view.findViewById(R.id.title);

            mIconView = (TextView) view.findViewById(R.id.icon);
            mIconView.setText("");

            mTypeView = (TextView) view.findViewById(R.id.type);
            mTypeView.setText("");

            //フォント設定
            mTitleView.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf"));


            //テストカラー設定
            SharedPreferences prefData = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            // Both colors fall back to 0 when nothing was saved, and 0 as an ARGB color is fully
            // transparent.
            int BACKGROUNDCOLOR = prefData.getInt("BACKGROUNDCOLOR", 0);
            int FONTCOLOR = prefData.getInt("FONTCOLOR", 0);

            view.setBackgroundColor(BACKGROUNDCOLOR);
            mTitleView.setTextColor(FONTCOLOR);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
