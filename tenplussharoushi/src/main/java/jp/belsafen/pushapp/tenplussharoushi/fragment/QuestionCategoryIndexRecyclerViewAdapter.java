/*
 * Binds a JSON object whose entries are keyed by consecutive numbers starting at "1" to list rows.
 * Each row shows an entry's title and thumbnail. A tap sends the entry's "next" value, the type
 * string given to the constructor, and the title to the interaction listener. The row count is the
 * number of keys, so rows only fill correctly when the keys run from "1" to that count without
 * gaps.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that displays the entries of a JSON object keyed "1", "2", ... and makes a call to the
 * specified {@link BaseFragment.OnFragmentInteractionListener}.
 */
class QuestionCategoryIndexRecyclerViewAdapter extends RecyclerView.Adapter<QuestionCategoryIndexRecyclerViewAdapter.ViewHolder> {

    private final JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;
    /**
     * Type string supplied by the fragment and forwarded unchanged as the middle argument of every
     * tap callback.
     */
    private final String mNext;

    QuestionCategoryIndexRecyclerViewAdapter(JSONObject items, BaseFragment.OnFragmentInteractionListener listener, String next) {
        mIndexList = items;
        mListener = listener;
        mNext = next;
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
            // Row positions start at 0 and keys at 1, so position 0 reads key "1". With keys "1",
            // "2" and "4", there are three rows, and position 2 looks up "3", which throws and
            // leaves that row unfilled.
            holder.mItem = mIndexList.getJSONObject(String.valueOf(position+1));
            // A new image task starts on every bind, including rebinds of recycled rows.
            GetListImageTask imageTask = new GetListImageTask(holder.mThumbView);
            imageTask.execute(holder.mItem.getString("image"));
            holder.mTitleView.setText(holder.mItem.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // holder.mItem is read when tapped, so the callback reflects the entry most recently bound
        // to this holder.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        // Unlike the menu adapter, this calls the three-argument form, with mNext
                        // between the "next" value and the title.
                        mListener.onFragmentInteraction(holder.mItem.getString("next"), mNext, holder.mItem.getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // length() counts all keys of the object, whatever their names, so any extra non-numeric
        // key adds a row whose lookup fails.
        return mIndexList.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mThumbView;
        final TextView mDateView;
        final TextView mTitleView;
        final TextView mIconView;
        final TextView mTypeView;
        JSONObject mItem;

        /**
         * Called once per inflated row. Date, icon and type are blanked here because binding never
         * fills them; colors and font come from saved preferences and assets.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = (ImageView) view.findViewById(R.id.thumb);
            mDateView = (TextView) view.findViewById(R.id.date);
            mDateView.setText("");
            mTitleView = (TextView) view.findViewById(R.id.title);
            mIconView = (TextView) view.findViewById(R.id.icon);
            mIconView.setText("");
            mTypeView = (TextView) view.findViewById(R.id.type);
            mTypeView.setText("");
            mTitleView.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf"));
            SharedPreferences preference = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            mView.setBackgroundColor(preference.getInt("BACKGROUNDCOLOR", 0));
            // FONTCOLOR falls back to 0, a transparent color int, if never saved.
            mTitleView.setTextColor(preference.getInt("FONTCOLOR", 0));
        }

        @Override
        public String toString() {
            // Appends the type view's text in quotes to the default description.
            return super.toString() + " '" + mTypeView.getText() + "'";
        }
    }
}
