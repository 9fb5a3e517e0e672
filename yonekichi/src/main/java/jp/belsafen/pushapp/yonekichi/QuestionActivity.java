/*
 * Runs a step-by-step survey (when the "logo" extra is "アンケート") or an e-learning quiz, one page
 * per server reply. The current page lives in the mSettingList Bundle, which starts as the intent
 * extras. The next and back buttons send a GET through HttpPostTask with task id 5. result_job
 * rebuilds mSettingList from the JSON reply and calls changeView, which relabels the buttons and
 * swaps in the matching fragment. Fragments report the user's choices through
 * onFragmentInteraction, which sets answerStr, and the next request sends answerStr. The "isEnd"
 * value marks the stage: 0 is a normal page, 1 is the last question, 2 is the check or result
 * page, and 3 is the end.
 */
package jp.belsafen.pushapp.yonekichi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Slide;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import jp.belsafen.pushapp.yonekichi.fragment.BaseFragment;
import jp.belsafen.pushapp.yonekichi.questionFragment.ElearningDetailFragment;
import jp.belsafen.pushapp.yonekichi.questionFragment.ElearningEndFragment;
import jp.belsafen.pushapp.yonekichi.questionFragment.QuestionCheckFragment;
import jp.belsafen.pushapp.yonekichi.questionFragment.QuestionDetailFragment;
import jp.belsafen.pushapp.yonekichi.questionFragment.QuestionEndFragment;
import jp.belsafen.pushapp.yonekichi.questionFragment.QuestionStartFragment;
import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener{

    /**
     * Keys read here include q, next, back, isEnd, is_must, select and title. result_job clears
     * this Bundle and refills it, so keys from an earlier page do not carry over.
     */
    private Bundle mSettingList = null;
    private DialogFragment dialogFragment = new AlertDialogFragment();
    private DialogFragment mustDialogFragment = new MustAlertDialogFragment();
    private FragmentManager flagmentManager = getSupportFragmentManager();
    /**
     * Holds either the chosen option numbers joined with commas (for example "1,3") or URL-encoded
     * Base64 text for a free-text answer. It is sent as the "answer" query parameter.
     */
    private String answerStr = "";

    /**
     * Is true while a request is running, so further taps on next or back do nothing. changeView
     * sets it back to false after each reply.
     */
    private Boolean mIsTask = false;
    private Boolean mIsQuestion = true;
    private Boolean mIsAnswer = false;

    public ImageView mMenuButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        if(Build.VERSION.SDK_INT >= 21) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.BOTTOM);
            getWindow().setEnterTransition(slide);
        }
        // The colors arrive as "r.g.b" strings, which createColor turns into colors.
        String HbColor = this.getIntent().getStringExtra("hbcolor");
        String HfColor = this.getIntent().getStringExtra("hfcolor");

        Bundle extras = this.getIntent().getExtras();
        ((TextView)findViewById(R.id.main_toolbar_title)).setText(extras.getString("title"));
        ((TextView)findViewById(R.id.main_toolbar_title)).setTextColor(createColor(HfColor));

        // Any logo other than "アンケート" switches the activity to e-learning mode, which changes
        // labels, fragments and how answers are checked.
        if(!extras.getString("logo").equals("アンケート")){
            mIsQuestion = false;
        }

        mMenuButton = (ImageView) findViewById(R.id.menu_button);
        mMenuButton.setColorFilter(createColor(HfColor),PorterDuff.Mode.SRC_IN);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu button is made INVISIBLE on the final page, and this check keeps the
                // abort dialog from opening there.
                if(view.getVisibility() == View.VISIBLE) {
                    dialogFragment.show(flagmentManager, "");
                }
            }
        });

        ((Toolbar)findViewById(R.id.toolbar)).setBackgroundColor(createColor(HbColor));
        // コンテンツ領域の大きさを取得
        Handler mHandler = new Handler();
        // The 500 ms delay lets the toolbar and button be laid out so their heights are real. The
        // content area gets the rest of the screen, for example 1920 − 168 (toolbar) − 144
        // (button) − 72 (status bar, rect.top) = 1536 px.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                Toolbar toolBer = (Toolbar) findViewById(R.id.toolbar);
                Button button = (Button) findViewById(R.id.next_button);
                LinearLayout layout = (LinearLayout) findViewById(R.id.layout_root);
                ViewGroup.LayoutParams param = layout.getLayoutParams();

                // 画面サイズ取得
                Display disp = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                disp.getSize(point);

                // ステータスバーを取得
                Rect rect = new Rect();
                Window window = QuestionActivity.this.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);

                param.height = point.y - toolBer.getHeight() - button.getHeight() - rect.top;
                layout.setLayoutParams(param);
            }
        }, 500);

        mSettingList = extras;
        changeView();
    }

    /**
     * Rebuilds the whole screen from mSettingList: the next button's handler and label, the menu
     * icon, the back button, and the fragment. It runs once at start, after each reply, and after
     * local stage changes.
     */
    public void changeView(){
        mIsTask=false;
        Button button = (Button) findViewById(R.id.next_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mIsTask) {
                    // At stage 3 the next button only closes the activity.
                    if(mSettingList.getInt("isEnd") ==3){
                        ((QuestionActivity)view.getContext()).finish();
                        return;
                    }
                    if (mIsQuestion) {
                        // At stage 2 of a survey, "送信する" shows the end fragment locally, moves to
                        // stage 3 and redraws, without sending a request.
                        if (mSettingList.getInt("isEnd") == 2) {
                            replaceFragment(QuestionEndFragment.newInstance(mSettingList));
                            mSettingList.putInt("isEnd", 3);
                            changeView();
                            return;
                        }
                        String  nextUrl = mSettingList.getString("next");
                        // Page q "0" is the start page and carries no answer. On other pages, the
                        // answer and the page number are appended: next "...?id=7", answer "1,3",
                        // q "4" gives "...?id=7&answer=1,3&target=4".
                        if(!("0".equals(mSettingList.getString("q")))){
                            nextUrl = nextUrl + "&answer=" + answerStr + "&target=" + mSettingList.getString("q");
                        }
                        // For a required question with no answer, a prompt is shown and no request
                        // is sent. mIsTask stays false, so the user can try again.
                        if(TextUtils.isEmpty(answerStr)&&mSettingList.getInt("is_must")==1){
                            mustDialogFragment.show(flagmentManager, "");
                        }
                        else {
                            mIsTask = true;
                            // Task id 5 is the only id that result_job handles.
                            HttpPostTask httpPostTask = new HttpPostTask((BaseActivity) view.getContext(), 5);
                            httpPostTask.execute(nextUrl, "GET", "");
                        }
                    } else {
                        // E-learning pages have no required-answer check and always send the
                        // request.
                        String  nextUrl = mSettingList.getString("next");
                        if(!("0".equals(mSettingList.getString("q")))){
                            nextUrl = nextUrl + "&answer=" + answerStr + "&target=" + mSettingList.getString("q");
                        }
                        mIsTask = true;
                        HttpPostTask httpPostTask = new HttpPostTask((BaseActivity) view.getContext(), 5);
                        httpPostTask.execute(nextUrl, "GET", "");
                    }
                }
            }
        });
        // The icon and its visibility are reset on every redraw, because the previous stage may
        // have hidden the button or shown the cancel icon.
        mMenuButton.setImageResource(R.drawable.pause);
        mMenuButton.setVisibility(View.VISIBLE);
        if(mIsQuestion) {

            // Survey labels: stage 1 gives "回答内容を確認", stage 2 gives "送信する", stage 3 gives "終了する"
            // with the menu hidden, q "0" gives "開始する" with the cancel icon, and any other page
            // gives "次へ".
            if (mSettingList.getInt("isEnd") ==1) {
                button.setText("回答内容を確認");
            }else if (mSettingList.getInt("isEnd") == 2) {
                button.setText("送信する");
            } else if (mSettingList.getInt("isEnd") ==3){
                button.setText("終了する");
                mMenuButton.setVisibility(View.INVISIBLE);

            } else if("0".equals(mSettingList.getString("q"))){
                mMenuButton.setImageResource(R.drawable.chancel);
                button.setText("開始する");
            } else {
                button.setText("次へ");
            }
        }else{
            // In e-learning mode, stage 2 is the result page, so the next button ends the quiz.
            if(mSettingList.getInt("isEnd") == 2){
                button.setText("終了する");
                mMenuButton.setVisibility(View.INVISIBLE);
            }else if("0".equals(mSettingList.getString("q"))){
                mMenuButton.setImageResource(R.drawable.chancel);
                button.setText("開始する");
            } else {
                button.setText("次へ");
            }
        }
        // The back button appears only in survey mode. Its old listener is cleared and it is
        // hidden first, so a handler from an earlier page cannot stay attached.
        if(mIsQuestion) {
            Button backButton = (Button) findViewById(R.id.back_button);
            backButton.setOnClickListener(null);
            backButton.setVisibility(View.GONE);
            if (!("0".equals(mSettingList.getString("q"))) && mSettingList.getInt("isEnd") != 3) {
                backButton.setVisibility(View.VISIBLE);
                // On the first question, the back button is shown in a lighter color with no
                // listener, so tapping it does nothing.
                if ("1".equals(mSettingList.getString("q"))) {
                    backButton.setBackgroundColor(Color.parseColor("#f1e9de"));
                } else {
                    backButton.setBackgroundColor(Color.parseColor("#d1c9de"));
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!mIsTask) {
                                mIsTask = true;
                                // Setting stage 0 before the request makes result_job treat the
                                // reply as a normal question page rather than the summary reply
                                // for stage 1.
                                mSettingList.putInt("isEnd", 0);
                                String url = mSettingList.getString("back");
                                Log.d("debug","url: "+url);
                                HttpPostTask httpPostTask = new HttpPostTask((BaseActivity) view.getContext(), 5);
                                httpPostTask.execute(url, "GET", "");
                            }
                        }
                    });
                }
            }
        }

        // At stage 3, no fragment is swapped, so the end fragment placed by the next handler stays
        // on screen.
        if (mSettingList.getInt("isEnd") < 3) {
            if ("0".equals(mSettingList.getString("q"))) {
                replaceFragment(QuestionStartFragment.newInstance(mSettingList));
            }else if(mSettingList.getInt("isEnd") == 2 && mIsQuestion){
                replaceFragment(QuestionCheckFragment.newInstance(mSettingList));
            } else if (mIsQuestion) {
                replaceFragment(QuestionDetailFragment.newInstance(mSettingList));
            } else {
                if (mSettingList.getInt("isEnd") != 2) {
                    replaceFragment(ElearningDetailFragment.newInstance(mSettingList));
                } else {
                    // In e-learning mode, stage 2 is moved to 3 right away, so the next tap on
                    // "終了する" finishes the activity.
                    mSettingList.putInt("isEnd", 3);
                    replaceFragment(ElearningEndFragment.newInstance(mSettingList));
                }
            }
        }
    }

    @Override
    public void result_job(JSONObject jsonResult,int task_id){
        if(task_id == 5) {
            try {
                // A reply to the last question (stage 1) is a summary. A survey gets "back" and
                // the answer list "qa" for the check page; e-learning gets "countq", "parsent" and
                // "hit" for the result page. Both set q to "2", so the page is not treated as the
                // start page, and both move to stage 2.
                if(mSettingList.getInt("isEnd") ==1) {
                    mSettingList.clear();
                    if(mIsQuestion) {
                        mSettingList.putString("q", "2");
                        mSettingList.putString("back", jsonResult.getString("back"));
                        mSettingList.putInt("isEnd", 2);
                        mSettingList.putString("qa", jsonResult.getJSONObject("qa").toString());
                    } else {
                        mSettingList.putString("q", "2");
                        mSettingList.putInt("countq", jsonResult.getInt("countq"));
                        mSettingList.putInt("parsent", jsonResult.getInt("parsent"));
                        mSettingList.putInt("hit", jsonResult.getInt("hit"));
                        mSettingList.putInt("isEnd", 2);
                    }
                }else{
                    mSettingList.clear();
                    mSettingList.putString("q", jsonResult.getString("q"));
                    mSettingList.putString("title", jsonResult.getString("title"));
                    mSettingList.putInt("type", jsonResult.getInt("type"));
                    if(mIsQuestion) {
                        mSettingList.putInt("is_must",jsonResult.getInt("is_must"));
                    } else{
                        mSettingList.putString("comment", jsonResult.getString("comment"));
                    }
                    mSettingList.putString("select", jsonResult.getJSONObject("select").toString());
                    mSettingList.putInt("isEnd", jsonResult.getInt("isEnd"));
                    // The first question's reply has no "back" URL, so it is read only for later
                    // questions.
                    if (!"1".equals(mSettingList.getString("q"))) {
                        mSettingList.putString("back", jsonResult.getString("back"));
                    }
                    mSettingList.putString("next", jsonResult.getString("next"));
                    // answerStr is reset here, then rebuilt from options the server marks as
                    // already selected, which keeps earlier answers when the user returns to a
                    // page.
                    answerStr = "";

                    if(mIsQuestion) {
                        // The options are keyed "1" to "n". Each one with isSelect 1 adds its
                        // number, so options 1 and 3 marked give "1,3".
                        for (int i = 0; i < jsonResult.getJSONObject("select").length(); i++) {
                            JSONObject selectObject = jsonResult.getJSONObject("select");
                            selectObject = selectObject.getJSONObject(String.valueOf(i + 1));
                            if (selectObject.getInt("isSelect") == 1) {
                                if (TextUtils.isEmpty(answerStr)) {
                                    answerStr = String.valueOf(i + 1);
                                } else {
                                    answerStr = answerStr + "," + String.valueOf(i + 1);
                                }
                            }
                        }
                        // For type 3 (free text), option "1" holds the saved text, which is
                        // encoded the same way as in onFragmentInteraction(text, index, extra).
                        if (jsonResult.getInt("type") == 3) {
                            if (jsonResult.getJSONObject("select").getJSONObject("1").getInt("isSelect") == 1) {
                                answerStr = jsonResult.getJSONObject("select").getJSONObject("1").getString("title");
                                String outputValue = Base64.encodeToString(answerStr.getBytes(), Base64.NO_WRAP);
                                try {
                                    answerStr = URLEncoder.encode(outputValue, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                changeView();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        dialogFragment.show(flagmentManager, "");
    }

    /**
     * The abort dialog takes its title from the toolbar title. Item 0, "中断する", closes the
     * activity; item 1 only dismisses the dialog.
     */
    public static class AlertDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            TextView text = (TextView)getActivity().findViewById(R.id.main_toolbar_title);
            builder.setTitle(text.getText()+"を中断して一覧にもどりますか？");
            builder.setItems(menulist, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            ((QuestionActivity)getActivity()).finish();
                            break;
                        default:
                            // なにもなし
                            break;
                    }
                }
            });
            return builder.create();
        }
        private String[] menulist = {
                "中断する",
                "キャンセル"
        };
    }

    /**
     * A single "OK" item that only dismisses the prompt for a missing required answer.
     */
    public static class MustAlertDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("いずれかを選択するか\n入力してください");
            builder.setItems(menulist, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return builder.create();
        }
        private String[] menulist = {
                "OK"
        };
    }


    /**
     * The remaining interaction callbacks are required by the listener interface but do nothing
     * here.
     */
    @Override
    public void onFragmentInteraction(JSONObject result, String title) {

    }

    @Override
    public void onFragmentInteraction(Fragment fragment, String tag) {
    }

    @Override
    public void onFragmentInteraction(){
    }

    @Override
    public void onFragmentInteraction(Bundle bundle){
    }


    /**
     * Called when an option is tapped. The fragment tagged "MY_FRAGMENT" by replaceFragment parses
     * the index, updates its selection, and returns the new answer string.
     */
    @Override
    public void onFragmentInteraction(String index,String text) {
        if(mIsQuestion) {
            QuestionDetailFragment fragmentDetail = (QuestionDetailFragment)flagmentManager.findFragmentByTag("MY_FRAGMENT");
            if(fragmentDetail.isVisible()) {
                answerStr = fragmentDetail.changeSelect(Integer.parseInt(index));
            }
        }
        else {
            // In e-learning mode, only the first pick counts: once answerStr is set, further taps
            // are ignored until the next page clears it. On the last question the button becomes
            // "結果を確認".
            if (TextUtils.isEmpty(answerStr)) {
                ElearningDetailFragment fragmentDetail = (ElearningDetailFragment) flagmentManager.findFragmentByTag("MY_FRAGMENT");
                if (fragmentDetail.isVisible()) {
                    answerStr = fragmentDetail.changeSelect(Integer.parseInt(index));
                    if(mSettingList.getInt("isEnd")==1){
                        Button button = (Button) findViewById(R.id.next_button);
                        button.setText("結果を確認");
                    }
                }
            }
        }
    }
    @Override
    public void onFragmentInteraction(String text, String index, String extra){

        String outputValue = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
        try {
            answerStr = URLEncoder.encode(outputValue, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every page uses the tag "MY_FRAGMENT", which onFragmentInteraction uses to find the current
     * fragment.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = flagmentManager.beginTransaction();
        transaction.replace(R.id.layout_root, fragment, "MY_FRAGMENT");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Takes a string such as "255.128.0" and returns Color.rgb(255, 128, 0). Pattern.quote is
     * needed because split takes a regex, in which "." alone matches any character.
     */
    public int createColor(String base){
        String[] list = base.split(Pattern.quote("."),0);

        return Color.rgb(Integer.parseInt(list[0]), Integer.parseInt(list[1]), Integer.parseInt(list[2]));
    }
}
