package jp.belsafen.pushapp.okushima.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.HttpPostTask;
import jp.belsafen.pushapp.okushima.utility.DirectChatMessage;

public class DirectChatDetailFragment extends BaseFragment {

    private DatabaseReference mCommentsReference;
    private View mRootView;
    private RecyclerView recyclerView;
    private DirectChatDetailAdapter chatAdapter;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public DirectChatDetailFragment() {
    }

    /**
     * NEXT_URL is read back from the arguments each time a message is sent.
     */
    public static DirectChatDetailFragment newInstance(String url) {
        DirectChatDetailFragment fragment = new DirectChatDetailFragment();
        Bundle args = new Bundle();
        args.putString("NEXT_URL", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dirctchat_detail, container, false);
        mRootView = rootView;
        final Button sendButton = (Button) rootView.findViewById(R.id.sendMessageButton);
        final EditText editText = (EditText) rootView.findViewById(R.id.editArea);

        SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String sid = pref.getString("SID", "");
        String name = pref.getString("USERNAME", "");
        // The adapter builds the same title from the SID to pick the "mine" layout, so the two
        // must stay in sync.
        final String userTitle = sid + "@directchat.com";
        // データベース接続
        mCommentsReference = FirebaseDatabase.getInstance().getReference().child("messages").child(name + "," + sid);

        // 送信ボタンを設定
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The snapshot is never read; the push happens in onDataChange, after the one-time
                // read completes.
                mCommentsReference.addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // 入力された文字列を取得
                                String comment = editText.getText().toString();
                                DirectChatMessage userComment = new DirectChatMessage(userTitle, comment, 1, 0);
                                // 新しく取得したデータベースのキーにデータを登録する。
                                // こうすることでデータ単位でユニークなキーを自動で発行してくれる
                                mCommentsReference.push().setValue(userComment);
                                editText.setText(null);
                                // Clearing the text already runs afterTextChanged with an empty
                                // string, which also disables the button.
                                sendButton.setEnabled(false);
                                //API(GET)処理をする
                                new HttpPostTask(mCurrentFragment, 0).execute(getArguments().getString("NEXT_URL"), "GET", "");
                            }
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                // 処理失敗
                            }
                        });
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, including spaces only, enables sending.
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        View msgListView = rootView.findViewById(R.id.msgListView);
        if (msgListView instanceof RecyclerView) {
            recyclerView = (RecyclerView) msgListView;
            rootView.setTag(rootView.getVisibility());
            LinearLayoutManager llm = new LinearLayoutManager(mRootView.getContext());
            // Rows stack from the bottom, so a short thread sits next to the input field.
            llm.setStackFromEnd(true);
            recyclerView.setLayoutManager(llm);
            // Keeps the adapter created by startFirebase, so the listener already attached there
            // feeds this list.
            if(chatAdapter == null) {
                chatAdapter = new DirectChatDetailAdapter(mRootView.getContext());
            }
            // The adapter scrolls this RecyclerView after each insert.
            chatAdapter.setRecyclerView(recyclerView);
            recyclerView.setAdapter(chatAdapter);
        }

// キーボードの表示状態に合わせて入力欄の余白を調整する
        final ViewTreeObserver observer = msgListView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(
                mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();

                        View listView = mRootView.findViewById(R.id.msgListView);

                        listView.getWindowVisibleDisplayFrame(r);

                        int screenHeight = listView.getRootView().getHeight(); // 余計な部分を含めた画面サイズ
                        // Example: screen height 1920 with r.bottom 1100 gives 820, above 1920 *
                        // 0.15 = 288, so the keyboard counts as shown; with r.bottom 1920 the diff
                        // is 0.
                        int heightDiff = screenHeight - r.bottom; // 余計な部分を差し引いた差分値を計算する
                        float paddingTopPx = 0;
                        // getResources throws IllegalStateException when the fragment is not
                        // attached; the callback then returns without touching padding.
                        try {
                            Resources resources = getResources();
                            DisplayMetrics metrics = resources.getDisplayMetrics();
                            // 10 dp converted to pixels; at density 3.0 this is 30 px, and the
                            // bottom value is 13 * 3.0 = 39 px. Adding 0.5 before the int cast
                            // rounds to nearest.
                            paddingTopPx = 10 * metrics.density;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            return;
                        }
                        float paddingBottomPx = 0;
                        try {
                            Resources resources = getResources();
                            DisplayMetrics metrics = resources.getDisplayMetrics();
                            paddingBottomPx = 13 * metrics.density;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            return;
                        }
                        if(heightDiff > screenHeight * 0.15) {
                            // Global layout fires often, and setPadding itself causes another
                            // layout. The flag makes padding and scrolling happen only when the
                            // keyboard state flips.
                            if(!settingFlag){
                                editText.setPadding(0, (int) (paddingTopPx + 0.5f),0, (int) (paddingBottomPx + 0.5f));
                                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                settingFlag = true;
                            }
                        } else {
                            //キーボードを非表示
                            if(settingFlag) {
                                editText.setPadding(0,0,0,0);
                                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                                settingFlag = false;
                            }
                        }
                    }
                });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener holds views from this layout, so it is removed when the view goes away.
        mRootView.findViewById(R.id.msgListView).getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }
    /**
     * True while the keyboard is treated as shown; it is an instance field and onCreateView does
     * not reset it.
     */
    private boolean settingFlag = false;
    public void startFirebase(Context context) {
        if(chatAdapter == null) {
            chatAdapter = new DirectChatDetailAdapter(context);
        }
        chatAdapter.startFirebase();
    }

    public void stopFirebase() {
        // chatAdapter must already exist, so startFirebase or onCreateView has to run first.
        chatAdapter.stopFirebase();
    }
}
