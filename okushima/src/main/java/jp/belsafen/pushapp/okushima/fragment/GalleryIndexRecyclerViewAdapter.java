/*
 * Feeds a RecyclerView from a JSON array of gallery entries, one row per array element.
 * onCreateViewHolder inflates a row, and its ViewHolder applies font and background colors read
 * from the "DataSave" preferences. onBindViewHolder shows the entry's title, starts an
 * asynchronous thumbnail load through GetImageTask with the entry's "image" value, and wires row
 * clicks to the listener, which receives the bound JSON object and its title.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.GetImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*************************
 * ギャラリークラス
 ************************/
class GalleryIndexRecyclerViewAdapter
        extends RecyclerView.Adapter<GalleryIndexRecyclerViewAdapter.ViewHolder> {

    private final JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    GalleryIndexRecyclerViewAdapter(JSONArray indexList, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = indexList;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_gallery, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // The entry is kept on the holder so the click handler reads whichever entry the
            // recycled row currently shows. A JSON error anywhere in this block is only logged,
            // which leaves the row's title and thumbnail as they were.
            holder.mItem = mIndexList.getJSONObject(position);

            holder.mTitleView.setText(holder.mItem.getString("title"));
            holder.mThumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            GetImageTask getImageTask = new GetImageTask(holder.mThumbView);
            getImageTask.execute(holder.mItem.getString("image"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new listener replaces the old one on every bind, so it reads holder.mItem only at
        // click time rather than capturing a position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, clicks are ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        mListener.onFragmentInteraction(holder.mItem, holder.mItem.getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the array passed in at construction.
        return mIndexList.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mThumbView;
        final TextView mTitleView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = view.findViewById(R.id.thumb);
            mTitleView = (TextView)view.findViewById(R.id.title);
            mTitleView.setText("");


            SharedPreferences sharedPreferences = mView.getContext().getSharedPreferences( "DataSave", Context.MODE_PRIVATE );
            // Missing keys default to 0, which as an ARGB color int is fully transparent, so text
            // and background would be invisible until these preferences are saved.
            int fontColor = sharedPreferences.getInt("FONTCOLOR", 0);
            int backgroundColor = sharedPreferences.getInt("BACKGROUNDCOLOR", 0);
            mView.setBackgroundColor(backgroundColor);
            mTitleView.setTextColor(fontColor);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
