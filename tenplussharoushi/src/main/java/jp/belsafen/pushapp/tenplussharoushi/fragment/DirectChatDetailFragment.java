/*
 * Shows one direct-chat conversation and lets the user send messages into it. Incoming messages
 * are listed by DirectChatDetailAdapter, which is created here or earlier by startFirebase and
 * shared through chatAdapter. The send button pushes a message to the same
 * messages/<USERNAME>,<SID> node the adapter listens to and then requests NEXT_URL through
 * HttpPostTask. A global-layout listener detects the soft keyboard and adjusts padding and scroll
 * position, and onDestroyView removes that listener.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;
import jp.belsafen.pushapp.tenplussharoushi.utility.DirectChatMessage;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DirectChatDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DirectChatDetailFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private DirectChatDetailAdapter chatAdapter;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    /**
     * True while the keyboard-open padding is applied, so padding and scrolling change only when
     * the keyboard state changes, not on every layout pass.
     */
    private boolean settingFlag = false;
    private View mRootView;

    private DatabaseReference mCommentsReference;

    public static DirectChatDetailFragment newInstance(String url) {
        DirectChatDetailFragment fragment = new DirectChatDetailFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_dirctchat_detail, container, false);

        final Button sendButton = mRootView.findViewById(R.id.sendMessageButton);
        final EditText editText = mRootView.findViewById(R.id.editArea);

        SharedPreferences prefer = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String sid = prefer.getString("SID", "");
        String name = prefer.getString("USERNAME", "");

        //自分が返信用でもらったシリアルコード
        final String email = sid +"@directchat.com";

        // Same node DirectChatDetailAdapter listens to, so a pushed message comes back to this
        // screen through its onChildAdded.
        mCommentsReference = FirebaseDatabase.getInstance().getReference().child("messages").child(name+","+sid);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mRootView) {


                // The text is read and pushed only once this single-value read completes; its
                // snapshot itself is not used.
                mCommentsReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String text = editText.getText().toString();

                        // The title is this device's "<SID>@directchat.com", which makes the
                        // adapter show the message with the own-message layout.
                        DirectChatMessage cmt = new DirectChatMessage(email, text, 1,0);
                        mCommentsReference.push().setValue(cmt);
                        editText.setText(null);
                        sendButton.setEnabled(false);
                        // After pushing, the message field is cleared and the button disabled,
                        // then a GET for NEXT_URL is sent with mCurrentFragment as the task's
                        // target.
                        new HttpPostTask(mCurrentFragment,0).execute(getArguments().getString("NEXT_URL"), "GET", "");
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            //文字変化時の処理
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            //文字入力後の処理
            public void afterTextChanged(Editable s) {
                if (s.length() > 0){
                    sendButton.setEnabled(true);
                }else {
                    sendButton.setEnabled(false);
                }
            }
        });

        final View activityRootView = mRootView.findViewById(R.id.msgListView);
        if (activityRootView instanceof RecyclerView) {
            recyclerView = (RecyclerView) activityRootView;
            mRootView.setTag(mRootView.getVisibility());

            final LinearLayoutManager layoutManager = new LinearLayoutManager(mRootView.getContext());

            // Stacking from the end keeps the newest messages at the bottom of the list.
            layoutManager.setStackFromEnd(true);
            recyclerView.setLayoutManager(layoutManager);

            // startFirebase may already have created the adapter before the view existed; reusing
            // it keeps the running listener and its rows.
            if (chatAdapter == null) chatAdapter = new DirectChatDetailAdapter(mRootView.getContext());
            chatAdapter.setRecyclerView(recyclerView);
            recyclerView.setAdapter(chatAdapter);

        }

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        View rootView = mRootView.findViewById(R.id.msgListView);
                        rootView.getWindowVisibleDisplayFrame(r);

                        // This is the height hidden below the visible frame. For example, with a
                        // root of 1920 px and r.bottom 1100, the difference is 820, which exceeds
                        // 15% (288), so the keyboard counts as shown.
                        int heightDiff = rootView.getRootView().getHeight() - r.bottom;

                        float density;
                        // getResources throws IllegalStateException once the fragment is detached,
                        // and layout passes can still arrive then; the pass is skipped.
                        try {
                            density = getResources().getDisplayMetrics().density;
                        }catch (IllegalStateException ex){
                            ex.printStackTrace();
                            return;
                        }

                        // MEMO: ここは dpi 単位で行う
                        if (heightDiff > rootView.getRootView()
                                .getHeight() * 0.15) { // if more than 15% of the screen

                            if (!settingFlag){
                                // The padding converts dp to px with rounding: at density 2.0, 10
                                // dp gives (int)20.5 = 20 and 13 dp gives (int)26.5 = 26.
                                editText.setPadding(0, (int) ((10* density) + 0.5f),0,(int) ((13 * density) + 0.5f));
                                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                settingFlag = true;
                            }
                        } else {
                            if (settingFlag) {
                                editText.setPadding(0, 0, 0, 0);
                                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                settingFlag = false;
                            }
                        }
                    }
                });

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This must be the same view the listener was added to, msgListView, or the listener would
        // stay registered.
        mRootView.findViewById(R.id.msgListView).getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * Can run before onCreateView and creates the adapter with the given context in that case.
     */
    public void startFirebase(Context context){
        if (chatAdapter == null) chatAdapter = new DirectChatDetailAdapter(context);
        chatAdapter.startFirebase();
    }

    /**
     * Requires chatAdapter to exist, so it must follow startFirebase or onCreateView.
     */
    public void stopFirebase(){
        chatAdapter.stopFirebase();
    }
}
