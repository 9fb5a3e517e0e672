package jp.belsafen.pushapp.yonekichi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.belsafen.pushapp.yonekichi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FaqIndexRecyclerViewAdapter extends RecyclerView.Adapter<FaqIndexRecyclerViewAdapter.ViewHolder> {

    private final JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    FaqIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_faq, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.mItem = mIndexList.getJSONObject(position);
            holder.mTypeView.setText(holder.mItem.getString("qustion"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        mListener.onFragmentInteraction(holder.mItem.getString("next"), holder.mItem.getString("qustion"));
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

    /**
     * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTypeView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mTypeView = (TextView) view.findViewById(R.id.type);
            mTypeView.setText("");
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mTypeView.setTypeface(font);
            SharedPreferences pref = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int fontColor = pref.getInt("FONTCOLOR", 0);
            int backGroundColor = pref.getInt("BACKGROUNDCOLOR", 0);
            mView.setBackgroundColor(backGroundColor);
            mTypeView.setTextColor(fontColor);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTypeView.getText() + "'";
        }
    }
}
