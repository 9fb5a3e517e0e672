/*
 * Shows one received message. The fragment is created with a message id in its arguments, and
 * onCreateView posts that id, together with the stored session id, to the server's message details
 * endpoint. The asynchronous result comes back through result_job, which stores the JSON, fills
 * the title and body views, and reveals the two round buttons. Both button handlers hand a
 * message-compose fragment to the shared listener, either for a reply tied to this id or for a new
 * message.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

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

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;
import jp.belsafen.pushapp.yonekichi.utility.CircleView;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiveDetailFragment extends BaseFragment {

    /**
     * Server response for this message. setView reads its "subject" and "body" fields, so setView
     * must only run after result_job has assigned it.
     */
    private JSONObject mMessageList = null;
    private View mRootView;


    /**
     * The id is kept under "MSID" in the arguments, so it survives re-creation of the fragment.
     * The request and both reply paths read it back from there.
     */
    public static MessageReceiveDetailFragment newInstance(String id) {
        MessageReceiveDetailFragment fragment = new MessageReceiveDetailFragment();
        Bundle args = new Bundle();
        args.putString("MSID", id);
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
        mRootView = inflater.inflate(R.layout.fragment_message_receive_detail, container, false);

        // The request starts here, before the view is returned. The view is filled later in
        // result_job, so the layout first shows without message text.
        HttpPostTask task = new HttpPostTask(this, 0);
        SharedPreferences data = mRootView.getContext().getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        Resources resources = getResources();

        String urlString = (resources.getString(R.string.domainURL) + "json/message/details/");
        Log.d("debug", "url: " + urlString);

        // An empty session id is sent when none is stored under "SID".
        String sid = data.getString("SID","");

        String bodyString = "client=" + resources.getString(R.string.clientID);
        bodyString += "&sid=" + sid;
        bodyString += "&msid=" + getArguments().getString("MSID");
        // The session id is masked in the debug log so its value does not reach logcat.
        Log.d("debug", "body: " + bodyString.replace("&sid=" + sid, "&sid=***"));

        task.execute(urlString,"POST",bodyString);

        return mRootView;
    }

    /**
     * Called from result_job. A JSONException from a missing field skips only the text setup; the
     * buttons below are still shown and wired.
     */
    public void setView(){
        TextView titleTextView = (TextView) mRootView.findViewById(R.id.title);
        TextView detailTextView = (TextView) mRootView.findViewById(R.id.detail);

        try {
            titleTextView.setText(mMessageList.getString("subject"));
            detailTextView.setText(mMessageList.getString("body"));
            detailTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // The icon font gives the two button labels their glyphs. The buttons are made visible
        // only once the message has loaded.
        Typeface font = Typeface.createFromAsset(mRootView.getContext().getAssets(), "fontawesome-webfont.ttf");
        CircleView createButton = (CircleView)mRootView.findViewById(R.id.create_button);
        createButton.setVisibility(View.VISIBLE);
        createButton.setStorkeFlag(true);
        createButton.setColor(Color.argb(125, 255, 255, 255));

        TextView createText = (TextView)mRootView.findViewById(R.id.create_button_icon);
        createText.setVisibility(View.VISIBLE);
        createText.setTypeface(font);

        CircleView optionButton = (CircleView)mRootView.findViewById(R.id.option_button);
        optionButton.setVisibility(View.VISIBLE);
        optionButton.setStorkeFlag(true);
        optionButton.setColor(Color.argb(125, 255, 255, 255));

        TextView optionText = (TextView)mRootView.findViewById(R.id.option_button_icon);
        optionText.setVisibility(View.VISIBLE);
        optionText.setTypeface(font);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onFragmentInteraction(MessageCreateFragment.newInstance(getArguments().getString("MSID")), "create");
            }
        });


        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are New message, Reply and Cancel. Index 0 opens the composer with "new",
                // index 1 with this message's id, and Cancel falls to the default case, which does
                // nothing beyond closing the dialog.
                CharSequence[] items = {"新規作成", "返信する","キャンセル"};
                AlertDialog.Builder ab = new AlertDialog.Builder(v.getContext());
                ab.setTitle("選択してください");
                ab.setItems(items, (DialogInterface dialog, int selectNo)-> {
                    switch (selectNo){
                        case 0:
                            mListener.onFragmentInteraction(MessageCreateFragment.newInstance("new"), "create");
                            break;
                        case 1:
                            mListener.onFragmentInteraction(MessageCreateFragment.newInstance(getArguments().getString("MSID")), "create");
                            break;
                        default:
                            break;
                    }
                });
                AlertDialog dialog = ab.create();
                dialog.show();
            }
        });
    }

    @Override
    public void result_job(JSONObject result, int flag) {
        // Stores the result before setView reads it. The listener is then called with no arguments
        // after the view is populated.
        mMessageList = result;
        setView();
        mListener.onFragmentInteraction();
    }
}
