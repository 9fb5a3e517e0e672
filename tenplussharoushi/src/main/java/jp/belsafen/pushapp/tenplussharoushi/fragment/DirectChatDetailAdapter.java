/*
 * Keeps a RecyclerView in step with the chat messages stored under messages/<USERNAME>,<SID> in
 * Firebase Realtime Database. startFirebase attaches a ChildEventListener whose callbacks append,
 * replace or remove entries in two parallel lists (keys and messages) and notify the adapter.
 * Before a message from a later day it also inserts a date row. getItemViewType picks the layout
 * for each row and onBindViewHolder fills in the text and time. setRecyclerView must be called
 * before messages arrive, and stopFirebase detaches the listener that startFirebase attached.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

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

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.utility.DirectChatMessage;

/**
 * RecyclerView及びFirebaseとやり取りする部分のadapter
 */
class DirectChatDetailAdapter extends RecyclerView.Adapter<DirectChatDetailAdapter.ViewHolder> {
    private static final String TAG = "ContentValues";

    /**
     * Parallel to mComments: index i of both lists describes the same row. Message rows store the
     * snapshot key and date rows store the key followed by "date", so lookups by a plain key in
     * onChildChanged and onChildRemoved only ever find message rows.
     */
    private List<String> mCommentIds = new ArrayList<>();
    private List<DirectChatMessage> mComments = new ArrayList<>();
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Calendar of the most recent date row; each added message is compared against it.
     */
    private Calendar mOldCalendar;

    private DatabaseReference mCommentsReference;
    private ChildEventListener mChildEventListener;

    DirectChatDetailAdapter(Context context) {
        mContext = context;

        // Starts from a fixed millisecond timestamp so that the first message passing getDiffDays
        // against it gets a date row; startFirebase resets it to the same value.
        mOldCalendar = Calendar.getInstance(Locale.ENGLISH);
        mOldCalendar.setTimeInMillis(new Date(1456671600000L).getTime());
    }

