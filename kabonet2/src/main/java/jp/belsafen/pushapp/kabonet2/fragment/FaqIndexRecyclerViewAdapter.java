/*
 * Lists FAQ questions from a JSONArray, one row per element. Each row shows the element's
 * "qustion" string; a tap passes its "next" and "qustion" values to the fragment listener. Row
 * colours come from the FONTCOLOR and BACKGROUNDCOLOR preferences and are transparent when unset.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.belsafen.pushapp.kabonet2.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that displays FAQ index items from a {@link JSONArray} and makes a call to the
 * specified {@link BaseFragment.OnFragmentInteractionListener}.
 */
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
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try{

            // mItem is assigned before the string is read, so a tap uses the element bound here.
            // If the element is missing or not an object, mItem keeps its earlier value and the
            // text is left unchanged.
            holder.mItem = mIndexList.getJSONObject(position);

            String qustion = holder.mItem.getString("qustion");

            holder.mTypeView.setText(qustion);

        } catch (JSONException e){

            e.printStackTrace();
        }

        // Both values are read from mItem at tap time; a missing key only logs the exception and
        // nothing is opened. With a null listener, taps do nothing.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {

                    try {

                        mListener.onFragmentInteraction(holder.mItem.getString("next"), holder.mItem.getString("qustion"));

                    } catch(JSONException e){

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
        final TextView mTypeView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mTypeView = (TextView) view.findViewById(R.id.type);

            mTypeView.setText(""); //アイコン設定
            // The typeface is loaded from assets for each holder created. It applies to mTypeView,
            // which also shows the question text.
            Typeface typeface = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");//assetsに配置したttfファイルを指定
            mTypeView.setTypeface(typeface);

            SharedPreferences pref = mView.getContext().getSharedPreferences("DataSave", Activity.MODE_PRIVATE);

            // Both colours default to transparent, so without saved colours the row has no
            // background and its text is drawn fully transparent.
            int fontColor = pref.getInt("FONTCOLOR", Color.TRANSPARENT);
            int backgroundColor = pref.getInt("BACKGROUNDCOLOR", Color.TRANSPARENT);

            view.setBackgroundColor(backgroundColor);
            mTypeView.setTextColor(fontColor);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTypeView.getText() + "'";
        }
    }
}
