/*
 * Displays the currently available questionnaires from a JSONArray, one row per entry.
 * onBindViewHolder formats the answer period, starts an asynchronous thumbnail load, and colours a
 * status badge by the "status" code. It shows the question count only when "countShow" is "true".
 * A tap builds a Bundle with the title, comment, displayed period, count, countShow and the "next"
 * value, and passes it to the fragment's interaction listener.
 */
package jp.belsafen.pushapp.okushima.fragment;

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

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.GetListImageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that shows the available questionnaires and makes a call to the
 * specified {@link BaseFragment.OnFragmentInteractionListener}.
 */
class QuestionnaireIndexRecyclerViewAdapter extends RecyclerView.Adapter<QuestionnaireIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * The "menu" array from the list fragment's response; positions map directly to array indices.
     */
    private JSONArray mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    QuestionnaireIndexRecyclerViewAdapter(JSONArray items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }
    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
     */
    public void changeDataSet(JSONArray list){
        mIndexList = list;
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
            // Both dates are read before the "termText" check, so a missing date key aborts the
            // rest of the bind even when the period would be hidden.
            String start = holder.mItem.getString("dateStart");
            String last = holder.mItem.getString("dateLimit");
            holder.mLimitTitleView.setVisibility(View.VISIBLE);
            // Checked separately because getString on a JSON null returns the text "null", which
            // would otherwise count as a non-empty "termText" and try to format dates.
            if(holder.mItem.isNull("termText")){
                holder.mLimitView.setText("");
                holder.mLimitTitleView.setVisibility(View.INVISIBLE);
            }else if(holder.mItem.getString("termText").equals("")){
                holder.mLimitView.setText("");
                holder.mLimitTitleView.setVisibility(View.INVISIBLE);
            }else {
                // An empty "dateStart" shows a fixed "no limit" text rather than a date range.
                if (start.equals("")) {
                    holder.mLimitView.setText("期限なし");
                } else {
                    // Expects "yyyy-MM-dd" in both dates and produces "yyyy年MM月dd日〜yyyy年MM月dd日". A
                    // date with fewer than three parts throws ArrayIndexOutOfBoundsException,
                    // which is not caught here.
                    String[] array = start.split("-",0);
                    String[] larray = last.split("-",0);
                    holder.mLimitView.setText(array[0]+"年"+array[1]+"月"+array[2]+"日"+"〜"+larray[0]+"年"+larray[1]+"月"+larray[2]+"日");
                }
            }
            holder.mTitleView.setText(holder.mItem.getString("title"));
            GetListImageTask t = new GetListImageTask(holder.mThumbView);
            t.execute(holder.mItem.getString("image"));
            // Status "1" gets an orange-red badge, "2" a silver one, and any other value hides the
            // badge entirely. All three branches set the visibility because holders are recycled.
            if(holder.mItem.getString("status").equals("1")){
                holder.mStateView.setVisibility(View.VISIBLE);
                holder.mStateView.setTextColor(Color.parseColor("#FFFFFF"));
                holder.mStateView.setBackgroundColor(Color.parseColor("#FF4500"));
                holder.mStateView.setText(holder.mItem.getString("statusText"));
            }else if(holder.mItem.getString("status").equals("2")){
                holder.mStateView.setVisibility(View.VISIBLE);
                holder.mStateView.setTextColor(Color.parseColor("#FFFFFF"));
                holder.mStateView.setBackgroundColor(Color.parseColor("#C0C0C0"));
                holder.mStateView.setText(holder.mItem.getString("statusText"));
            }else{
                // GONE rather than INVISIBLE, so the hidden badge takes no space.
                holder.mStateView.setVisibility(View.GONE);
            }
            // Compared as text; getString turns a JSON boolean true into "true", so either a
            // boolean or a string value matches.
            if(holder.mItem.getString("countShow").equals("true")){
                holder.mNumView.setText("設問数"+holder.mItem.getString("count"));
            }else{
                // Cleared explicitly so a recycled row does not keep an earlier count.
                holder.mNumView.setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    try {
                        Bundle args = new Bundle();
                        // Any "next" value that does not contain "question" is labelled as
                        // e-learning; the rest are labelled as questionnaires.
                        if(!holder.mItem.getString("next").contains("question")){
                            args.putString("logo","eラーニング");
                        }else{
                            args.putString("logo","アンケート");
                        }
                        args.putString("title",holder.mItem.getString("title"));
                        // "comment" is required at click time. If it is missing, the JSONException
                        // skips the listener call and the tap does nothing.
                        args.putString("comment",holder.mItem.getString("comment"));
                        // Takes the period text as it is currently displayed, which is empty when
                        // "termText" was null or empty.
                        args.putString("limit", holder.mLimitView.getText().toString());
                        args.putString("count",holder.mItem.getString("count"));
                        args.putString("countShow",holder.mItem.getString("countShow"));
                        args.putString("next",holder.mItem.getString("next"));
                        // Always sent as "0" from this list.
                        args.putString("q","0");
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
        final ImageView mThumbView;
        final TextView mLimitTitleView;
        final TextView mLimitView;
        final TextView mTitleView;
        final TextView mStateView;
        final TextView mNumView;
        JSONObject mItem;

        /**
         * Clears the text views and applies the asset font and the preference colours, so an
         * unbound row starts out empty.
         */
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
            Typeface tf = Typeface.createFromAsset(view.getContext().getAssets(),"fontawesome-webfont.ttf");
            mLimitView.setTypeface(tf);
            mTitleView.setTypeface(tf);
            mStateView.setTypeface(tf);
            mNumView.setTypeface(tf);
            SharedPreferences settings = mView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
            int backgroundcolor = settings.getInt("BACKGROUNDCOLOR", 0);
            int fontcolor = settings.getInt("FONTCOLOR", 0);
            view.setBackgroundColor(backgroundcolor);
            mTitleView.setTextColor(fontcolor);
        }

        /**
         * Appends the status badge text to the default description.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mStateView.getText() + "'";
        }
    }
}
