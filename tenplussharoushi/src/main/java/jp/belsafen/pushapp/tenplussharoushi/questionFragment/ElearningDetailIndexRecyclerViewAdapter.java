/*
 * Draws each choice of a quiz question as a row, plus one final row for the comment entry, reading
 * everything from the JSON object it shares with the fragment. getItemViewType gives the last row
 * type 0 and the answer layout; every other row gets type 1 and the choice layout. The comment
 * entry's isSelect acts as a reveal switch. While it is 0, rows show only what is selected; once
 * it is 1, correct choices are shown in the ok style and the comment text becomes visible. Tapping
 * a choice row sends its zero-based position to the listener as a string.
 */
package jp.belsafen.pushapp.tenplussharoushi.questionFragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that displays the choices of a question and makes a call to the
 * specified {@link BaseFragment.OnFragmentInteractionListener}.
 */
class ElearningDetailIndexRecyclerViewAdapter extends RecyclerView.Adapter<ElearningDetailIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * The same JSON object the fragment edits, keyed "1" to "n", with the comment entry under the
     * last key.
     */
    private final JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    ElearningDetailIndexRecyclerViewAdapter(JSONObject indexlist, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = indexlist;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType of 1 is a choice row; 0 is the comment row from getItemViewType.
        if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_question_detail, parent, false);
            return new ViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_question_answer, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            // On the last row, the title view is only made visible when the reveal flag is set and
            // the comment is non-empty. Otherwise it keeps whatever visibility the layout gives
            // it.
            if(position == mIndexList.length() - 1){
                holder.mItem = mIndexList.getJSONObject(String.valueOf(position + 1));

                holder.mTitleView.setText(holder.mItem.getString("title"));

                if(holder.mItem.getInt("isSelect") == 1 && !TextUtils.isEmpty(holder.mItem.getString("title"))){
                    holder.mTitleView.setVisibility(View.VISIBLE);
                    holder.mTitleView.setTextColor(Color.parseColor("#595959"));
                    holder.mView.setBackgroundColor(Color.parseColor("#f1e9de"));
                }
            }else{
                // Reads the comment entry under the last key; with 4 entries that is "4". Its
                // isSelect tells whether answers are revealed.
                JSONObject answer = mIndexList.getJSONObject(String.valueOf(mIndexList.length()));

                holder.mItem = mIndexList.getJSONObject(String.valueOf(position + 1));
                holder.mTitleView.setText(holder.mItem.getString("title"));
                // The text colour is reset on every bind because recycled holders may still carry
                // the white text from an earlier reveal.
                holder.mTitleView.setTextColor(Color.parseColor("#3e3e3e"));

                if(answer.getInt("isSelect") == 1){
                    // In reveal mode, every choice with isAnser 1 gets the ok look, whether or not
                    // it was selected. This branch and the next produce the same result.
                    if(holder.mItem.getInt("isSelect") == 1 && holder.mItem.getInt("isAnser") == 1){
                        holder.mCircliView.setImageResource(R.drawable.checkbox_ok);
                        holder.mView.setBackgroundColor(Color.parseColor("#f25a44"));
                        holder.mTitleView.setTextColor(Color.parseColor("#ffffff"));
                    }else if(holder.mItem.getInt("isAnser") == 1){
                        holder.mCircliView.setImageResource(R.drawable.checkbox_ok);
                        holder.mView.setBackgroundColor(Color.parseColor("#f25a44"));
                        holder.mTitleView.setTextColor(Color.parseColor("#ffffff"));
                    }else if(holder.mItem.getInt("isSelect") == 1){
                        holder.mCircliView.setImageResource(R.drawable.checkbox_select);
                        holder.mView.setBackgroundColor(Color.parseColor("#ede8e2"));
                    }else{
                        holder.mCircliView.setImageResource(R.drawable.checkbox_default);
                        holder.mView.setBackgroundColor(Color.parseColor("#f8f4ee"));
                    }
                }else{
                    // Before the reveal, only the selection state is drawn.
                    if(holder.mItem.getInt("isSelect") == 1){
                        holder.mCircliView.setImageResource(R.drawable.checkbox_select);
                        holder.mView.setBackgroundColor(Color.parseColor("#ede8e2"));
                    }else{
                        holder.mCircliView.setImageResource(R.drawable.checkbox_default);
                        holder.mView.setBackgroundColor(Color.parseColor("#f8f4ee"));
                    }
                }

                // The row's view id carries its zero-based position, so the click handler can
                // report it. For example, the third row reports "2".
                holder.mView.setId(position);

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, clicks are ignored. The comment row never gets a click
                        // handler.
                        if (null != mListener) {
                            // Notify the listener which item has been selected.
                            mListener.onFragmentInteraction(String.valueOf(v.getId()), "");
                        }
                    }
                });

            }
        }catch (JSONException e){
            // If a key or field is missing, the error is logged and the row keeps whatever a
            // recycled holder last displayed.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The count includes the comment entry, so there are choices plus one rows.
        return mIndexList.length();
    }

    @Override
    public int getItemViewType(int position){
        if((mIndexList.length() - 1) == position){
            return 0;
        }else {
            return 1;
        }
    }

    /**
     * Holds the row views. mItem points at the entry last bound to this holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mCircliView;
        final TextView mTitleView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mCircliView = (ImageView) view.findViewById(R.id.circle_view);
            mTitleView = (TextView) view.findViewById(R.id.title);

            mTitleView.setText("");
            // The font is loaded from assets each time a holder is created.
            Typeface font = Typeface.createFromAsset(mView.getContext().getAssets(), "fontawesome-webfont.ttf");
            mTitleView.setTypeface(font);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
