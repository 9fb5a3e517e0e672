/*
 * Lists messages with a filter and sort order chosen from a dialog; when the "FLAG" argument is
 * false the request asks for sent messages and the menu is shorter. resetDate builds the POST body
 * from that argument and the two flag fields and sends it through HttpPostTask. It runs on view
 * creation, on each resume, on swipe-to-refresh and after menu choices that change a flag.
 * result_job rebuilds mMessageList from the response's "item" object, and setView attaches a fresh
 * adapter over it and wires the buttons. mRootView must already be set by onCreateView before
 * resetDate or setView run.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;
import jp.belsafen.pushapp.kabonet2.utility.CircleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of messages.
 */
public class MessageReceiveListFragment extends BaseFragment{
    /**
     * Entries keyed "1" to "n" as rebuilt by result_job; null when the response is missing or
     * cannot be read.
     */
    private JSONObject mMessageList = null;
    private View mRootView;
    private MessageReceiveIndexRecyclerViewAdapter mAdapter;
    /**
     * False adds isNew=1 to the request; the menu can change it only when FLAG is true.
     */
    private Boolean mAllFlag = true;
    /**
     * True adds order=Low to the request; both menus can change it.
     */
    private Boolean mOrderFlag = true;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MessageReceiveListFragment() {
    }

    /**
     * pFlag is stored as "FLAG" and decides both the request parameters and which option menu is
     * shown.
     */
    public static MessageReceiveListFragment newInstance(boolean pFlag) {
        MessageReceiveListFragment fragment = new MessageReceiveListFragment();
        Bundle args = new Bundle();
        args.putBoolean("FLAG",pFlag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_message_receive_list, container, false);
        mRootView = view;
        SharedPreferences preferences = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been saved, which as a color int is fully transparent.
        int backgroundColor = preferences.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(backgroundColor);
        // The list content arrives later through result_job; until then only the background is
        // set.
        resetDate();
        return view;
    }

    public void setView(){
        // Set the adapter
        View view = mRootView.findViewById(R.id.list);
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter is made on every setView, over the mMessageList object current at that
            // moment.
            mAdapter = new MessageReceiveIndexRecyclerViewAdapter(mMessageList,mListener);
            recyclerView.setAdapter(mAdapter);
        }
        // フォントの設定
        Typeface fa = Typeface.createFromAsset(mRootView.getContext().getAssets(), "fontawesome-webfont.ttf");

        // CircleViewの設定
        CircleView button = (CircleView) mRootView.findViewById(R.id.create_button);
        button.setStorkeFlag(true);
        button.setColor(Color.argb(125,255,255,255));
        TextView button_icon = (TextView) mRootView.findViewById(R.id.create_button_icon);
        button_icon.setTypeface(fa);
        // CircleViewの設定
        CircleView option_button = (CircleView) mRootView.findViewById(R.id.option_button);
        option_button.setStorkeFlag(true);
        option_button.setColor(Color.argb(125, 255, 255, 255));
        TextView option_button_icon = (TextView) mRootView.findViewById(R.id.option_button_icon);
        option_button_icon.setTypeface(fa);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"),"create");
            }
        });
        option_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With FLAG true the six entries map to cases 0 to 5; with FLAG false the four
                // entries mean new, newest first, oldest first and cancel at indexes 0 to 3.
                final CharSequence[] items1 = {"新規作成", "全てのメッセージを表示する", "未読のみ表示する", "新しい順に並び替える", "古い順に並び替える", "キャンセル"};
                final CharSequence[] items2 = {"新規作成", "新しい順に並び替える", "古い順に並び替える", "キャンセル"};
                final CharSequence[] items = getArguments().getBoolean("FLAG")? items1 : items2;
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("選択してください");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"),"create");
                                break;
                            case 1:
                                // Index 1 is "show all" in the long menu but "newest first" in the
                                // short one, so which flag it sets depends on FLAG; index 2 below
                                // follows the same split.
                                if(getArguments().getBoolean("FLAG")) {
                                    mAllFlag = true;
                                }
                                else {
                                    mOrderFlag = true;
                                }
                                resetDate();
                                break;
                            case 2:
                                if(getArguments().getBoolean("FLAG")) {
                                    mAllFlag = false;
                                }
                                else {
                                    mOrderFlag = false;
                                }
                                resetDate();
                                break;
                            // In the short menu index 3 is cancel, so nothing changes; in the long
                            // menu it sets the same order as index 1 of the short menu.
                            case 3:
                                if(!getArguments().getBoolean("FLAG")) {
                                    break; // 送信済みではキャンセル
                                }
                                mOrderFlag = true;
                                resetDate();
                                break;
                            // Only the six-entry menu has an index 4.
                            case 4:
                                mOrderFlag = false;
                                resetDate();
                                break;
                            default:
                                break;
                        }
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetDate();
            }
        });

        // Stops the swipe spinner once fresh data is bound, since onRefresh only starts another
        // request.
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Example: FLAG true, mAllFlag false and mOrderFlag true give
     * client=<id>&sid=<sid>&isNew=1&order=Low; with FLAG false, isSend=1 comes right after the
     * sid.
     */
    public void resetDate(){
        HttpPostTask task = new HttpPostTask(this,0);
        SharedPreferences sharedPreferences = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        Resources resources = this.getResources();
        String urlType = "json/message/";
        String domain = resources.getString(R.string.domainURL);
        String url = domain + urlType;
        Log.d("debug","url: "+ url);
        String sid = sharedPreferences.getString("SID", "");
        String id = resources.getString(R.string.clientID);
        String body = "client="+id+"&sid="+sid;
        if(!getArguments().getBoolean("FLAG")) {
            body += "&isSend=1";
        }
        if(!mAllFlag){
            body += "&isNew=1";
        }
        if(mOrderFlag){
            body += "&order=Low";
        }
        Log.d("debug","body: "+ body.replace("&sid=" + sid, "&sid=***"));
        task.execute(url,"POST",body);
    }

    @Override
    public void result_job(JSONObject pJsonObject, int mode){
        // A null response leaves an empty list, since the adapter counts a null object as zero
        // rows.
        if(pJsonObject == null){
            mMessageList = null;
        }
        else {
            try {
                ArrayList<String> messageList = new ArrayList<>();
                Iterator<String> keys = pJsonObject.getJSONObject("item").keys();
                while (keys.hasNext()) {
                    messageList.add(keys.next());
                }
                if (mOrderFlag) {
                    Collections.sort(messageList);
                } else {
                    Collections.reverse(messageList);
                }
                mMessageList = new JSONObject();
                // Copies entries by the names "1" through n, where n is the number of keys in
                // "item"; if any of those names is absent, getJSONObject throws and the list falls
                // back to null.
                for (int i = 1; i <= messageList.size(); i++) {
                    mMessageList.put(String.valueOf(i), pJsonObject.getJSONObject("item").getJSONObject(String.valueOf(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mMessageList = null;
            }
        }
        // Tag 0, which resetDate passes, rebuilds the view with a new adapter; any other tag only
        // notifies mAdapter, which an earlier setView must have created.
        if(mode == 0){
            setView();
        }
        else {
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onResume() {
        // Reloads the list each time the fragment returns to the foreground.
        super.onResume();
        resetDate();
    }
}
