/*
 * Lists received or sent messages, chosen by the "FLAG" argument, and lets the user filter and
 * reorder them. resetDate posts the session, the send flag, and the current filter and order flags
 * to the message endpoint. result_job rebuilds the local JSONObject from the response's "item"
 * object and either builds the view with a new adapter or notifies the existing one. Loading
 * happens on view creation, on every resume, on swipe-to-refresh and after each menu choice. The
 * options dialog writes mAllFlag and mOrderFlag before reloading.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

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

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;
import jp.belsafen.pushapp.yonekichi.utility.CircleView;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiveListFragment extends BaseFragment{


    /**
     * Replaced by setView on every full rebuild. result_job only notifies it when authCode is not
     * 0.
     */
    private MessageReceiveIndexRecyclerViewAdapter mAdapter;
    private JSONObject mMessageList = null;
    /**
     * True shows all messages; false adds "&isNew=1" to the request. Only the received list's menu
     * changes it.
     */
    private Boolean mAllFlag = true;
    /**
     * True adds "&order=Low" to the request and makes result_job sort the keys. False makes it
     * reverse them instead.
     */
    private Boolean mOrderFlag = true;

    private View mRootView;


    /**
     * isReceive true selects the received list. False selects the sent list and adds "&isSend=1"
     * to each request.
     */
    public static MessageReceiveListFragment newInstance(boolean isReceive) {
        MessageReceiveListFragment fragment = new MessageReceiveListFragment();
        Bundle args = new Bundle();
        args.putBoolean("FLAG", isReceive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        mRootView = inflater.inflate(R.layout.fragment_message_receive_list, container, false);

        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // Background colour from preferences, 0 when none is stored.
        int backgroundColor = data.getInt("BACKGROUNDCOLOR",0);
        mRootView.setBackgroundColor(backgroundColor);

        // The first request is sent here, and onResume sends another, so a newly shown fragment
        // loads twice.
        resetDate();

        return mRootView;
    }

    /**
     * Runs from result_job after each load with authCode 0, so the adapter, button styling, click
     * listeners and refresh listener are all rebuilt each time.
     */
    public void setView() {
        // Set the adapter
        View indexList = mRootView.findViewById(R.id.list);
        // The adapter is attached only when the list view is a RecyclerView. The buttons below are
        // set up either way.
        if (indexList instanceof  RecyclerView) {
            final Context context = indexList.getContext();
            RecyclerView mIndexListView = (RecyclerView) indexList;
            mIndexListView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new MessageReceiveIndexRecyclerViewAdapter(mMessageList, mListener);
            mIndexListView.setAdapter(mAdapter);
        }

        Typeface font = Typeface.createFromAsset(mRootView.getContext().getAssets(), "fontawesome-webfont.ttf");
        CircleView createButton = (CircleView)mRootView.findViewById(R.id.create_button);
        createButton.setStorkeFlag(true);
        createButton.setColor(Color.argb(125, 255, 255, 255));

        TextView createText = (TextView)mRootView.findViewById(R.id.create_button_icon);
        createText.setTypeface(font);

        CircleView optionButton = (CircleView)mRootView.findViewById(R.id.option_button);
        optionButton.setStorkeFlag(true);
        optionButton.setColor(Color.argb(125, 255, 255, 255));

        TextView optionText = (TextView)mRootView.findViewById(R.id.option_button_icon);
        optionText.setTypeface(font);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"), "create");
            }
        });


        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The received list offers New, Show all, Show unread only, Newest first, Oldest
                // first and Cancel. The sent list drops the two filter items, so the same index
                // means different things below.
                CharSequence[] items = {"新規作成", "全てのメッセージを表示する","未読のみ表示する","新しい順に並び替える","古い順に並び替える","キャンセル"};
                CharSequence[] sendItems = {"新規作成", "新しい順に並び替える","古い順に並び替える","キャンセル"};
                CharSequence[] strings = items;
                if(!getArguments().getBoolean("FLAG")){
                    strings = sendItems;
                }
                AlertDialog.Builder ab = new AlertDialog.Builder(v.getContext());
                ab.setTitle("選択してください");
                ab.setItems(strings, (DialogInterface dialog, int selectNo)-> {
                    switch (selectNo){
                        case 0:
                            mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"), "create");
                            break;
                        // Index 1 is Show all on the received list and Newest first on the sent
                        // list.
                        case 1:
                            if (getArguments().getBoolean("FLAG")) {
                                mAllFlag = true;
                            }
                            else{
                                mOrderFlag = true;
                            }
                            resetDate();
                            break;
                        // Index 2 is Show unread only on the received list and Oldest first on the
                        // sent list.
                        case 2:
                            if (getArguments().getBoolean("FLAG")) {
                                mAllFlag = false;
                            }
                            else{
                                mOrderFlag = false;
                            }
                            resetDate();
                            break;
                        // Index 3 is Newest first on the received list but Cancel on the sent
                        // list, which returns without reloading.
                        case 3:
                            if(!getArguments().getBoolean("FLAG")){
                                break; // 送信済みではキャンセル
                            }
                            mOrderFlag = true;
                            resetDate();
                            break;
                        // Only the received list has index 4, Oldest first. Its Cancel at index 5
                        // falls to default.
                        case 4:
                            mOrderFlag = false;
                            resetDate();
                            break;
                        default:
                            break;
                    }
                });
                AlertDialog dialog = ab.create();
                dialog.show();
            }
        });

        SwipeRefreshLayout swipeRefreshLayout
                =(SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        resetDate();
                    }
                }
        );
        // Stops the swipe spinner once the reloaded view is set up, because the refresh listener
        // only starts a request.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }


    /**
     * Example: a received list set to unread only and newest first sends
     * client=ID&sid=SID&isNew=1&order=Low. A sent list with default flags sends
     * client=ID&sid=SID&isSend=1&order=Low.
     */
    public void resetDate(){

        HttpPostTask task = new HttpPostTask(this, 0);
        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        Resources resources = getResources();

        String urlString = (resources.getString(R.string.domainURL) + "json/message/");
        Log.d("debug", "url: " + urlString);

        String sid = data.getString("SID","");

        String bodyString = "client=" + resources.getString(R.string.clientID);
        bodyString += "&sid=" + sid;

        if(!getArguments().getBoolean("FLAG")){
            bodyString += "&isSend=" + 1;
        }

        if(!mAllFlag){
            bodyString += "&isNew=";
            bodyString += 1;
        }

        if(mOrderFlag){
            bodyString += "&order=Low";
        }
        Log.d("debug", "body: " + bodyString.replace("&sid=" + sid, "&sid=***"));

        task.execute(urlString,"POST",bodyString);

    }

    @Override
    public void result_job(JSONObject result, int authCode) {
        // A null result clears the list, and getItemCount then reports 0.
        if(result == null){
            mMessageList = null;
        }
        else {
            try{
                ArrayList<String> keys = new ArrayList<>();
                // Collects the keys of the response's "item" object. They are sorted when
                // mOrderFlag is set and otherwise reversed from iteration order.
                Iterator<String> iterator = result.getJSONObject("item").keys();
                while(iterator.hasNext()){
                    keys.add(iterator.next());
                }
                if(mOrderFlag) {
                    Collections.sort(keys);
                }
                else {
                    Collections.reverse(keys);
                }

                mMessageList = new JSONObject();
                // The copy takes entries by number, "1" through the key count, so with three items
                // it reads "1","2","3". If any of those names is missing, the JSONException below
                // clears the whole list.
                for (int i=1; i <= keys.size(); i++){
                    mMessageList.put(String.valueOf(i), result.getJSONObject("item").getJSONObject(String.valueOf(i)));
                }
            }
            catch (JSONException e){
                e.printStackTrace();
                mMessageList = null;
            }
        }

        // authCode 0 rebuilds the view, which also attaches a new adapter. Any other value only
        // notifies the adapter already set.
        if(authCode == 0){
            setView();
        }
        else{
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resetDate();
    }

}
