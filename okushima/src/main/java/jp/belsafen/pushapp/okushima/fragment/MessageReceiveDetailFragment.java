/*
 * Shows one received message. onCreateView posts the client id, the stored session id and the
 * message id from the arguments to the message-details endpoint. result_job then stores the
 * returned JSON and calls setView, which fills the subject and body and shows the two round
 * buttons. Both buttons open MessageCreateFragment through mListener, with either this message's
 * id or "new". All three steps share mRootView, so setView and result_job rely on onCreateView
 * having run first.
 */
package jp.belsafen.pushapp.okushima.fragment;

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

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.HttpPostTask;
import jp.belsafen.pushapp.okushima.utility.CircleView;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiveDetailFragment extends BaseFragment {
    private View mRootView;
    private JSONObject mMessageList = null;

    /**
     * The message id is kept in the arguments Bundle under "MSID" so it survives fragment
     * re-creation. onCreateView and both reply actions read it back from there.
     */
    public static MessageReceiveDetailFragment newInstance(String msid) {
        MessageReceiveDetailFragment fragment = new MessageReceiveDetailFragment();
        Bundle args = new Bundle();
        args.putString("MSID", msid);
        fragment.setArguments(args);
        return fragment;
    }
    public MessageReceiveDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(false);

        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_message_receive_detail, container, false);

        // The task is given this fragment and code 0; result_job here never looks at its res
        // argument.
        HttpPostTask task = new HttpPostTask(this, 0);
        Resources res = getResources();
        String url = res.getString(R.string.domainURL) + "json/message/details/";

        Log.d("debug","url: "+url);

        // The session id comes from the same "DataSave" preferences file that the list screen
        // reads.
        SharedPreferences pref = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String sid = pref.getString("SID", "");

        // The form body is built by hand. For example, client id C, session S and message id 7
        // give "client=C&sid=S&msid=7".
        String body = "client=" + res.getString(R.string.clientID);
        body = body + "&sid=" + sid;
        body = body + "&msid=" + getArguments().getString("MSID");

        // Only the logged copy has the session value replaced by ***, so it never reaches the
        // debug log; the real body is sent unchanged.
        Log.d("debug","body: "+body.replace("&sid=" + sid, "&sid=***"));

        task.execute(url,"POST",body);

        return mRootView;
    }
    /**
     * Meant to run only after result_job has stored a response in mMessageList. If "subject" or
     * "body" is missing, the JSONException is printed and the text views keep their layout text,
     * but the buttons below are still set up.
     */
    public void setView(){
        TextView title = (TextView) mRootView.findViewById(R.id.title);
        TextView detail = (TextView) mRootView.findViewById(R.id.detail);

        try {
            title.setText(mMessageList.getString("subject"));
            detail.setText(mMessageList.getString("body"));
            // Lets a long body scroll inside its own TextView.
            detail.setMovementMethod(ScrollingMovementMethod.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Typeface tf = Typeface.createFromAsset(mRootView.getContext().getAssets(), "fontawesome-webfont.ttf");

        final CircleView createButton = (CircleView) mRootView.findViewById(R.id.create_button);
        createButton.setVisibility(View.VISIBLE);
        createButton.setStorkeFlag(true);
        // Alpha 125 of 255 gives white at about 49% opacity over the background.
        createButton.setColor(Color.argb(125,255,255,255));
        final TextView createButtonIcon = (TextView) mRootView.findViewById(R.id.create_button_icon);
        createButtonIcon.setVisibility(View.VISIBLE);
        createButtonIcon.setTypeface(tf);

        final CircleView optionButton = (CircleView) mRootView.findViewById(R.id.option_button);
        optionButton.setVisibility(View.VISIBLE);
        optionButton.setStorkeFlag(true);
        optionButton.setColor(Color.argb(125, 255, 255, 255));
        final TextView optionButtonIcon = (TextView) mRootView.findViewById(R.id.option_button_icon);
        optionButtonIcon.setVisibility(View.VISIBLE);
        optionButtonIcon.setTypeface(tf);

        // The round create button works as a reply: it opens the compose screen with this
        // message's id and the tag "create".
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onFragmentInteraction(MessageCreateFragment.newInstance(getArguments().getString("MSID")), "create");
            }
        });

        optionButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {

                // The switch below goes by item position. Index 0 starts a fresh message with the
                // id "new" and index 1 replies with this message's id. Index 2 (cancel) falls to
                // default and only closes the dialog, because an item list dialog dismisses on any
                // choice.
                CharSequence[] items = { "新規作成", "返信する", "キャンセル" };

                // ダイアログ作成
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(v.getContext());
                alertDlg.setTitle("選択してください");
                alertDlg.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int itemIndex) {
                        switch (itemIndex) {
                            case 0: // 新規作成
                                mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"), "create");
                                break;
                            case 1: // 返信する
                                mListener.onFragmentInteraction(MessageCreateFragment.newInstance(getArguments().getString("MSID")), "create");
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
    }

    @Override
    public void result_job(JSONObject object, int res) {
        mMessageList = object;
        setView();
        mListener.onFragmentInteraction();
    }
}
