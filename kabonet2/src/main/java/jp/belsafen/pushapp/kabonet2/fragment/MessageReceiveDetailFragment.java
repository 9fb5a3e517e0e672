/*
 * Shows one message fetched from the server by its id and offers new-message and reply actions.
 * newInstance stores the id under "MSID". onCreateView inflates the layout and posts the client
 * id, the stored session id and that message id to the details endpoint through HttpPostTask. When
 * result_job is called with the response, it keeps the JSON, fills the views through setView and
 * then calls the listener. setView relies on mRootView, which onCreateView sets, so it cannot run
 * before the view exists.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;
import jp.belsafen.pushapp.kabonet2.utility.CircleView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment showing the detail of a single received message.
 */
public class MessageReceiveDetailFragment extends BaseFragment {
    /**
     * Response of the details request, from which setView reads the "subject" and "body" strings;
     * it stays null until result_job runs.
     */
    private JSONObject mMessageList = null;
    private View mRootView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public MessageReceiveDetailFragment() {
    }

    /**
     * Going through this factory puts the message id into the arguments, which onCreateView and
     * both click handlers read back; a fragment built with the bare constructor has no arguments.
     */
    public static MessageReceiveDetailFragment newInstance(String pMsid) {
        MessageReceiveDetailFragment fragment = new MessageReceiveDetailFragment();
        Bundle args = new Bundle();
        args.putString("MSID",pMsid);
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
        View view = inflater.inflate(R.layout.fragment_message_receive_detail, container, false);
        mRootView = view;
        // The 0 is the tag that arrives as the second argument of result_job, which does not use
        // it here.
        HttpPostTask task = new HttpPostTask(this,0);
        Resources resources = this.getResources();
        String urlType = "json/message/details/";
        String domain = resources.getString(R.string.domainURL);
        String url = domain + urlType;
        Log.d("debug","url: "+ url);
        // The session id comes from the same "DataSave" preferences file the list screen uses; an
        // absent entry is read as an empty string.
        SharedPreferences sharedPreferences = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String sid = sharedPreferences.getString("SID", "");
        String id = resources.getString(R.string.clientID);
        String body = "client="+id+"&sid="+sid;
        body += "&msid="+ getArguments().getString("MSID");
        // Masks the session id so that only the rest of the body reaches the log.
        Log.d("debug","body: "+ body.replace("&sid=" + sid, "&sid=***"));
        // The request runs asynchronously and the view is returned at once, so the title, body and
        // buttons stay unset until result_job calls setView.
        task.execute(url,"POST",body);
        return view;
    }

    public void setView(){
        TextView titleView =  (TextView) mRootView.findViewById(R.id.title);
        TextView detailView =  (TextView) mRootView.findViewById(R.id.detail);
        // A missing "subject" or "body" throws JSONException, which is only logged; the buttons
        // below are set up either way.
        try {
            titleView.setText(mMessageList.getString("subject"));
            detailView.setText(mMessageList.getString("body"));
            // Lets a long message body scroll inside the TextView itself.
            detailView.setMovementMethod(ScrollingMovementMethod.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // フォントの設定
        Typeface fa = Typeface.createFromAsset(mRootView.getContext().getAssets(), "fontawesome-webfont.ttf");

        // CircleViewの設定
        CircleView button = (CircleView) mRootView.findViewById(R.id.create_button);
        // Both round buttons are made visible only here, after the content has arrived; the fill
        // is white at alpha 125 out of 255, so it is about half transparent.
        button.setVisibility(View.VISIBLE);
        button.setStorkeFlag(true);
        button.setColor(Color.argb(125,255,255,255));
        TextView button_icon = (TextView) mRootView.findViewById(R.id.create_button_icon);
        button_icon.setVisibility(View.VISIBLE);
        button_icon.setTypeface(fa);
        // CircleViewの設定
        CircleView option_button = (CircleView) mRootView.findViewById(R.id.option_button);
        option_button.setVisibility(View.VISIBLE);
        option_button.setStorkeFlag(true);
        option_button.setColor(Color.argb(125,255,255,255));
        TextView option_button_icon = (TextView) mRootView.findViewById(R.id.option_button_icon);
        option_button_icon.setVisibility(View.VISIBLE);
        option_button_icon.setTypeface(fa);

        // The round create button opens the compose screen with this message's id, the same target
        // as the reply entry of the option menu.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction(MessageCreateFragment.newInstance(getArguments().getString("MSID")),"create");
            }
        });
        option_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog positions map to the switch below: 0 composes a new message with "new", 1
                // replies with this message's id, and 2 cancels through the default branch.
                final CharSequence[] items = {"新規作成", "返信する", "キャンセル"};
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
                                mListener.onFragmentInteraction(MessageCreateFragment.newInstance(getArguments().getString("MSID")),"create");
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
    }

    @Override
    public void result_job(JSONObject pJsonObject, int pTag){
        mMessageList = pJsonObject;
        setView();
        mListener.onFragmentInteraction();
    }
}
