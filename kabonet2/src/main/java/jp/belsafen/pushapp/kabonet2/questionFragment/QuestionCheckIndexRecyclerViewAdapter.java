/*
 * Binds each question entry of a JSON object keyed "1".."n" to a row showing its number, its title
 * and its recorded answer. Rows do nothing when tapped.
 */
package jp.belsafen.pushapp.kabonet2.questionFragment;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

class QuestionCheckIndexRecyclerViewAdapter extends RecyclerView.Adapter<QuestionCheckIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Entries are looked up by key position+1, so the keys must be consecutive from "1".
     */
    private final JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    QuestionCheckIndexRecyclerViewAdapter(JSONObject items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_check, parent, false);

        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            // Each entry needs "title" and "anser". If a lookup fails, a recycled row keeps the
            // text from its earlier binding.
            holder.mItem = mIndexList.getJSONObject(String.valueOf(position + 1));
            // The number comes from the position, not from the data, e.g. position 0 shows "Q1".
            String question = "Q" + String.valueOf(position + 1);
            holder.mQuestionNumberView.setText(question);
            // アイテムのタイトルを表示
            holder.mTitleView.setText(holder.mItem.getString("title"));
            holder.mAnswerView.setText(holder.mItem.getString("anser"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // アイテムタッチ時の処理（何もしない）
        holder.mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the number of keys in the object.
        return this.mIndexList.length();
    }

    /**
     * ViewHolderクラス
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mQuestionNumberView;
        final TextView mTitleView;
        final TextView mAnswerView;
        JSONObject mItem;

        /**
         * All three text views are cleared and given the font loaded from assets, once per new
         * holder.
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
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            // フォントの設定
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
