/*
 * Shows a JSON object of received messages as rows of a RecyclerView, one row per top-level key,
 * each value being a message object. Each bind fills the row's subject, body, reformatted creation
 * date and an unread dot taken from the message's "is_open" flag. Clicking a row sets that flag in
 * the shared JSON object, redraws the list and passes a detail fragment for the message's "msid"
 * to the listener. Clicks mutate the same object the adapter reads, so the change shows on the
 * next bind.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.utility.CircleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link RecyclerView.Adapter} that lists received messages and opens the selected one via the
 * specified {@link BaseFragment.OnFragmentInteractionListener}.
 */
class MessageReceiveIndexRecyclerViewAdapter extends RecyclerView.Adapter<MessageReceiveIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * Shared with the click handlers, which write "is_open" back into it; when null the list has
     * no rows.
     */
    private final JSONObject mIndexList;
    private final BaseFragment.OnFragmentInteractionListener mListener;

    MessageReceiveIndexRecyclerViewAdapter(JSONObject items, BaseFragment.OnFragmentInteractionListener listener) {
        mIndexList = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_message_receive, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        //Initialize count
        int i = 0;
        try {
            // Position is mapped to a key by walking the keys from the start on every bind, so
            // position 2 takes the third key in iteration order; that order must not change
            // between getItemCount and binding.
            Iterator<String> keys = mIndexList.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                if (i == position) {
                    // mItem is set only for the matching key and is later read by the click
                    // handler for "msid".
                    holder.mItem = mIndexList.getJSONObject(key);

                    holder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mListener) {
                                // Notify the active callbacks interface (the activity, if the
                                // fragment is attached to one) that an item has been selected.
                                try {
                                    // Stores the message back under its key with "is_open" set to
                                    // true, so the following notifyDataSetChanged rebinds the row
                                    // and hides its unread dot.
                                    mIndexList.put(key, mIndexList.getJSONObject(key).put("is_open", true));
                                    notifyDataSetChanged();
                                    // The fragment is built from the message's "msid", paired with
                                    // the action string "create".
                                    mListener.onFragmentInteraction(MessageReceiveDetailFragment.newInstance(holder.mItem.getString("msid")), "create");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // getBoolean throws JSONException when "is_open" is absent, which skips the
                    // rest of this row's binding through the outer catch.
                    if(holder.mItem.getBoolean("is_open") == false){
                        holder.mReadMarkView.setVisibility(View.VISIBLE);
                    }else{
                        holder.mReadMarkView.setVisibility(View.INVISIBLE);
                    }

                    holder.mTitleView.setText(holder.mItem.getString("subject"));
                    holder.mDetailView.setText(holder.mItem.getString("body"));

                    // Only the leading year-month-day part of "created" is parsed; trailing text
                    // such as a time is ignored, and the date is shown as year年month月day日.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                    Date date;
                    try {
                        date = sdf.parse(holder.mItem.getString("created"));
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
                        String str = sdf2.format(date);
                        holder.mDateView.setText(str);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so onBindViewHolder is never called for it.
        if(mIndexList == null) {
            return 0;
        }else{
            return mIndexList.length();
        }
    }

    /**
     * Caches the row's subviews once, so binding only sets text, visibility and the click
     * listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final CircleView mReadMarkView;
        final TextView mTitleView;
        final TextView mDetailView;
        final TextView mDateView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mReadMarkView = (CircleView) view.findViewById(R.id.circle_view);
            mTitleView = (TextView) view.findViewById(R.id.title);
            mDetailView = (TextView) view.findViewById(R.id.detail);
            mDateView = (TextView) view.findViewById(R.id.date);
            // The unread dot's color is set once per holder; binding only toggles its visibility.
            mReadMarkView.setColor(Color.BLUE);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
