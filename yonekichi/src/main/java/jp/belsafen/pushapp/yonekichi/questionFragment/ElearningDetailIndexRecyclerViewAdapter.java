/*
 * Binds the choice map shared with ElearningDetailFragment, where keys "1".."n-1" are choices and
 * key "n" is the comment entry. Each key gives one row, and the last row uses its own layout and
 * view type. The comment entry's isSelect works as an "answered" flag. While it is 1, rows whose
 * isAnser is 1 are highlighted whether or not they were picked; before that, rows show only their
 * own selection. Tapping a choice row reports its position to the listener, and the fragment then
 * updates the flags and calls notifyDataSetChanged.
 */
package jp.belsafen.pushapp.yonekichi.questionFragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that displays the choices of an e-learning question and reports
 * taps to the specified {@link BaseFragment.OnFragmentInteractionListener}.
 */
class ElearningDetailIndexRecyclerViewAdapter extends RecyclerView.Adapter<ElearningDetailIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * This is the same object the fragment changes; this class only reads it.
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
        // View type 1 (choice rows) gets the detail layout, and type 0 (the last row) gets the
        // answer layout.
        if(viewType == 1){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_question_detail, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_question_answer, parent, false);


        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try{
            // Positions are zero-based and keys are one-based, so the last position, length()-1,
            // maps to key length(), the comment entry.
            if(position == mIndexList.length()-1){  //その他回答
                holder.mItem = mIndexList.getJSONObject(String.valueOf(position + 1));
                holder.mTitleView.setText(holder.mItem.getString("title"));

                //選択済みであれば背景色を変更
                if(holder.mItem.getInt("isSelect") == 1 && !TextUtils.isEmpty(holder.mItem.getString("title"))){
                    holder.mTitleView.setVisibility(View.VISIBLE);

                    holder.mTitleView.setTextColor(Color.parseColor("#595959"));
                    holder.mView.setBackgroundColor(Color.parseColor("#f1e9de"));
                }
            }else{
                // Reads the comment entry's flag to decide whether the answers are revealed.
                JSONObject json = mIndexList.getJSONObject(String.valueOf(mIndexList.length()));  //その他の選択か取得

                holder.mItem = mIndexList.getJSONObject(String.valueOf(position + 1));
                holder.mTitleView.setText(holder.mItem.getString("title"));

                holder.mTitleView.setTextColor(Color.parseColor("#3e3e3e"));

                //回答済みであれば正解を表示
                if(json.getInt("isSelect") == 1){
                    if(holder.mItem.getInt("isSelect") == 1 && holder.mItem.getInt("isAnser") == 1){    //正解&&チェック済み
                        holder.mCircliView.setImageResource(R.drawable.checkbox_ok);
                        holder.mView.setBackgroundColor(Color.parseColor("#f25a44"));
                        holder.mTitleView.setTextColor(Color.parseColor("#ffffff"));
                    }else if(holder.mItem.getInt("isAnser") == 1){  //正解
                        holder.mCircliView.setImageResource(R.drawable.checkbox_ok);
                        holder.mView.setBackgroundColor(Color.parseColor("#f25a44"));
                        holder.mTitleView.setTextColor(Color.parseColor("#ffffff"));
                    }else if(holder.mItem.getInt("isSelect") == 1){ //チェック済み
                        holder.mCircliView.setImageResource(R.drawable.checkbox_select);
                        holder.mView.setBackgroundColor(Color.parseColor("#ede8e2"));
                    }else{      //未選択
                        holder.mCircliView.setImageResource(R.drawable.checkbox_default);
                        holder.mView.setBackgroundColor(Color.parseColor("#f8f4ee"));
                    }

                }else if(holder.mItem.getInt("isSelect") == 1){ //チェック済み
                    holder.mCircliView.setImageResource(R.drawable.checkbox_select);
                    holder.mView.setBackgroundColor(Color.parseColor("#ede8e2"));
                }else{      //未選択
                    holder.mCircliView.setImageResource(R.drawable.checkbox_default);
                    holder.mView.setBackgroundColor(Color.parseColor("#f8f4ee"));
                }

                // The row's view id carries its position, so the click handler can report it; the
                // third row sends "2", which matches changeSelect(int position).
                holder.mView.setId(position);
                // The comment row gets no click listener, so it cannot be tapped into a selection.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, taps do nothing.
                        if (null != mListener)
                            mListener.onFragmentInteraction(String.valueOf(v.getId()),"");
                    }
                });
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the comment entry, so it is the choice count plus one.
        return mIndexList.length();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position returns type 0, and all other positions return type 1, which is what
        // onCreateViewHolder branches on.
        if(position == mIndexList.length()-1){  //その他項目のあるタイプ
            return 0;
        }else{  //通常タイプ
            return 1;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mCircliView;
        final TextView mTitleView;

        /**
         * Replaced on every bind, so it always points at the entry for the current position.
         */
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mCircliView = (ImageView)view.findViewById(R.id.circle_view);
            mTitleView = (TextView) view.findViewById(R.id.title);
            mTitleView.setText("");
            // The font is loaded from assets each time a holder is created, not once per adapter.
            Typeface face = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mTitleView.setTypeface(face);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
