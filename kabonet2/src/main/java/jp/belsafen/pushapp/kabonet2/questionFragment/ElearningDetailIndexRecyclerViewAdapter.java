/*
 * Renders the e-learning options JSONObject as a list in which every row but the last is an
 * option, and the last row is the appended comment entry. Until the comment entry's isSelect
 * becomes 1, option rows show only whether they are picked. After that, every option with isAnser
 * 1 is highlighted as correct, and the comment text is revealed. Tapping an option row passes its
 * zero-based position, as a string, to the listener.
 */
package jp.belsafen.pushapp.kabonet2.questionFragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

class ElearningDetailIndexRecyclerViewAdapter extends RecyclerView.Adapter<ElearningDetailIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the fragment's own mJson, not a copy, so the rows always reflect the fragment's
     * latest flags.
     */
    private final JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    ElearningDetailIndexRecyclerViewAdapter(JSONObject items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // getItemViewType returns 0 for the last row, so it gets the answer layout and all other
        // rows get the option layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_detail, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_question_answer, parent, false);
        }


        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            // The last position holds the comment entry, whose key position+1 equals length(),
            // e.g. position 3 with length 4 reads key "4".
            if (position == mIndexList.length() - 1) {
                holder.mItem = mIndexList.getJSONObject(String.valueOf(position + 1));
                // アイテムのタイトルを表示

                holder.mTitleView.setText(holder.mItem.getString("title"));

                // The comment text is shown only once the question is answered and the text is
                // non-empty. Otherwise the layout's default visibility stays.
                if (holder.mItem.getInt("isSelect") == 1 && !TextUtils.isEmpty(holder.mItem.getString("title"))) {
                    holder.mTitleView.setVisibility(View.VISIBLE);
                    holder.mTitleView.setTextColor(Color.parseColor("#595959"));
                    holder.mView.setBackgroundColor(Color.parseColor("#f1e9de"));
                }
            } else {
                // The comment entry is fetched for every option row, because its isSelect decides
                // which styling set applies.
                JSONObject comment = mIndexList.getJSONObject(String.valueOf(mIndexList.length()));
                holder.mItem = mIndexList.getJSONObject(String.valueOf(position + 1));
                // アイテムのタイトルを表示

                holder.mTitleView.setText(holder.mItem.getString("title"));
                holder.mTitleView.setTextColor(Color.parseColor("#3e3e3e"));
                if (comment.getInt("isSelect") == 1) {

                    // 回答後は正解を表示
                    if (holder.mItem.getInt("isSelect") == 1 && holder.mItem.getInt("isAnser") == 1) {
                        holder.mCircliView.setImageResource(R.drawable.checkbox_ok);
                        holder.mView.setBackgroundColor(Color.parseColor("#f25a44"));
                        holder.mTitleView.setTextColor(Color.parseColor("#ffffff"));
                    } else if (holder.mItem.getInt("isAnser") == 1) {
                        holder.mCircliView.setImageResource(R.drawable.checkbox_ok);
                        holder.mView.setBackgroundColor(Color.parseColor("#f25a44"));
                        holder.mTitleView.setTextColor(Color.parseColor("#ffffff"));
                    } else if (holder.mItem.getInt("isSelect") == 1) {
                        holder.mCircliView.setImageResource(R.drawable.checkbox_select);
                        holder.mView.setBackgroundColor(Color.parseColor("#ede8e2"));

                    } else {
                        holder.mCircliView.setImageResource(R.drawable.checkbox_default);
                        holder.mView.setBackgroundColor(Color.parseColor("#f8f4ee"));
                    }

                } else {
                    // Before answering, rows differ only by their own isSelect flag.
                    if (holder.mItem.getInt("isSelect") == 1) {
                        holder.mCircliView.setImageResource(R.drawable.checkbox_select);
                        holder.mView.setBackgroundColor(Color.parseColor("#ede8e2"));


                    } else {
                        holder.mCircliView.setImageResource(R.drawable.checkbox_default);
                        holder.mView.setBackgroundColor(Color.parseColor("#f8f4ee"));
                    }
                }

                // The view id carries the zero-based position, so the click handler below can
                // report which row was tapped without capturing position.
                holder.mView.setId(position);
                // アイテムタッチ時の処理
                holder.mView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no listener, taps on rows are ignored.
                        if (null != mListener) {
                            mListener.onFragmentInteraction(String.valueOf(v.getId()), "");
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemViewType(int position) {

        // Position length()-1 is the comment row (type 0), and onCreateViewHolder uses this to
        // pick the answer layout.
        if (position == mIndexList.length() - 1) return 0;

        return 1;
    }

    @Override
    public int getItemCount() {
        // The count includes the comment entry, so it is the option count plus one.
        return this.mIndexList.length();
    }

    /**
     * ViewHolderクラス
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitleView;
        final ImageView mCircliView;
        JSONObject mItem;

        /**
         * mCircliView is used only for option rows. The comment row relies only on R.id.title.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;
            mCircliView = (ImageView) view.findViewById(R.id.circle_view);
            mTitleView = (TextView) view.findViewById(R.id.title);
            mTitleView.setText("");
            // The font asset is loaded once per new holder, and recycled holders keep it.
            Typeface font = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            // フォントの設定
            mTitleView.setTypeface(font);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
