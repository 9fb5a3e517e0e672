/*
 * Shows one direct-chat conversation in a RecyclerView, fed live from the Firebase Realtime
 * Database node messages/<USERNAME>,<SID> read from the "DataSave" preferences. startFirebase
 * attaches a child listener, and its callbacks keep two parallel lists (keys and messages) in step
 * and notify the adapter. stopFirebase clears both lists and detaches the listener. When an added
 * message falls on a later day than the last one seen, an extra date row is inserted before it.
 * setRecyclerView must be called before messages arrive, because each insert scrolls that view to
 * the bottom.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.app.Activity;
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

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.utility.DirectChatMessage;

import static android.content.ContentValues.TAG;

class DirectChatDetailAdapter extends RecyclerView.Adapter<DirectChatDetailAdapter.ViewHolder> {

    /**
     * Set by startFirebase; stopFirebase and the write-back in onChildAdded both need it.
     */
    private DatabaseReference mCommentsReference;
    private ChildEventListener mChildEventListener;
    /**
     * Parallel to mComments: index i in both lists describes the same row, so every add and remove
     * touches both lists. Date rows are keyed with the message key plus "date".
     */
    private List<String> mCommentIds = new ArrayList<>();
    private List<DirectChatMessage> mComments = new ArrayList<>();
    private Context mContext;
    private RecyclerView mRecyclerView;

    /**
     * Calendar of the last message that started a date row. Each added message is compared against
     * it to decide whether a new date row is needed.
     */
    private Calendar mOldCalendar;

    DirectChatDetailAdapter(Context context){

        mContext = context;
        // Starts the reference calendar at a fixed instant; startFirebase resets it to the same
        // value.
        mOldCalendar = Calendar.getInstance(Locale.ENGLISH);
        mOldCalendar.setTimeInMillis(new Date(1456671600000L).getTime());


    }

    @Override
    public int getItemViewType(int position){

        SharedPreferences pref = mContext.getSharedPreferences("DataSave", Activity.MODE_PRIVATE);
        String emailString = pref.getString("SID", "") + "@directchat.com";

        DirectChatMessage modelAt = mComments.get(position);

        // newDateFlag is a Boolean that is null on ordinary messages, hence the null check before
        // unboxing.
        if(modelAt.newDateFlag != null && modelAt.newDateFlag) {
            return -2;
        } else if(modelAt.title.equals(emailString)){
            return -1;
        } else {
            return position;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // -2 and -1 match getItemViewType; any other view type, meaning any position, gets the
        // other-party layout.
        if(viewType == -2){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.directchat_date, parent, false);
        } else if(viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.directchat_mine, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.directchat_your, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DirectChatMessage model = mComments.get(position);
        holder.mTitleView.setText(model.content);

        Calendar getCalender = Calendar.getInstance(Locale.ENGLISH);
        getCalender.setTimeInMillis(model.date);

        // Every row first shows the message time as hours:minutes. A date row then overwrites that
        // with month, day and weekday in the "MM:dd(E)" pattern.
        CharSequence setDate = DateFormat.format("HH:mm", getCalender);
        holder.mDateView.setText(setDate.toString());

        if(model.newDateFlag != null && model.newDateFlag){

            CharSequence changeTime = DateFormat.format("MM:dd(E)", getCalender);
            holder.mDateView.setText(changeTime.toString());

        }
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    /**
     * Returns true when newCal should start a new date row. It checks the year, then the month,
     * then the day of month, and returns true at the first check where the old value is lower.
     * Example: old day 5 and new day 6 with equal year and month, so the year and month checks
     * fail and 5 < 6 returns true.
     */
    private boolean getDiffDays(Calendar oldCal, Calendar newCal){

        int oldYear  = oldCal.get(Calendar.YEAR);
        int oldMonth = oldCal.get(Calendar.MONTH);
        int oldDay   = oldCal.get(Calendar.DATE);

        int newYear  = newCal.get(Calendar.YEAR);
        int newMonth = newCal.get(Calendar.MONTH);
        int newDay   = newCal.get(Calendar.DATE);

        if(oldYear < newYear){
            return true;
        } else if(oldMonth < newMonth){
            return true;
        } else if(oldDay < newDay){
            return true;
        }

        return false;
    }

    /**
     * Swaps in fresh lists without a notify call and resets the reference calendar. Because
     * Firebase replays every existing child through onChildAdded on attach, the date rows are
     * rebuilt from scratch.
     */
    void startFirebase() {
        mCommentIds = new ArrayList<>();
        mComments   = new ArrayList<>();
        mOldCalendar.setTimeInMillis(new Date(1456671600000L).getTime());

        SharedPreferences pref = mContext.getSharedPreferences("DataSave", Activity.MODE_PRIVATE);

        final String SIDValue = pref.getString("SID", "");
        final String USERValue = pref.getString("USERNAME", "");


        // This is the same path the detail fragment pushes to when sending.
        mCommentsReference = FirebaseDatabase.getInstance().getReference().child("messages")
                .child(USERValue + "," + SIDValue);

        ChildEventListener childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                Log.d(TAG, "onChildAdded:" + dataSnapshot.getKey());

                DirectChatMessage model = dataSnapshot.getValue(DirectChatMessage.class);
                Calendar calender = Calendar.getInstance(Locale.ENGLISH);
                calender.setTimeInMillis(model.date);


                // A new day: the first deserialized copy is flagged and added as the date row. Its
                // key is "<key>date", so change and remove lookups by the plain key never hit it.
                if(getDiffDays(mOldCalendar, calender)){
                    /* 新しい日にち */
                    mOldCalendar = calender;
                    model.newDateFlag = true;
                    mCommentIds.add(dataSnapshot.getKey() + "date");
                    mComments.add(model);
                    notifyItemInserted(mComments.size() - 1);
                }

                // The snapshot is deserialized a second time so the message row gets an unflagged
                // object, not the one just marked as a date row.
                DirectChatMessage messages = dataSnapshot.getValue(DirectChatMessage.class);

                mCommentIds.add(dataSnapshot.getKey());
                mComments.add(messages);

                notifyItemInserted(mComments.size() - 1);

                // Handler() posts to the current thread's looper, so the scroll runs 50 ms after
                // this callback returns. mRecyclerView must have been set through setRecyclerView
                // by then.
                int delay = 50;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.scrollToPosition(mComments.size() - 1);
                    }
                },delay);


                // Rewrites the stored child with the same title, content, date and adminRead, but
                // with 1 as the third constructor argument. The write goes through
                // mCommentsReference, which startFirebase has set.
                DirectChatMessage updateMessages = new DirectChatMessage(model.title, model.content, 1, model.adminRead);
                updateMessages.date = model.date;
                mCommentsReference.child(dataSnapshot.getKey()).setValue(updateMessages);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                Log.d(TAG, "onChildChanged:" + dataSnapshot.getKey());

                DirectChatMessage newComment = dataSnapshot.getValue(DirectChatMessage.class);
                String commentKey = dataSnapshot.getKey();

                // Message rows are keyed by the plain key and date rows by "<key>date", so only
                // the message row is replaced. The index is valid for mComments because both lists
                // grow together.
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

                // Only the message row is removed. A date row placed before it stays, because its
                // key carries the "date" suffix.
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
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only logs; the lists keep the rows they already hold.
                Log.w(TAG, "postComments:onCancelled", databaseError.toException());
            }
        };


        mCommentsReference.addChildEventListener(childEventListener);
        mChildEventListener = childEventListener;
    }

    /**
     * Clears the rows and notifies before detaching. mCommentsReference and mChildEventListener
     * come from startFirebase, so this must follow a startFirebase call.
     */
    void stopFirebase() {
        mCommentIds = new ArrayList<>();
        mComments   = new ArrayList<>();
        notifyDataSetChanged();
        mCommentsReference.removeEventListener(mChildEventListener);
    }

    void setRecyclerView(RecyclerView recyclerView){

        mRecyclerView = recyclerView;
    }

    /**
     * Used for all three layouts; each layout is expected to contain text_user_comment and
     * text_date.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final View mView;
        final TextView mTitleView;
        final TextView mDateView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.text_user_comment);
            mDateView  = (TextView) view.findViewById(R.id.text_date);

        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText() + "'";
        }
    }
}
