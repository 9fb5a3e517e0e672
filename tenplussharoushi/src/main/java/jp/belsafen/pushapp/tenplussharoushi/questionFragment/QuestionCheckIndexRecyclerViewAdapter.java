/*
 * Draws one row per question entry in the JSON object. Each row shows a "Q" number taken from its
 * position, plus the entry's "title" and "anser" fields. Row positions map to keys one higher, so
 * the entries must be keyed "1" to "n" with no gaps.
 */
package jp.belsafen.pushapp.tenplussharoushi.questionFragment;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that displays the questions with their answers.
 */
class QuestionCheckIndexRecyclerViewAdapter extends RecyclerView.Adapter<QuestionCheckIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Entries are keyed "1" to "n", and each carries "title" and "anser".
     */
    private final JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    QuestionCheckIndexRecyclerViewAdapter(JSONObject json, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = json;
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
        try {
            // Position 0 reads key "1" and is labelled "Q1".
            holder.mItem = mIndexList.getJSONObject(String.valueOf(position + 1));
            holder.mQuestionNumberView.setText("Q" + String.valueOf(position + 1));
            holder.mTitleView.setText(holder.mItem.getString("title"));
            holder.mAnswerView.setText(holder.mItem.getString("anser"));
        }catch (JSONException e){
            // The fields are set in order, so a missing "anser" leaves the new title next to the
            // answer text of a recycled row.
            e.printStackTrace();
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking an item does nothing.
                if (null != mListener) {
                }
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
         * All three text views are cleared and given the asset font when the holder is built. A
         * new font object is loaded for each holder.
         */
        ViewHolder(final View view) {
            super(view);

            mView = view;
            mQuestionNumberView = (TextView) view.findViewById(R.id.questionnum);
            mQuestionNumberView.setText("");
            mTitleView = (TextView) view.findViewById(R.id.title);
            mTitleView.setText("");
            mAnswerView = (TextView) view.findViewById(R.id.answer);
            mAnswerView.setText("");

            Typeface font = Typeface.createFromAsset(mView.getContext().getAssets(), "fontawesome-webfont.ttf");
            mQuestionNumberView.setTypeface(font);
            mTitleView.setTypeface(font);
            mAnswerView.setTypeface(font);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
