/*
 * Shows the entries of a JSON object keyed by the strings "1", "2" and so on as list_item rows.
 * Each row has a thumbnail loaded by GetListImageTask and a title in the fontawesome asset font. A
 * tap hands the item's "next", the type string given at construction, and the title to the
 * listener. Row colours are read from the "DataSave" preferences when each holder is created.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.GetListImageTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that displays the categories of a {@link JSONObject} keyed "1", "2", ... and makes a call to the
 * specified {@link BaseFragment.OnFragmentInteractionListener}.
 */
class QuestionCategoryIndexRecyclerViewAdapter extends RecyclerView.Adapter<QuestionCategoryIndexRecyclerViewAdapter.ViewHolder> {

    private final JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;
    /**
     * Type string passed through unchanged as the middle argument of every tap callback.
     */
    private final String mNext;

    QuestionCategoryIndexRecyclerViewAdapter(JSONObject contents, BaseFragment.OnFragmentInteractionListener listener, String next) {
        mIndexList = contents;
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
            // Position maps to key position+1, so 3 entries keyed "1", "2", "3" fill positions 0,
            // 1 and 2. Keys must run without gaps from "1". With keys "1" and "3" the count is 2,
            // and position 1 looks up "2", which throws and is only logged.
            holder.mItem = mIndexList.getJSONObject(String.valueOf(position+1));
            GetListImageTask task = new GetListImageTask(holder.mThumbView);
            // A new image download starts on each bind, including for recycled holders.
            task.execute(holder.mItem.getString("image"));

            holder.mTitleView.setText(holder.mItem.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // holder.mItem is read when the tap happens, so the callback uses the item last bound to
        // this holder.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    try {
                        mListener.onFragmentInteraction(holder.mItem.getString("next"),mNext,holder.mItem.getString("title"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Count is the number of keys in the object, whatever their names.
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

        ViewHolder(View view) {
            super(view);
            mView = view;

            mThumbView = (ImageView) view.findViewById(R.id.thumb);
            mDateView = (TextView) view.findViewById(R.id.date);
            // The date, icon and type fields of the shared layout are blanked, because these rows
            // show only a thumbnail and a title.
            mDateView.setText("");
            mTitleView = (TextView) view.findViewById(R.id.title);
            mIconView = (TextView) view.findViewById(R.id.icon);
            mIconView.setText("");
            mTypeView = (TextView) view.findViewById(R.id.type);
            mTypeView.setText("");
            // The font file is loaded from assets for every new holder and applied to the title
            // only.
            Typeface type = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mTitleView.setTypeface(type);
            SharedPreferences data = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int backgroundColor = data.getInt("BACKGROUNDCOLOR", 0);
            // Colours default to 0, which is fully transparent, if nothing was stored.
            int fontColor = data.getInt("FONTCOLOR",0);
            view.setBackgroundColor(backgroundColor);
            mTitleView.setTextColor(fontColor);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTypeView.getText() + "'";
        }
    }
}
