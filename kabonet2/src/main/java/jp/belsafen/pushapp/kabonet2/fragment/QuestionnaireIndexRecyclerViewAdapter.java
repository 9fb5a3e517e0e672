/*
 * Lists open questionnaires and e-learning items from a JSON array for QuestionnaireListFragment.
 * Binding follows the history adapter's pattern with three differences. It treats a null or
 * missing term like an empty one, picks the badge colors from the "status" code and hides the
 * badge for other codes, and shows the question count only when "countShow" is "true". A tap sends
 * the listener a Bundle with the logo label, title, comment, displayed period, count, countShow
 * flag and "next" URL. changeDataSet swaps the array without notifying; the fragment calls
 * notifyDataSetChanged after it.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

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

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.GetListImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QuestionnaireIndexRecyclerViewAdapter extends RecyclerView.Adapter<QuestionnaireIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * One JSON object per row, in display order.
     */
    private JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    QuestionnaireIndexRecyclerViewAdapter(JSONArray indexList, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = indexList;
        mListener = listener;
    }


    /**
     * Replaces the reference only; callers must notify the RecyclerView.
     */
    public void changeDataSet(JSONArray indexList){
        mIndexList = indexList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_questionnaire, parent, false);
        return new ViewHolder(view);
    }

    /**
     *
     * @param holder ViewHolder
     * @param position int
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            // Kept on the holder so the click handler reads this row's item.
            holder.mItem = mIndexList.getJSONObject(position);

            // Read before the term checks, so both keys must exist even for rows whose period is
            // hidden; a missing key skips everything below.
            String date_start = holder.mItem.getString("dateStart");
            String date_limit = holder.mItem.getString("dateLimit");

            // 期間
            holder.mLimitTitleView.setVisibility(View.VISIBLE);
            // isNull is true for both a JSON null and a missing key. Either case, like an empty
            // term, blanks the period and makes the label INVISIBLE so its space stays.
            if (holder.mItem.isNull("termText")) {
                holder.mLimitView.setText("");
                holder.mLimitTitleView.setVisibility(View.INVISIBLE);
            } else if (holder.mItem.getString("termText").equals("")) {
                holder.mLimitView.setText("");
                holder.mLimitTitleView.setVisibility(View.INVISIBLE);
            } else if (date_start.equals("")) {
                holder.mLimitView.setText("期限なし");
            } else {
                // For example, start "YYYY-MM-DD" and limit "yyyy-mm-dd" become
                // "YYYY年MM月DD日〜yyyy年mm月dd日". Each date must have three hyphen-separated parts.
                String[] date_start_arr = date_start.split("-", 0);
                String[] date_limit_arr = date_limit.split("-", 0);
                date_start = date_start_arr[0] + "年" + date_start_arr[1] + "月" + date_start_arr[2] + "日\u301c" + date_limit_arr[0] + "年" + date_limit_arr[1] + "月" + date_limit_arr[2] + "日";
                holder.mLimitView.setText(date_start);
            }

            holder.mTitleView.setText(holder.mItem.getString("title"));

            // Starts a new GetListImageTask on every bind with the row's "image" value and
            // thumbnail view.
            new GetListImageTask(holder.mThumbView).execute(holder.mItem.getString("image"));

            // Status "1" and status "2" each show the badge with their own fixed background. Any
            // other code hides it with GONE, so it takes no space.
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

            // Compared as text, so only the exact string "true" shows the count. Otherwise the
            // view is blanked, so a recycled row drops an old count.
            if (holder.mItem.getString("countShow").equals("true")) {
                String count = "設問数" + holder.mItem.getString("count");
                holder.mNumView.setText(count);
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
                             Bundle bundle = new Bundle();
                             // Notify the active callbacks interface (the activity, if the
                             // fragment is attached to one) that an item has been selected.
                             String nextUrl = holder.mItem.getString("next");
                             // The logo label depends only on whether the next URL contains
                             // "question": a match gives the questionnaire label, anything else
                             // gives the e-learning label.
                             if (!nextUrl.contains("question")) {
                                 // eラーニング
                                 bundle.putString("logo", "eラーニング");
                             } else {
                                 // アンケート
                                 bundle.putString("logo", "アンケート");
                             }
                             bundle.putString("title", holder.mItem.getString("title"));
                             bundle.putString("comment", holder.mItem.getString("comment"));
                             // Sends the formatted period text from the view, not the raw dates.
                             bundle.putString("limit", holder.mLimitView.getText().toString());
                             bundle.putString("count", holder.mItem.getString("count"));
                             bundle.putString("countShow", holder.mItem.getString("countShow"));
                             bundle.putString("next", holder.mItem.getString("next"));
                             bundle.putString("q", "0");

                             mListener.onFragmentInteraction(bundle);
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                 }
             }
        });

    }

    /**
     * @return int
     */
    @Override
    public int getItemCount() {
        // Row count equals the array length; calling changeDataSet alone does not change what the
        // view shows.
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

        /**
         * Text fields start blank, and each bind fills them.
         */
        ViewHolder(View view) {
            super(view);
            mView = view;
            mThumbView = mView.findViewById(R.id.thumb);
            mLimitTitleView = view.findViewById(R.id.limittitle);
            mLimitView = view.findViewById(R.id.limit);
            mLimitView.setText("");
            mTitleView = view.findViewById(R.id.title);
            mTitleView.setText("");
            mStateView = view.findViewById(R.id.state);
            mStateView.setText("");
            mNumView = view.findViewById(R.id.num);
            mNumView.setText("");

            // フォントの設定
            Typeface font = Typeface.createFromAsset(
                    view.getContext().getAssets(),
                    "fontawesome-webfont.ttf");
            mLimitView.setTypeface(font);
            mTitleView.setTypeface(font);
            mStateView.setTypeface(font);
            mNumView.setTypeface(font);

            // 背景色と文字色
            SharedPreferences dataSave = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int main_color = dataSave.getInt("BACKGROUNDCOLOR", Color.TRANSPARENT);
            int font_color = dataSave.getInt("FONTCOLOR", Color.TRANSPARENT);
            view.setBackgroundColor(main_color);
            mTitleView.setTextColor(font_color);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mStateView.getText() + "'";
        }

    }

}
