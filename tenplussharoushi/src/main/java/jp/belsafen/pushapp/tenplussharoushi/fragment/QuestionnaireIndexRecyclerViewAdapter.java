/*
 * Binds questionnaire entries from a JSONArray to rows in the same layout the history adapter
 * uses. Each row shows a deadline range, a title, a thumbnail, a status badge colored by the
 * "status" code and an optional question count. Holders keep their JSONObject in mItem, so the
 * click handler builds its Bundle from the item currently shown. QuestionnaireListFragment
 * replaces the data through changeDataSet followed by notifyDataSetChanged.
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
import android.widget.ImageView;
import android.widget.TextView;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.GetListImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QuestionnaireIndexRecyclerViewAdapter
        extends RecyclerView.Adapter<QuestionnaireIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * getItemCount reads its length, so it must be non-null while the adapter is attached.
     */
    private JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    QuestionnaireIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    /**
     * Replaces only the reference; the caller must notify the adapter before the rows redraw.
     */
    public void changeDataSet(JSONArray items){
        mIndexList = items;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_questionnaire, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            holder.mItem = mIndexList.getJSONObject(position);
            String start = holder.mItem.getString("dateStart");
            String limit = holder.mItem.getString("dateLimit");
            // Restored on every bind because a recycled holder may have been hidden by a previous
            // row.
            holder.mLimitTitleView.setVisibility(View.VISIBLE);
            // isNull is true for both an absent key and a JSON null. Either case hides the
            // deadline label rather than throwing.
            if (holder.mItem.isNull("termText")) {
                holder.mLimitView.setText("");
                holder.mLimitTitleView.setVisibility(View.INVISIBLE);
            } else if (holder.mItem.getString("termText").equals("")) {
                holder.mLimitView.setText("");
                holder.mLimitTitleView.setVisibility(View.INVISIBLE);
            } else {

                // When there is a term but an empty start date, the row shows "期限なし" (no
                // deadline).
                if (start.equals("")) {
                    holder.mLimitView.setText("期限なし");
                } else {

                    // Dates arrive as year-month-day, and the parts y, m, d of start and limit are
                    // joined as "y年m月d日〜y年m月d日". Both dates are read before the term check, so a
                    // missing "dateStart" or "dateLimit" ends the bind even for rows with no term.
                    String[] sp_start = start.split("-", 0);
                    String[] sp_limit = limit.split("-", 0);
                    holder.mLimitView.setText(sp_start[0] + "年" + sp_start[1] + "月" + sp_start[2] + "日〜" + sp_limit[0] + "年" + sp_limit[1] + "月" + sp_limit[2] + "日");
                }

            }

            holder.mTitleView.setText(holder.mItem.getString("title"));
            GetListImageTask loadimg = new GetListImageTask(holder.mThumbView);
            loadimg.execute(holder.mItem.getString("image"));
            // Status "1" gives white text on orange-red and "2" gives white on silver. Any other
            // value removes the badge with GONE so it takes no space; a later bind with 1 or 2
            // sets it back to VISIBLE.
            if (holder.mItem.getString("status").equals("1")) {
                holder.mStateView.setVisibility(View.VISIBLE);
                holder.mStateView.setTextColor(Color.parseColor("#FFFFFF"));
                holder.mStateView.setBackgroundColor(Color.parseColor("#FF4500"));
                holder.mStateView.setText(holder.mItem.getString("statusText"));
            } else if (holder.mItem.getString("status").equals("2")) {
                holder.mStateView.setVisibility(View.VISIBLE);
                holder.mStateView.setTextColor(Color.parseColor("#FFFFFF"));
                holder.mStateView.setBackgroundColor(Color.parseColor("#C0C0C0"));
                holder.mStateView.setText(holder.mItem.getString("statusText"));
            } else {
                holder.mStateView.setVisibility(View.GONE);
            }
            // The count appears only when "countShow" is the string "true". Otherwise the text is
            // cleared so a recycled row does not keep an old count.
            if (holder.mItem.getString("countShow").equals("true")) {
                holder.mNumView.setText("設問数" + holder.mItem.getString("count"));
            } else {
                holder.mNumView.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    try {
                        Bundle data = new Bundle();
                        // A "next" value containing "question" marks the item as "アンケート",
                        // otherwise "eラーニング". The receiver gets this label under "logo".
                        if(!holder.mItem.getString("next").contains("question")){
                            data.putString("logo", "eラーニング");
                        }else{
                            data.putString("logo", "アンケート");
                        }
                        data.putString("title", holder.mItem.getString("title"));
                        // Unlike the history adapter, this bundle also carries "comment" and
                        // "countShow". If either key is missing, the JSONException is caught and
                        // no interaction is sent.
                        data.putString("comment", holder.mItem.getString("comment"));
                        // Taken from the displayed text, so the value is the formatted range,
                        // "期限なし" or empty.
                        data.putString("limit", holder.mLimitView.getText().toString());
                        data.putString("count", holder.mItem.getString("count"));
                        data.putString("countShow", holder.mItem.getString("countShow"));
                        data.putString("next", holder.mItem.getString("next"));
                        data.putString("q", "0");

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
        return mIndexList.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mThumbView;
        final TextView mLimitTitleView;
        final TextView mLimitView;
        final TextView mTitleView;
        final TextView mStateView;
        final TextView mNumView;
        JSONObject mItem;
        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = (ImageView) view.findViewById(R.id.thumb);
            mLimitTitleView = (TextView) view.findViewById(R.id.limittitle);
            mLimitView = (TextView) view.findViewById(R.id.limit);
            mLimitView.setText("");
            mTitleView = (TextView) view.findViewById(R.id.title);
            mTitleView.setText("");
            mStateView = (TextView) view.findViewById(R.id.state);
            mStateView.setText("");
            mNumView = (TextView) view.findViewById(R.id.num);
            mNumView.setText("");
            // The font is loaded from assets for each new holder and applied to every text view
            // except the deadline label.
            Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(), "fontawesome-webfont.ttf");
            mLimitView.setTypeface(tf);
            mTitleView.setTypeface(tf);
            mStateView.setTypeface(tf);
            mNumView.setTypeface(tf);

            // The background and title color come from the "DataSave" preferences, and unset
            // values fall back to transparent.
            SharedPreferences data = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int background = data.getInt("BACKGROUNDCOLOR", Color.TRANSPARENT);
            int font = data.getInt("FONTCOLOR", Color.TRANSPARENT);

            view.setBackgroundColor(background);
            mTitleView.setTextColor(font);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mStateView.getText() + "'";
        }
    }
}
