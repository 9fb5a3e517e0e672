/*
 * Shows a JSON object of questionnaire answers, keyed "1", "2" and so on, as a RecyclerView list
 * with one row per entry. Each row shows "Q" plus its number and the question, with the answer
 * below. Rows get an asset font and a background color read from shared preferences when created.
 * Tapping a row sends that entry's "ga" and "cancel" strings to the listener in a Bundle.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.belsafen.pushapp.tenplussharoushi.R;

import org.json.JSONException;
import org.json.JSONObject;

class QuestionnaireHistoryAnswerRecyclerViewAdapter
        extends RecyclerView.Adapter<QuestionnaireHistoryAnswerRecyclerViewAdapter.ViewHolder> {

    private JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    QuestionnaireHistoryAnswerRecyclerViewAdapter(JSONObject items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    /**
     * Replaces the object that later binds and getItemCount read.
     */
    public void changeDataSet(JSONObject items){
        mIndexList = items;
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
            // Position 0 reads key "1", so keys must run from "1" to the key count. On a missing
            // key the exception is printed and a recycled row keeps its old text and mItem.
            holder.mItem = mIndexList.getJSONObject(String.valueOf(position + 1));

            holder.mQuestionView.setVisibility(View.VISIBLE);
            holder.mQuestionView.setText("Q" + String.valueOf(position + 1) + "　" + holder.mItem.getString("question"));
            // Bold default replaces the asset font for the question only; the answer keeps the
            // asset font.
            holder.mQuestionView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.mAnswerView.setVisibility(View.VISIBLE);
            holder.mAnswerView.setText(holder.mItem.getString("answer"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    try {
                        Bundle data = new Bundle();
                        // If either key is absent, getString throws and the listener is not
                        // called.
                        data.putString("ga", holder.mItem.getString("ga"));
                        data.putString("cancel", holder.mItem.getString("cancel"));
                        mListener.onFragmentInteraction(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts every top-level key, whether or not it is numeric.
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

            // Loaded once per created holder, not on each bind.
            Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mQuestionView.setTypeface(tf);
            mAnswerView.setTypeface(tf);

            SharedPreferences data = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            // Falls back to transparent when no color has been saved.
            int background = data.getInt("BACKGROUNDCOLOR", Color.TRANSPARENT);

            view.setBackgroundColor(background);
        }

    }
}
