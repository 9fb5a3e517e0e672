/*
 * Binds each entry of a history JSONArray to a questionnaire row showing a thumbnail, the answer
 * period, the sent date and time, the title, a status badge and the question count. Dates arrive
 * as hyphen-separated strings and are rebuilt with 年/月/日 and 時/分 suffixes. GetListImageTask
 * fetches the image into the row's ImageView. A tap packs the item's title, count and "next"
 * value, plus the period text on screen, into a Bundle for the fragment listener. changeDataSet
 * replaces the array but leaves notifying the RecyclerView to the caller.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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

class QuestionnaireHistoryRecyclerViewAdapter extends RecyclerView.Adapter<QuestionnaireHistoryRecyclerViewAdapter.ViewHolder> {

    private JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    QuestionnaireHistoryRecyclerViewAdapter(JSONArray indexlist, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = indexlist;
        mListener = listener;
    }

    public void changeDataSet(JSONArray indexlist){
        mIndexList = indexlist;
    }

    @Override
    public QuestionnaireHistoryRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_questionnaire, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // Kept on the holder so the click listener later reads the same item.
            holder.mItem = mIndexList.getJSONObject(position);

            String limitflag = holder.mItem.getString("termText");
            String lims = holder.mItem.getString("dateStart");
            String lime = holder.mItem.getString("dateLimit");

            // Reset to visible first because a recycled holder may have hidden it for an earlier
            // item.
            holder.mLimitTitleView.setVisibility(View.VISIBLE);
            // termText decides whether a period shows at all. An empty termText hides both label
            // and text, an empty dateStart shows "期限なし" (no deadline), and otherwise both dates
            // are formatted.
            if(limitflag.equals("")){
                holder.mLimitView.setText("");
                holder.mLimitTitleView.setVisibility(View.INVISIBLE);
            } else if(lims.equals("")){
                holder.mLimitView.setText("期限なし");
            } else {
                // dateStart and dateLimit need three hyphen-separated parts each: A-B-C and D-E-F
                // become "A年B月C日〜D年E月F日". dateLimit is read only in this branch, so it must have
                // three parts whenever dateStart is non-empty.
                String lims_a[] = lims.split("-", 0);
                String lims_s = lims_a[0]+"年"+lims_a[1]+"月"+lims_a[2]+"日";
                String lime_a[] = lime.split("-", 0);
                String lime_s = "〜"+lime_a[0]+"年"+lime_a[1]+"月"+lime_a[2]+"日";

                holder.mLimitView.setText(lims_s + lime_s);
            }

            String datesent = holder.mItem.getString("dateSent");
            String datesent_t[] = datesent.split(" ", 0);
            String datesent_date[] = datesent_t[0].split("-", 0);
            String datesent_time[] = datesent_t[1].split(":", 0);

            datesent = datesent_date[0]+"年"+datesent_date[1]+"月"+datesent_date[2]+"日　"+datesent_time[0]+"時"+datesent_time[1]+"分";
            holder.mSentView.setText(datesent);

            holder.mTitleView.setText(holder.mItem.getString("title"));
            // Starts a new image load on every bind, handing the task this holder's ImageView.
            new GetListImageTask(holder.mThumbView).execute(holder.mItem.getString("image"));
            holder.mStateView.setVisibility(View.VISIBLE);
            // History rows always get a white-on-gray badge, whatever the item's status.
            holder.mStateView.setTextColor(Color.parseColor("#FFFFFF"));
            holder.mStateView.setBackgroundColor(Color.parseColor("#C0C0C0"));
            holder.mStateView.setText(holder.mItem.getString("statusText"));
            // For example, a count of 5 is shown as "設問数5".
            holder.mNumView.setText("設問数" + holder.mItem.getString("count"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    try {
                        Bundle bundle = new Bundle();
                        // A "next" value containing "question" is labelled アンケート (questionnaire);
                        // anything else is labelled eラーニング (e-learning).
                        if(!holder.mItem.getString("next").contains("question")){
                            bundle.putString("logo", "eラーニング");
                        } else{
                            bundle.putString("logo", "アンケート");
                        }
                        bundle.putString("title", holder.mItem.getString("title"));
                        // Sends the text rendered during binding: the formatted period, "期限なし" or
                        // an empty string, not the raw dates.
                        bundle.putString("limit", holder.mLimitView.getText().toString());
                        bundle.putString("count", holder.mItem.getString("count"));
                        bundle.putString("next", holder.mItem.getString("next"));
                        // Every item from this list starts with q set to "0".
                        bundle.putString("q", "0");
                        mListener.onFragmentInteraction(bundle);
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

    class ViewHolder extends RecyclerView.ViewHolder{
        final View mView;
        final ImageView mThumbView;
        final TextView mLimitTitleView;
        final TextView mLimitView;
        final TextView mSentTitleView;
        final TextView mSentView;
        final TextView mTitleView;
        final TextView mStateView;
        final TextView mNumView;
        JSONObject mItem;

        /**
         * The texts are cleared once at creation; each bind then overwrites them.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = (ImageView) mView.findViewById(R.id.thumb);
            mLimitTitleView = (TextView) mView.findViewById(R.id.limittitle);
            mLimitView = (TextView) mView.findViewById(R.id.limit);
            mLimitView.setText("");
            mSentTitleView = (TextView) mView.findViewById(R.id.senttitle);
            mSentTitleView.setVisibility(View.VISIBLE);
            mSentView = (TextView) mView.findViewById(R.id.sent);
            mSentView.setText("");
            mTitleView = (TextView) mView.findViewById(R.id.title);
            mTitleView.setText("");
            mStateView = (TextView) mView.findViewById(R.id.state);
            mStateView.setText("");
            mNumView = (TextView) mView.findViewById(R.id.num);
            mNumView.setText("");

            Typeface typeface = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mLimitView.setTypeface(typeface);
            mSentView.setTypeface(typeface);
            mTitleView.setTypeface(typeface);
            mStateView.setTypeface(typeface);
            mNumView.setTypeface(typeface);
            SharedPreferences pref = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int background_color = pref.getInt("BACKGROUNDCOLOR",0);
            // With no saved preference, both colours default to 0, which is fully transparent. The
            // font colour is applied to the title only.
            int font_color = pref.getInt("FONTCOLOR",0);
            view.setBackgroundColor(background_color);
            mTitleView.setTextColor(font_color);

        }

        @Override
        public String toString() {
            // The debug form adds the badge text to the default description.
            return super.toString() + " '" + mStateView.getText() + "'";
    }

    }
}
