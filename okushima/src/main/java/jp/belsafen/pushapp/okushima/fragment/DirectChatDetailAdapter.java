/*
 * Shows a live chat thread from a Firebase Realtime Database node in a RecyclerView, and adds a
 * date-separator row before a message whose calendar day is later than the last separator's.
 * startFirebase clears the lists and attaches a ChildEventListener to messages/<USERNAME>,<SID>,
 * with both values read from the "DataSave" preferences. Each added child appends rows, scrolls
 * the attached RecyclerView to the end and writes the message back with its third constructor
 * argument set to 1. mCommentIds and mComments are parallel lists kept index-aligned, so change
 * and remove events can find a row by key. setRecyclerView must be called before the first child
 * arrives, and stopFirebase must follow a startFirebase call.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.utility.DirectChatMessage;

class DirectChatDetailAdapter extends RecyclerView.Adapter<DirectChatDetailAdapter.ViewHolder> {

    private DatabaseReference mCommentsReference;
    private ChildEventListener mChildEventListener;
    private Context mContext;
    /**
     * Calendar of the most recent separator row; it starts at a fixed instant, so the first
     * message later than that gets a separator.
     */
    private Calendar mOldCalendar;
    private RecyclerView mRecyclerView;
    /**
     * Holds the database key for each row in mComments at the same index; separator rows get the
     * key plus "date", so indexOf on a plain key finds the message row, never its separator.
     */
    private List<String> mCommentIds = new ArrayList<>();
    private List<DirectChatMessage> mComments = new ArrayList<>();


    DirectChatDetailAdapter(Context context) {
        mContext = context;
        mOldCalendar = Calendar.getInstance(Locale.ENGLISH);
        mOldCalendar.setTimeInMillis(new Date(1456671600000l).getTime());
    }

    @Override
    public int getItemViewType(int position) {
        // The SID is re-read on every call, so a changed SID changes which rows count as the
        // user's own.
        SharedPreferences pref = mContext.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String sid = pref.getString("SID", "");
        String userTitle = sid + "@directchat.com";
        DirectChatMessage userComment = mComments.get(position);
        // newDateFlag is a nullable Boolean, so it is null-checked before unboxing.
        if(userComment.newDateFlag != null && userComment.newDateFlag) {
            return -2;
        } else if(userComment.title.equals(userTitle)) {
            return -1;
        } else {
            // Other users' messages return their position; onCreateViewHolder sends every value
            // except -2 and -1 to the "your" layout.
            return position;
        }
    }
    @Override
    public DirectChatDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // -2 marks a separator row and -1 marks the user's own message, matching getItemViewType.
        if(viewType == -2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.directchat_date, parent, false);
        } else if(viewType == -1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.directchat_mine, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.directchat_your, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DirectChatDetailAdapter.ViewHolder holder, final int position) {
        DirectChatMessage userComment = mComments.get(position);
        holder.mTitleView.setText(userComment.content);
        Calendar cal = Calendar.getInstance( Locale.ENGLISH);
        cal.setTimeInMillis(userComment.date);
        // 24-hour time of day; a message at 2:05 pm shows "14:05".
        String dateStr = DateFormat.format("HH:mm", cal).toString();
        holder.mDateView.setText(dateStr);
        // Separator rows replace the time with the month and day of month joined by a colon, then
        // the abbreviated weekday in parentheses, e.g. March 5 starts with "03:05".
        if(userComment.newDateFlag != null && userComment.newDateFlag) {
            String dateStr2 = DateFormat.format("MM:dd(E)", cal).toString();
            holder.mDateView.setText(dateStr2);
        }
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    /**
     * Returns true when the year, month or day-of-month field of oldDate is less than the same
     * field of nowDate. Each field is compared on its own, not as one combined date. If all three
     * are equal it returns false.
     */
    private boolean getDiffDays(Calendar oldDate, Calendar nowDate) {
        int s_year = oldDate.get(Calendar.YEAR );
        int s_month = oldDate.get( Calendar.MONTH  );
        int s_day = oldDate.get(Calendar.DATE);

        int e_year = nowDate.get(Calendar.YEAR );
        int e_month = nowDate.get( Calendar.MONTH );
        int e_day = nowDate.get(Calendar.DATE);

        if(s_year < e_year) return true;
        if(s_month < e_month) return true;
        if(s_day < e_day) return true;
        return false;
    }
    /**
     * The lists are replaced without a notify call; the clock reset lets the first message of the
     * reloaded thread get a separator again.
     */
    void startFirebase() {
        mCommentIds = new ArrayList<>();
        mComments = new ArrayList<>();
        mOldCalendar.setTimeInMillis(new Date(1456671600000l).getTime());

        SharedPreferences pref = mContext.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String sid = pref.getString("SID", "");
        String name = pref.getString("USERNAME", "");

        // The node name is "name,sid"; DirectChatDetailFragment pushes new messages to the same
        // path, so sent messages come back here through onChildAdded.
        mCommentsReference = FirebaseDatabase.getInstance().getReference().child("messages").child(name + "," + sid);
        mChildEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d("ContentValues", "onChildAdded:" + dataSnapshot.getKey());

                DirectChatMessage newComment = dataSnapshot.getValue(DirectChatMessage.class);
                Calendar nowCalender = Calendar.getInstance(Locale.ENGLISH);
                nowCalender.setTimeInMillis(newComment.date);
                // Once a separator is added, mOldCalendar moves to this message's time, so later
                // messages on the same day skip the check.
                if(getDiffDays(mOldCalendar, nowCalender)){
                    mOldCalendar = nowCalender;
                    newComment.newDateFlag = true;
                    // The separator row reuses the message object with newDateFlag set, so it
                    // shows the message text plus the date.
                    mCommentIds.add(dataSnapshot.getKey() + "date");
                    mComments.add(newComment);
                    notifyItemInserted(mComments.size() - 1);
                }
                // A second deserialization gives a separate object, so the separator flag set on
                // newComment does not reach the message row.
                DirectChatMessage userComment = dataSnapshot.getValue(DirectChatMessage.class);
                mCommentIds.add(dataSnapshot.getKey());
                mComments.add(userComment);
                notifyItemInserted(mComments.size() - 1);
                // The scroll runs 50 ms later, after the insert has been laid out; mRecyclerView
                // must already be set or run() throws.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        mRecyclerView.scrollToPosition(mComments.size() - 1);
                    }
                }, 50);

                //既読フラグを立てて書き戻す
                DirectChatMessage updateData = new DirectChatMessage(newComment.title, newComment.content, 1, newComment.adminRead);
                updateData.date = newComment.date;
                // If the written value differs from the stored one, this listener later receives
                // onChildChanged for the same key, which replaces the message row found through
                // mCommentIds.
                mCommentsReference.child(dataSnapshot.getKey()).setValue(updateData);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d("ContentValues", "onChildChanged:" + dataSnapshot.getKey());
                DirectChatMessage newComment = dataSnapshot.getValue(DirectChatMessage.class);
                String commentKey = dataSnapshot.getKey();
                // Only the message row can match here; a separator keyed with the "date" suffix
                // keeps its old content.
                int commentIndex = mCommentIds.indexOf(commentKey);
                if (commentIndex > -1) {
                    mComments.set(commentIndex, newComment);
                    notifyItemChanged(commentIndex);
                } else {
                    Log.w("ContentValues", "onChildChanged:unknown_child:" + commentKey);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d("ContentValues", "onChildRemoved:" + dataSnapshot.getKey());
                String commentKey = dataSnapshot.getKey();
                int commentIndex = mCommentIds.indexOf(commentKey);
                if (commentIndex > -1) {
                    // Ids and comments are removed at the same index to keep the two lists
                    // aligned; any separator row for this message stays.
                    mCommentIds.remove(commentIndex);
                    mComments.remove(commentIndex);
                    notifyItemRemoved(commentIndex);
                } else {
                    Log.w("ContentValues", "onChildRemoved:unknown_child:" + commentKey);
                }
            }

            // Moves are ignored, so row order stays the order in which children were first added.
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String prevChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("ContentValues", "postComments:onCancelled", databaseError.toException());
            }
        };
        mCommentsReference.addChildEventListener(mChildEventListener);
    }
    /**
     * The lists are cleared and the view is notified before detaching. mCommentsReference is only
     * set by startFirebase, so calling this first throws.
     */
    void stopFirebase() {
        mCommentIds = new ArrayList<>();
        mComments = new ArrayList<>();
        notifyDataSetChanged();
        mCommentsReference.removeEventListener(mChildEventListener);
    }
    void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * A ViewHolder describes an item view and metadata about its place within the RecyclerView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitleView;
        final TextView mDateView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            // Every layout inflated in onCreateViewHolder must contain both of these ids.
            mTitleView = (TextView) view.findViewById(R.id.text_user_comment);
            mDateView = (TextView) view.findViewById(R.id.text_date);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }

}
