/*
 * Screen for one direct-chat conversation: a RecyclerView bound to DirectChatDetailAdapter, plus
 * an edit field and a send button. Sending pushes a new message to messages/<USERNAME>,<SID>, the
 * node the adapter listens to, then runs an HTTP task with the NEXT_URL argument. A global-layout
 * listener detects the on-screen keyboard and adjusts padding and scroll position. The adapter is
 * created by startFirebase(Context) or by onCreateView, whichever runs first, and both reuse an
 * existing one.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.app.Activity;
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

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;
import jp.belsafen.pushapp.kabonet2.utility.DirectChatMessage;

public class DirectChatDetailFragment extends BaseFragment {

    private View mRootView;

    private RecyclerView recyclerView;
    /**
     * Shared by onCreateView and start/stopFirebase; stopFirebase assumes it already exists.
     */
    private DirectChatDetailAdapter chatAdapter;
    /**
     * Kept so onDestroyView can detach the same listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    private DatabaseReference mCommentsReference;

    /**
     * The send handler reads NEXT_URL as the target of its GET request.
     */
    public static DirectChatDetailFragment newInstance(String nextUrl) {
        DirectChatDetailFragment fragment = new DirectChatDetailFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", nextUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public DirectChatDetailFragment() {
        // Required empty public constructor
    }

    /**
     * True while the keyboard is treated as open. onGlobalLayout fires on every layout pass, so
     * this flag makes it act only once per open or close transition.
     */
    private boolean settingFlag = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_dirctchat_detail, container, false);

        final Button sendButton = (Button)mRootView.findViewById(R.id.sendMessageButton);
        final EditText editText = (EditText)mRootView.findViewById(R.id.editArea);

        SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Activity.MODE_PRIVATE);

        final String SIDValue = pref.getString("SID", "");
        final String USERValue = pref.getString("USERNAME", "");

        // This is the address the start fragment registers, and the adapter compares message
        // titles against it to pick the "mine" layout.
        final String emailString = SIDValue + "@directchat.com";

        mCommentsReference = FirebaseDatabase.getInstance().getReference().child("messages")
                .child(USERValue + "," + SIDValue);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The push happens inside a one-shot read of the node whose snapshot is not used,
                // so it runs once that read completes. The edit text is read at that moment, not
                // at click time.
                mCommentsReference.addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                String content = editText.getText().toString();
                                // Own messages carry the sender address as title; getItemViewType
                                // relies on that title to show them as the user's own.
                                DirectChatMessage model = new DirectChatMessage(emailString, content, 1, 0);
                                mCommentsReference.push().setValue(model);

                                // Clearing the field also fires afterTextChanged with empty text,
                                // which disables the button as well.
                                editText.setText(null);
                                sendButton.setEnabled(false);

                                // Runs after every send, with NEXT_URL, method "GET" and an empty
                                // third argument.
                                HttpPostTask httpPostTask = new HttpPostTask(mCurrentFragment, 0);
                                httpPostTask.execute(getArguments().getString("NEXT_URL"), "GET", "");
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The button is enabled only while the field holds at least one character.
                if(editable.length() > 0){

                    sendButton.setEnabled(true);

                } else {

                    sendButton.setEnabled(false);
                }
            }
        });

        View msgView = mRootView.findViewById(R.id.msgListView);
        if (msgView instanceof RecyclerView) {

            recyclerView = (RecyclerView) msgView;
            mRootView.setTag(mRootView.getVisibility());

            LinearLayoutManager layoutManager = new LinearLayoutManager(mRootView.getContext());

            // Stacking from the end anchors the newest rows at the bottom of the list.
            layoutManager.setStackFromEnd(true);

            recyclerView.setLayoutManager(layoutManager);

            // Reuses an adapter that startFirebase created earlier, so its listener and rows
            // survive view recreation.
            if(chatAdapter == null){
                chatAdapter = new DirectChatDetailAdapter(mRootView.getContext());
            }
            // The adapter scrolls this view after each insert, so it must be set before messages
            // arrive.
            chatAdapter.setRecyclerView(recyclerView);
            recyclerView.setAdapter(chatAdapter);
        }

        /* キーボードの自動開いた時の表示・非表示を検出 */
        msgView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                View rootView = mRootView.findViewById(R.id.msgListView);
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // keypadHeight is the part of the screen below the visible window frame. Example:
                // a root height of 1920 and a visible bottom of 1100 give 820, which is above 0.15
                // × 1920 = 288, so the keyboard counts as open.
                int keypadHeight = screenHeight - r.bottom;

                float dpi;
                // getResources throws IllegalStateException when the fragment is not attached;
                // that layout pass is then skipped.
                try{
                    dpi = getResources().getDisplayMetrics().density;
                } catch(IllegalStateException e)
                {
                    e.printStackTrace();
                    return;
                }

                if (keypadHeight > screenHeight * 0.15) { /* 0.15 ~~ えいやっっ */

                    // Pads the edit field 10 dp on top and 13 dp below, rounded to pixels: at
                    // density 3, 10 × 3 + 0.5 = 30.5 truncates to 30. Both branches scroll to the
                    // last row so the latest message stays visible.
                    if(!settingFlag) {

                        /* キーボードが出ている場合 */

                        // EditTextの上下パディングを設定
                        editText.setPadding(0, (int) (10 * dpi + 0.5f), 0, (int) (13 * dpi + 0.5f));

                        // 一番下にスクロールする
                        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);

                        settingFlag = true;
                    }

                } else {

                    if (settingFlag) {

                        /* キーボードが閉じている場合 */

                        // 0パディングに戻す
                        editText.setPadding(0, 0, 0, 0);

                        // 一番下にスクロールする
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
        // Detaches the listener from the same view it was added to in onCreateView.
        mRootView.findViewById(R.id.msgListView).getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * May run before onCreateView; the adapter is then built with the given context and reused
     * when the view is created.
     */
    public void startFirebase(Context context){

        /* このタイミングで生成 */
        if(chatAdapter == null){
            chatAdapter = new DirectChatDetailAdapter(context);
        }
        chatAdapter.startFirebase();
    }

    public void stopFirebase(){
        // Needs an earlier startFirebase call, which sets the adapter's database reference and
        // listener.
        chatAdapter.stopFirebase();
    }
}
