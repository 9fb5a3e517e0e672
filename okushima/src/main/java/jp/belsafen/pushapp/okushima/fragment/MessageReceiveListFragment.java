/*
 * Lists messages in a RecyclerView: received ones when the "FLAG" argument is true, sent ones when
 * it is false. resetDate posts a request built from that flag, mAllFlag and mOrderFlag. result_job
 * copies the returned "item" entries into mMessageList and then either rebuilds the list through
 * setView or refreshes the existing adapter. onCreateView, onResume, the options dialog and
 * pull-to-refresh all end in resetDate, so every change of filter or order fetches from the server
 * again instead of re-sorting locally.
 */
package jp.belsafen.pushapp.okushima.fragment;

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

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.HttpPostTask;
import jp.belsafen.pushapp.okushima.utility.CircleView;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiveListFragment extends BaseFragment {
    private View mRootView;
    private JSONObject mMessageList = null;
    private MessageReceiveIndexRecyclerViewAdapter mAdapter;
    /**
     * mAllFlag true asks for every message and false adds isNew=1. mOrderFlag true adds order=Low
     * and makes result_job sort keys ascending. Both start true.
     */
    private Boolean mAllFlag = true;
    private Boolean mOrderFlag = true;

    /**
     * The flag is stored under "FLAG" and read again on every request, every menu build and every
     * menu choice.
     */
    public static MessageReceiveListFragment newInstance(boolean flag) {
        MessageReceiveListFragment fragment = new MessageReceiveListFragment();
        Bundle args = new Bundle();
        args.putBoolean("FLAG", flag);
        fragment.setArguments(args);
        return fragment;
    }
    public MessageReceiveListFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int backgroundColor;
        setHasOptionsMenu(false);
        mRootView = inflater.inflate(R.layout.fragment_message_receive_list, container, false);

        SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // With no stored colour, the default 0 is a fully transparent colour int, so whatever is
        // behind the layout shows through.
        backgroundColor = pref.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(backgroundColor);

        // The first fetch starts here. onResume also calls resetDate, so a freshly shown list
        // sends two requests.
        resetDate();

        return mRootView;
    }
    /**
     * Runs for responses with code 0. Each run makes a new adapter over the current mMessageList
     * and replaces the old adapter instead of updating it.
     */
    public void setView(){

        View view = mRootView.findViewById(R.id.list);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new MessageReceiveIndexRecyclerViewAdapter(mMessageList, mListener);
            recyclerView.setAdapter(mAdapter);
        }

        final Typeface tf = Typeface.createFromAsset(mRootView.getContext().getAssets(), "fontawesome-webfont.ttf");

        final CircleView createButton = (CircleView) mRootView.findViewById(R.id.create_button);
        createButton.setStorkeFlag(true);
        createButton.setColor(Color.argb(125,255,255,255));
        final TextView createButtonIcon = (TextView) mRootView.findViewById(R.id.create_button_icon);
        createButtonIcon.setTypeface(tf);

        final CircleView optionButton = (CircleView) mRootView.findViewById(R.id.option_button);
        optionButton.setStorkeFlag(true);
        optionButton.setColor(Color.argb(125, 255, 255, 255));
        final TextView optionButtonIcon = (TextView) mRootView.findViewById(R.id.option_button_icon);
        optionButtonIcon.setTypeface(tf);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"), "create");
            }
        });

        optionButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {

                // The received list uses all six items; the sent list uses four. The same index
                // can therefore mean different actions, so the switch checks FLAG again.
                CharSequence[] items = { "新規作成", "全てのメッセージを表示する", "未読のみ表示する", "新しい順に並び替える", "古い順に並び替える", "キャンセル" };

                if(getArguments().getBoolean("FLAG") == false){
                    items =  new CharSequence[]{ "新規作成", "新しい順に並び替える", "古い順に並び替える", "キャンセル" };
                }
                // ダイアログ作成
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(v.getContext());
                alertDlg.setTitle("選択してください");
                alertDlg.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int itemIndex) {
                        switch (itemIndex) {
                            case 0: // 新規作成
                                mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"), "create");
                                break;
                            // In the four-item menu, index 1 is the newest-first entry, so it sets
                            // mOrderFlag instead of mAllFlag. Both branches then fetch again.
                            case 1: // 全てを表示する
                                if(getArguments().getBoolean("FLAG") == true){
                                    mAllFlag = true;
                                }else{
                                    mOrderFlag = true;
                                }
                                resetDate();
                                break;
                            // Likewise, index 2 is oldest-first in the four-item menu and clears
                            // mOrderFlag there.
                            case 2: // 未読のみ表示する
                                if(getArguments().getBoolean("FLAG") == true){
                                    mAllFlag = false;
                                }else{
                                    mOrderFlag = false;
                                }
                                resetDate();
                                break;
                            // Index 3 is cancel in the four-item menu, so it breaks out without a
                            // request. In the six-item menu it is newest-first. In both menus the
                            // newest-first entry sets mOrderFlag true.
                            case 3: // 低
                                if(getArguments().getBoolean("FLAG") == false){
                                    break; // 送信済みではキャンセル
                                }
                                mOrderFlag = true;
                                resetDate();
                                break;
                            // Reached only from the six-item menu, where index 4 is oldest-first.
                            // Index 5 (cancel) falls to default.
                            case 4: // 高
                                mOrderFlag = false;
                                resetDate();
                                break;
                            default:
                                break;
                        }
                    }
                });

                AlertDialog dialog = alertDlg.create();
                dialog.show();
            }
        });

        // Pulling down fetches again through resetDate. The spinner is cleared at the end of
        // setView, which result_job calls again for code 0.
        final SwipeRefreshLayout swipeRefreshLayout =
                (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);

        // スワイプリスナー
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        resetDate();
                    }
                }
        );

        // 更新中のプログレスを消す
        if(true == swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds the request from the current flags. A sent list showing all messages with mOrderFlag
     * true gives "client=C&sid=S&isSend=1&order=Low". A received list showing unread only with
     * mOrderFlag false gives "client=C&sid=S&isNew=1".
     */
    public void resetDate(){
        HttpPostTask task = new HttpPostTask(this, 0);

        SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);

        Resources res = getResources();
        String url = res.getString(R.string.domainURL) + "json/message/";

        Log.d("debug","url: "+url);

        String sid = pref.getString("SID", "");

        String body = "client=" + res.getString(R.string.clientID);
        body += "&sid=" + sid;
        if(getArguments().getBoolean("FLAG") == false){
            body += "&isSend=1";
        }
        if(mAllFlag == false){
            body += "&isNew=1";
        }
        if(mOrderFlag == true){
            body += "&order=Low";
        }
        Log.d("debug","body: "+body.replace("&sid=" + sid, "&sid=***"));

        task.execute(url,"POST",body);
    }
    @Override
    public void result_job(JSONObject object, int res) {

        if(object == null){
            mMessageList = null;
        }else {
            try {
                ArrayList<String> sorter = new ArrayList<String>();
                Iterator<String> keys = object.getJSONObject("item").keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    sorter.add(key);
                }
                if(mOrderFlag){
                    Collections.sort(sorter);
                }else{
                    Collections.reverse(sorter);
                }
                mMessageList = new JSONObject();

                // The copy loop uses only the count of sorter: entries are copied under "1" to "n"
                // in that order. For keys "1", "2" and "3" the result holds items 1, 2 and 3. If
                // any number in that range is absent, the JSONException sets mMessageList to null.
                for (int i = 1; i <= sorter.size(); i++) {
                    mMessageList.put(String.valueOf(i),object.getJSONObject("item").getJSONObject(String.valueOf(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mMessageList = null;
            }
        }

        // Code 0 rebuilds the views and adapter. Any other code only notifies mAdapter, which must
        // already have been set by an earlier setView.
        if(res == 0) {
            setView();
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // 画面に戻ってきたときに一覧を再読み込みする
        resetDate();
    }
}
