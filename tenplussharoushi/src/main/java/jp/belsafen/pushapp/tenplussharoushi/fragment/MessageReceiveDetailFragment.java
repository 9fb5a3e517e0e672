/*
 * Shows one received message. onCreateView posts the client ID, the stored session ID and the
 * message ID from the arguments to the message-details endpoint through HttpPostTask, and
 * result_job later receives the JSON reply. result_job stores the reply in mMessageList, calls
 * setView to fill in the subject and body and set up the two circular buttons, then notifies the
 * listener. setView uses mRootView, so it can only run after onCreateView has inflated it.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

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

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;
import jp.belsafen.pushapp.tenplussharoushi.utility.CircleView;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiveDetailFragment extends BaseFragment {

    /**
     * JSON reply from the details request. It stays null until result_job runs, and setView reads
     * "subject" and "body" from it.
     */
    private JSONObject mMessageList  = null;

    private View mRootView;

    /**
     * Stores msid under the "MSID" argument key. Both the request body and the reply actions read
     * it back from there.
     */
    public static MessageReceiveDetailFragment newInstance(String msid) {
        MessageReceiveDetailFragment fragment = new MessageReceiveDetailFragment();
        Bundle args = new Bundle();
        args.putString("MSID", msid);
        fragment.setArguments(args);
        return fragment;
    }
    public MessageReceiveDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(false);

        mRootView = inflater.inflate(R.layout.fragment_message_receive_detail, container, false);

        // The second argument is the request type that comes back to result_job; this fragment
        // does not look at it.
        HttpPostTask task = new HttpPostTask(this, 0);

        Resources resource = getResources();
        String apiURL = resource.getString(R.string.domainURL) + "json/message/details/";
        Log.d("debug", "url: "+apiURL);

        // The session ID comes from the "DataSave" preferences, and an empty string is sent when
        // none was saved.
        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String sid = data.getString("SID","");
        String postParams = "client=" + resource.getString(R.string.clientID);
        postParams += "&sid=" + sid;
        postParams += "&msid=" + getArguments().getString("MSID");
        // The body is logged with the session ID masked, so the ID itself is not written to the
        // debug log.
        Log.d("debug", "body: "+postParams.replace("&sid=" + sid, "&sid=***"));

        // The three strings are the URL, the HTTP method and the form-encoded body, in that order.
        String parameter[] = {apiURL,"POST",postParams};
        task.execute( parameter );

        return mRootView;
    }

    /**
     * Fills the screen from mMessageList and wires up the create and option buttons. It is called
     * from result_job once the reply has arrived.
     */
    public void setView()
    {
        TextView title_view = (TextView) mRootView.findViewById(R.id.title);
        TextView detail_view = (TextView) mRootView.findViewById(R.id.detail);

        // A missing "subject" or "body" key throws JSONException. The exception is printed and
        // skipped, so the buttons below are still set up.
        try {
            title_view.setText( mMessageList.getString("subject"));
            detail_view.setText( mMessageList.getString("body"));
            // Lets a long body scroll inside its own TextView.
            detail_view.setMovementMethod(ScrollingMovementMethod.getInstance());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The button icons are TextViews drawn with the Font Awesome font loaded from assets.
        Typeface fontAwesome = Typeface.createFromAsset(mRootView.getContext().getAssets(), "fontawesome-webfont.ttf");
        CircleView create_button_view = (CircleView)mRootView.findViewById(R.id.create_button);
        create_button_view.setVisibility(View.VISIBLE);
        create_button_view.setStorkeFlag(true);
        // Alpha 125 of 255 gives a semi-transparent white fill.
        create_button_view.setColor(Color.argb(125,255,255,255));
        TextView create_button_icon_view = (TextView)mRootView.findViewById(R.id.create_button_icon);
        create_button_icon_view.setVisibility(View.VISIBLE);
        create_button_icon_view.setTypeface(fontAwesome);

        CircleView option_button_view = (CircleView)mRootView.findViewById(R.id.option_button);
        option_button_view.setVisibility(View.VISIBLE);
        option_button_view.setStorkeFlag(true);
        option_button_view.setColor(Color.argb(125,255,255,255));
        TextView option_button_icon_view = (TextView)mRootView.findViewById(R.id.option_button_icon);
        option_button_icon_view.setVisibility(View.VISIBLE);
        option_button_icon_view.setTypeface(fontAwesome);

        create_button_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create button opens MessageCreateFragment with this message's ID, the same
                // action as the "reply" menu item.
                mListener.onFragmentInteraction(MessageCreateFragment.newInstance(getArguments().getString("MSID")), "create");
            }
        });

        option_button_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item's index is the value of which in the switch below: 0 is new message, 1
                // is reply, 2 is cancel.
                final CharSequence[] items = {"新規作成","返信する","キャンセル"};

                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("選択してください");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: //新規作成
                                // Passes "new" instead of the current message ID, which is the
                                // same value the list screen's create button uses.
                                mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"), "create");
                                break;
                            case 1: //返信する
                                mListener.onFragmentInteraction(MessageCreateFragment.newInstance(getArguments().getString("MSID")), "create");
                                break;
                            case 2: //キャンセル
                                break;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public void result_job(JSONObject data, int type) {
        mMessageList = data;
        setView();
        // The listener is notified with no arguments only after the view has been filled.
        mListener.onFragmentInteraction();
    }
}
