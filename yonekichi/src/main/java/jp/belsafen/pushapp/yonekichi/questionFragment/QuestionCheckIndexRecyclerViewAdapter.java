/*
 * Lists each entry of a JSON map keyed "1".."n" as one row, showing a "Q"-prefixed number, the
 * entry's "title" and its "anser" text. There is only one layout and one row per key. Rows do not
 * react to taps.
 */
package jp.belsafen.pushapp.yonekichi.questionFragment;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that displays each question with its given answer for review.
 */
class QuestionCheckIndexRecyclerViewAdapter extends RecyclerView.Adapter<QuestionCheckIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Keys must be consecutive from "1", because rows look entries up by position+1.
     */
    private final JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    QuestionCheckIndexRecyclerViewAdapter(JSONObject items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_question_check, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{
            // Position 0 reads key "1" and is labelled "Q1"; the label is the row position, not a
            // field of the entry.
            holder.mItem = mIndexList.getJSONObject(String.valueOf(position + 1));
            holder.mQuestionNumberView.setText("Q" + String.valueOf(position + 1));
            holder.mTitleView.setText(holder.mItem.getString("title"));
            holder.mAnswerView.setText(holder.mItem.getString("anser"));
        }catch (JSONException ex){
            ex.printStackTrace();
        }
        // The click listener is empty, so taps have no effect.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per top-level key.
        return mIndexList.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mQuestionNumberView;
        final TextView mTitleView;
        final TextView mAnswerView;
        JSONObject mItem;

        /**
         * All three texts start empty, and they share a font loaded from assets when the holder is
         * created.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;
            mQuestionNumberView = (TextView) view.findViewById(R.id.questionnum);
            mQuestionNumberView.setText("");
            mTitleView = (TextView) view.findViewById(R.id.title);
            mTitleView.setText("");
            mAnswerView = (TextView) view.findViewById(R.id.answer);
            mAnswerView.setText("");
            Typeface face = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mQuestionNumberView.setTypeface(face);
            mTitleView.setTypeface(face);
            mAnswerView.setTypeface(face);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
