/*
 * Lists messages in a RecyclerView, fetched by POST from the message endpoint. The "FLAG" argument
 * chooses the variant. When it is false the request adds isSend=1 and the option menu offers only
 * sort choices; when it is true the menu also offers the all/unread filters. resetDate builds the
 * request from the session ID, mAllFlag and mOrderFlag. The reply arrives in result_job, which
 * rebuilds mMessageList under keys "1" to "n" and then rebuilds the view. Requests start from
 * onCreateView, onResume, a swipe refresh and menu choices.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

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

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;
import jp.belsafen.pushapp.tenplussharoushi.utility.CircleView;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiveListFragment extends BaseFragment {

    /**
     * Reply entries re-keyed as "1" to "n". It is null after a null reply or a JSON error, and the
     * adapter shows that as an empty list.
     */
    private JSONObject mMessageList  = null;
    /**
     * When true, every message is requested; when false, isNew=1 is added to the request.
     */
    private Boolean mAllFlag = true;
    /**
     * When true, order=Low is added to the request and result_job sorts the keys. When false,
     * result_job reverses the key order instead.
     */
    private Boolean mOrderFlag = true;

    private MessageReceiveIndexRecyclerViewAdapter mAdapter;

    private View mRootView;

    /**
     * The flag is stored as "FLAG" and read again on every request and every time the menu is
     * built.
     */
    public static MessageReceiveListFragment newInstance(boolean flag) {
        MessageReceiveListFragment fragment = new MessageReceiveListFragment();
        Bundle args = new Bundle();
        args.putBoolean("FLAG", flag);
        fragment.setArguments(args);
        return fragment;
    }
    public MessageReceiveListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(false);

        mRootView = inflater.inflate(R.layout.fragment_message_receive_list, container, false);

        Context context = mRootView.getContext();
        SharedPreferences data = context.getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        // The background colour comes from "DataSave". It defaults to 0, which is fully
        // transparent, when no colour was saved.
        int color = data.getInt("BACKGROUNDCOLOR", 0);
        mRootView.setBackgroundColor(color);

        // Sends the first request as soon as the view exists. onResume sends another one each time
        // the fragment resumes.
        resetDate();
        return mRootView;
    }

    /**
     * Builds a new adapter from mMessageList and sets up the buttons and the swipe refresh.
     * resetDate always creates its task with type 0, so every reply goes through here and replaces
     * the adapter.
     */
    public void setView()
    {
        View view = mRootView.findViewById(R.id.list);
        // The adapter is set only if the view with this ID is a RecyclerView.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mAdapter = new MessageReceiveIndexRecyclerViewAdapter(mMessageList, mListener);
            recyclerView.setAdapter(mAdapter);
        }

        Typeface fontAwesome = Typeface.createFromAsset(mRootView.getContext().getAssets(), "fontawesome-webfont.ttf");
        CircleView create_button_view = (CircleView)mRootView.findViewById(R.id.create_button);
        create_button_view.setStorkeFlag(true);
        create_button_view.setColor(Color.argb(125,255,255,255));
        TextView create_button_icon_view = (TextView)mRootView.findViewById(R.id.create_button_icon);
        create_button_icon_view.setTypeface(fontAwesome);

        CircleView option_button_view = (CircleView)mRootView.findViewById(R.id.option_button);
        option_button_view.setStorkeFlag(true);
        option_button_view.setColor(Color.argb(125,255,255,255));
        TextView option_button_icon_view = (TextView)mRootView.findViewById(R.id.option_button_icon);
        option_button_icon_view.setTypeface(fontAwesome);

        create_button_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"), "create");
            }
        });

        option_button_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] send_items = {"新規作成","全てのメッセージを表示する","未読のみ表示する","新しい順に並び替える","古い順に並び替える","キャンセル"};
                final CharSequence[] receive_items = {"新規作成","新しい順に並び替える","古い順に並び替える","キャンセル"};


                // FLAG true uses the six-item menu and false uses the four-item one, so the switch
                // below has to handle each index for both arrays.
                CharSequence[] items = (getArguments().getBoolean("FLAG") == true)? send_items:receive_items;

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("選択してください");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The same index means different things in the two menus. For example,
                        // which 1 is the first filter item in the six-item menu but the first sort
                        // item in the four-item one, so each case checks FLAG again. Case 3 acts
                        // only when FLAG is true, because in the four-item menu index 3 is cancel.
                        // Cases 4 and 5 exist only in the six-item menu.
                        switch (which) {
                            case 0: //新規作成
                                mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"), "create");
                                break;
                            case 1: //全てのメッセージを表示する //新しい順に並び替える
                                if(getArguments().getBoolean("FLAG") == true) {
                                    mAllFlag = true;
                                }else{
                                    mOrderFlag = true;
                                }
                                resetDate();
                                break;
                            case 2: //未読のみ表示する //古い順に並び替える
                                if(getArguments().getBoolean("FLAG") == true) {
                                    mAllFlag = false;
                                }else{
                                    mOrderFlag = false;
                                }
                                resetDate();
                                break;
                            case 3: //新しい順に並び替える //キャンセル
                                if(getArguments().getBoolean("FLAG") == true) {
                                    mOrderFlag = true;
                                    resetDate();
                                }
                                break;
                            case 4: //古い順に並び替える
                                mOrderFlag = false;
                                resetDate();
                                break;
                            case 5: //キャンセル
                                break;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Pulling down the list calls resetDate. The spinner is turned off here because every
        // reply leads back to setView.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) mRootView.findViewById( R.id.swipe_refresh );
        swipe.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetDate();
            }
        } );
        if ( swipe.isRefreshing() ) {
            swipe.setRefreshing( false );
        }
    }

    /**
     * Builds and sends the list request with a new HttpPostTask each time, and the reply arrives
     * in result_job. With FLAG false and both flags at their defaults the body is
     * client=…&sid=…&isSend=1&order=Low.
     */
    public void resetDate() {
        HttpPostTask task = new HttpPostTask(this, 0);

        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        Resources resource = getResources();
        String apiURL = resource.getString(R.string.domainURL) + "json/message/";
        Log.d("debug", "url: "+apiURL);

        String sid = data.getString("SID","");
        String postParams = "client=" + resource.getString(R.string.clientID);
        postParams += "&sid="+sid;
        // Each optional parameter is appended only in one state: FLAG false adds isSend=1,
        // mAllFlag false adds isNew=1, and mOrderFlag true adds order=Low.
        if(getArguments().getBoolean("FLAG") == false) {
            postParams += "&isSend=1";
        }
        if( mAllFlag == false) {
            postParams += "&isNew=1";
        }
        if(mOrderFlag == true) {
            postParams += "&order=Low";
        }
        // The session ID is masked before logging, as in the detail screen.
        Log.d("debug", "body: "+postParams.replace("&sid=" + sid, "&sid=***"));

        String parameter[] = {apiURL,"POST",postParams};
        task.execute( parameter );
    }

    @Override
    public void result_job(JSONObject data, int type) {
        // A null reply clears the list, and setView then shows it as empty.
        if(data == null){
            mMessageList = null;
        }else{
            try {
                ArrayList<String> keys = new ArrayList<>();
                // Collects the keys of the "item" object. If "item" is missing, JSONException is
                // thrown and the list is cleared.
                Iterator map = data.getJSONObject("item").keys();
                while(map.hasNext()) {
                    keys.add((String)map.next());
                }
                // Sorting compares the keys as strings, so "10" comes before "2". The other branch
                // only reverses the iteration order.
                if(mOrderFlag == true) {
                    Collections.sort(keys);
                }else{
                    Collections.reverse(keys);
                }
                mMessageList = new JSONObject();
                // Copies the entries "1" through keys.size() from "item" into a new object; with
                // three keys it copies "1", "2" and "3". Any of these keys missing from "item"
                // throws JSONException and clears the list.
                for(int key_index = 1;key_index <= keys.size(); key_index++){
                    mMessageList.put(String.valueOf(key_index), data.getJSONObject("item").getJSONObject(String.valueOf(key_index)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mMessageList = null;
            }
        }
        // Type 0, the only type resetDate uses, rebuilds the whole view. Any other type only
        // notifies the existing adapter.
        if(type == 0) {
            setView();
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // Fetches the list again each time the fragment resumes.
        super.onResume();
        resetDate();
    }
}