    @Override
    public int getItemViewType(int position) {
        SharedPreferences prefer = mContext.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String sid = prefer.getString("SID", "");
        String email = sid + "@directchat.com";
        DirectChatMessage msg = mComments.get(position);
        if (msg.newDateFlag != null && msg.newDateFlag) return -2;
        if (msg.title.equals(email)) return -1;
        else return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only the sign matters here: -2 selects the date layout, -1 the own-message layout, and
        // any value of 0 or more the other-party layout.
        if (viewType == -2){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.directchat_date, parent, false);
        }else if(viewType == -1){
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.directchat_mine, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.directchat_your, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // DBに登録されたデータ
        final DirectChatMessage cmt = mComments.get(position);
        holder.mTitleView.setText(cmt.content);
        // The message's epoch milliseconds are shown as local "HH:mm", for example "14:05". Date
        // rows then overwrite this with the "MM:dd(E)" pattern, which is month and day joined by a
        // colon plus the weekday name.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(cmt.date);
        String date = DateFormat.format("HH:mm",cal).toString();
        holder.mDateView.setText(date);
        if (cmt.newDateFlag != null && cmt.newDateFlag) {
            date = DateFormat.format("MM:dd(E)",cal).toString();
            holder.mDateView.setText(date);
        }
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    /**
     * Compares field by field. A smaller year in beforeDate returns true at once; otherwise a
     * smaller month returns true; otherwise the result is whether its day of month is smaller. For
     * example, with equal year and month, day 5 against day 6 gives true and day 6 against day 6
     * gives false, so messages from one day share a single date row.
     */
    private boolean getDiffDays(Calendar beforeDate, Calendar afterDate) {
        final int biforeYear = beforeDate.get(Calendar.YEAR);
        final int biforeMonth = beforeDate.get(Calendar.MONTH);
        final int biforeDay = beforeDate.get(Calendar.DAY_OF_MONTH);
        final int afterYear = afterDate.get(Calendar.YEAR);
        final int afterMonth = afterDate.get(Calendar.MONTH);
        final int afterDay = afterDate.get(Calendar.DAY_OF_MONTH);
        if (biforeYear < afterYear) {
            return true;
        } else {
            if (biforeMonth < afterMonth) {
                return true;
            } else {
                return biforeDay < afterDay;
            }
        }
    }



    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mTitleView;
        final TextView mDateView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.text_user_comment);
            mDateView = (TextView) view.findViewById(R.id.text_date);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }

    /**
     * Resets both lists and the baseline, then rebuilds the rows as Firebase replays each existing
     * child through onChildAdded. The lists are replaced without a notify call; stopFirebase,
     * which does notify, leaves the view empty before a restart.
     */
    void startFirebase() {
        mCommentIds = new ArrayList<>();
        mComments = new ArrayList<>();
        mOldCalendar.setTimeInMillis(new Date(1456671600000L).getTime());

        SharedPreferences prefer = mContext.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        final String sid = prefer.getString("SID", "");
        final String name = prefer.getString("USERNAME", "");

        mCommentsReference = FirebaseDatabase.getInstance().getReference().child("messages").child(name + "," + sid);

        // コメントに変更があった場合
        mChildEventListener = new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d(TAG, "onChildAdded:" + dataSnapshot.getKey());

                // A new comment has been added, add it to the displayed list
                DirectChatMessage msgDate = dataSnapshot.getValue(DirectChatMessage.class);
                Calendar newDateCal = Calendar.getInstance(Locale.ENGLISH);
                newDateCal.setTimeInMillis(msgDate.date);
                // For a later day, the same deserialized object is inserted first as a flagged
                // date row and mOldCalendar moves to its day. For example, two messages on one day
                // give one date row and then both messages; a message on the next day adds a
                // second date row before it.
                if (getDiffDays(mOldCalendar, newDateCal)) {
                    mOldCalendar = newDateCal;
                    msgDate.newDateFlag = true;
                    mCommentIds.add(dataSnapshot.getKey() + "date");
                    mComments.add(msgDate);
                    notifyItemInserted(mComments.size() - 1);
                }

                // Deserialized a second time so that the message row does not share the date row's
                // object or its newDateFlag.
                DirectChatMessage comment = dataSnapshot.getValue(DirectChatMessage.class);


                // Update RecyclerView
                mCommentIds.add(dataSnapshot.getKey());
                mComments.add(comment);
                notifyItemInserted(mComments.size() - 1);

                // Waits 50 ms on a Handler tied to the callback thread's Looper, so the insertion
                // is processed before scrolling to the newest row. This needs mRecyclerView to
                // have been set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(mComments.size() - 1);
                    }
                }, 50);

                // Writes the message back under its own key as a copy built with 1 as the third
                // constructor argument, keeping title, content, adminRead and date. Any change
                // this makes arrives through onChildChanged.
                DirectChatMessage cmt = new DirectChatMessage(msgDate.title, msgDate.content, 1, msgDate.adminRead);
                cmt.date = msgDate.date;
                mCommentsReference.child(dataSnapshot.getKey()).setValue(cmt);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                Log.d(TAG, "onChildChanged:" + dataSnapshot.getKey());

                // A comment has changed, use the key to determine if we are displaying this
                // comment and if so displayed the changed comment.
                DirectChatMessage newComment = dataSnapshot.getValue(DirectChatMessage.class);
                String commentKey = dataSnapshot.getKey();

                int commentIndex = mCommentIds.indexOf(commentKey);
                if (commentIndex > -1) {
                    // Replace with the new data
                    mComments.set(commentIndex, newComment);

                    // Update the RecyclerView
                    notifyItemChanged(commentIndex);
                } else {
                    Log.w(TAG, "onChildChanged:unknown_child:" + commentKey);
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG, "onChildRemoved:" + dataSnapshot.getKey());

                // A comment has been removed, use the key to determine if we are displaying this
                // comment and if so remove it.
                String commentKey = dataSnapshot.getKey();

                // Only the message row is removed; a date row inserted before it has a different
                // key and stays.
                int commentIndex = mCommentIds.indexOf(commentKey);
                if (commentIndex > -1) {
                    // Remove data from the list
                    mCommentIds.remove(commentIndex);
                    mComments.remove(commentIndex);

                    // Update the RecyclerView
                    notifyItemRemoved(commentIndex);
                } else {
                    Log.w(TAG, "onChildRemoved:unknown_child:" + commentKey);
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "postComments:onCancelled", databaseError.toException());
            }
        };
        mCommentsReference.addChildEventListener(mChildEventListener);
    }

    /**
     * Dereferences mCommentsReference and mChildEventListener, so startFirebase must have run
     * first.
     */
    void stopFirebase() {
        mCommentIds = new ArrayList<>();
        mComments = new ArrayList<>();
        notifyDataSetChanged();

        mCommentsReference.removeEventListener(mChildEventListener);
    }

    void setRecyclerView(RecyclerView r){
        mRecyclerView = r;
    }
}
