/*
 * Binds received messages from a JSONObject of keyed entries into list rows. The position is
 * matched by walking the object's keys in iteration order, and each row shows an unread mark,
 * subject, body and a reformatted creation date. Tapping a row marks its entry as opened in the
 * shared JSONObject, refreshes the list, and sends a detail fragment for that message's "msid" to
 * the listener.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.utility.CircleView;

import org.json.JSONException;
import org.json.JSONObject;

class MessageReceiveIndexRecyclerViewAdapter extends RecyclerView.Adapter<MessageReceiveIndexRecyclerViewAdapter.ViewHolder> {

    /**
     * The same object the owning fragment passes in. Clicks write "is_open" back into it, so the
     * change is seen by every later bind.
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
        try {
            int count = 0;
            // JSONObject has no positional access, so the key at the given position is found by
            // counting keys. With keys iterating as "1","2","3", position 1 binds the entry under
            // "2".
            Iterator<String> keys = mIndexList.keys();
            while(keys.hasNext()){
                String key = keys.next();
                if(count == position) {
                    holder.mItem = mIndexList.getJSONObject(key);
                    holder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != mListener) {
                                try {
                                    // The flag is set before notifyDataSetChanged so the rebind
                                    // hides this row's unread mark. The detail fragment is then
                                    // opened with the entry's "msid".
                                    mIndexList.put(key, mIndexList.getJSONObject(key).put("is_open", true));
                                    MessageReceiveIndexRecyclerViewAdapter.this.notifyDataSetChanged();
                                    mListener.onFragmentInteraction(MessageReceiveDetailFragment.newInstance(holder.mItem.getString("msid")), "create");
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    // getBoolean throws if "is_open" is missing, which ends the bind for this row
                    // through the outer catch.
                    if(!holder.mItem.getBoolean("is_open")){
                        holder.mReadMarkView.setVisibility(View.VISIBLE);
                    }
                    else{
                        holder.mReadMarkView.setVisibility(View.INVISIBLE);
                    }

                    holder.mTitleView.setText(holder.mItem.getString("subject"));
                    holder.mDetailView.setText(holder.mItem.getString("body"));
                    try{
                        // A server value in yyyy-MM-dd form is parsed and shown as yyyy年MM月dd日. On
                        // a parse failure the date view keeps whatever text it had, which may come
                        // from a recycled row.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.JAPAN);
                        Date date = df.parse(holder.mItem.getString("created"));
                        df = new SimpleDateFormat("yyyy年MM月dd日", Locale.JAPAN);
                        String dateString = df.format(date);
                        holder.mDateView.setText(dateString);
                    }
                    catch (ParseException e){
                        e.printStackTrace();
                    }
                }
            count++;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list, as set by the fragment after a failed load, shows an empty list.
        if(mIndexList == null){
            return 0;
        }
        return mIndexList.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitleView;
        final TextView mDetailView;
        final TextView mDateView;
        final CircleView mReadMarkView;
        JSONObject mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mReadMarkView = (CircleView) view.findViewById(R.id.circle_view);
            mTitleView = (TextView) view.findViewById(R.id.title);
            mDetailView = (TextView) view.findViewById(R.id.detail);
            mDateView = (TextView) view.findViewById(R.id.date);
            // The mark colour is fixed here once; its visibility per row is set during binding.
            mReadMarkView.setColor(Color.BLUE);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }

}
