/*
 * Displays the questions and answers of one answered questionnaire as a list. The data is a single
 * JSONObject whose keys are the question numbers "1", "2", and so on, each mapping to an object
 * with "question", "answer", "ga" and "cancel". onBindViewHolder converts the 0-based adapter
 * position into that key and fills the two text views. A tap on a row sends the item's "ga" and
 * "cancel" values to the fragment's interaction listener.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.belsafen.pushapp.okushima.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that shows the questions and answers of an answered questionnaire.
 * Items are keyed by their 1-based question number.
 */
class QuestionnaireHistoryAnswerRecyclerViewAdapter extends RecyclerView.Adapter<QuestionnaireHistoryAnswerRecyclerViewAdapter.ViewHolder> {

    /**
     * Keyed by 1-based question numbers as strings rather than by array index; getItemCount uses
     * the key count, so the keys must run from "1" with no gaps or the last rows fail to bind.
     */
    private JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    QuestionnaireHistoryAnswerRecyclerViewAdapter(JSONObject items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }
    /**
     * Only swaps the reference, so the caller must call notifyDataSetChanged afterwards for the
     * rows to update.
     */
    public void changeDataSet(JSONObject list){
        mIndexList = list;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_question_history_answer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // Position 0 becomes key "1" and the label "Q1"; position 2 becomes key "3" and "Q3".
            int pos = position+1;
            holder.mItem = mIndexList.getJSONObject(String.valueOf(pos));
            holder.mQuestionView.setVisibility(View.VISIBLE);
            // A full-width space separates the "Q" number from the question text.
            holder.mQuestionView.setText("Q"+String.valueOf(pos)+"　"+holder.mItem.getString("question"));
            // Overrides the asset typeface set in the ViewHolder constructor, so question text
            // always uses the default bold face.
            holder.mQuestionView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.mAnswerView.setVisibility(View.VISIBLE);
            holder.mAnswerView.setText(holder.mItem.getString("answer"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The values are read from mItem when the row is tapped, not when it is bound, so they
        // come from the item most recently bound to this holder.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        Bundle args = new Bundle();
                        args.putString("ga", holder.mItem.getString("ga"));
                        args.putString("cancel", holder.mItem.getString("cancel"));
                        mListener.onFragmentInteraction(args);
                    }catch (JSONException e){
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
        final TextView mQuestionView;
        final TextView mAnswerView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mQuestionView = (TextView) view.findViewById(R.id.question);
            mAnswerView = (TextView) view.findViewById(R.id.answer);
            // The font is loaded from assets each time a holder is created.
            Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mQuestionView.setTypeface(tf);
            mAnswerView.setTypeface(tf);
            // Both the row background and the fragment background read "BACKGROUNDCOLOR" from the
            // same "DataSave" preferences; the value falls back to 0 when the key is absent.
            SharedPreferences settings = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int backgroundcolor = settings.getInt("BACKGROUNDCOLOR", 0);
            view.setBackgroundColor(backgroundcolor);
        }
    }
}
