/*
 * Runs a survey or e-learning session one page at a time. The launching intent's extras seed
 * mSettingList. changeView reads its "q" and "isEnd" entries to choose button labels, the
 * back-button behaviour and the fragment to show. The next and back buttons send a GET to the URL
 * held in "next" or "back", and the reply returns through result_job as job 5. result_job rebuilds
 * mSettingList from the JSON and calls changeView again, so every page is one round of click,
 * request, result_job and changeView. answerStr carries the current answer from the fragment
 * callbacks to the next request.
 */
package jp.belsafen.pushapp.tenplussharoushi;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import jp.belsafen.pushapp.tenplussharoushi.fragment.BaseFragment;
import jp.belsafen.pushapp.tenplussharoushi.questionFragment.ElearningDetailFragment;
import jp.belsafen.pushapp.tenplussharoushi.questionFragment.ElearningEndFragment;
import jp.belsafen.pushapp.tenplussharoushi.questionFragment.QuestionCheckFragment;
import jp.belsafen.pushapp.tenplussharoushi.questionFragment.QuestionDetailFragment;
import jp.belsafen.pushapp.tenplussharoushi.questionFragment.QuestionEndFragment;
import jp.belsafen.pushapp.tenplussharoushi.questionFragment.QuestionStartFragment;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity
        implements BaseFragment.OnFragmentInteractionListener {

    /**
     * Page state: starts as the intent extras and is cleared and refilled by result_job on each
     * reply; isEnd 1 marks the last question, 2 the confirmation or result page, and 3 a finished
     * session.
     */
    private Bundle mSettingList = null;
    private DialogFragment dialogFragment = new AlertDialogFragment();
    private DialogFragment mustDialogFragment = new MustAlertDialogFragment();
    private FragmentManager flagmentManager = getSupportFragmentManager();
    /**
     * Answer added to the next URL: either comma-joined choice numbers such as "1,3" or, for free
     * text, the text Base64-encoded and then URL-encoded.
     */
    private String answerStr = "";
    /**
     * True while a request is in flight; the click handlers ignore taps then, and changeView
     * resets it to false.
     */
    private Boolean mIsTask = false;
    private Boolean mIsQuestion = true; //アンケートかeラーニングか
    private Boolean mIsAnswer = false;
    public ImageView mMenuButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        // Slide-in from the bottom is set only where window transitions exist (API 21 and up).
        if (Build.VERSION.SDK_INT >= 21) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.BOTTOM);
            getWindow().setEnterTransition(slide);
        }

        //hbcolorからtoolbarの色指定
        String str = getIntent().getStringExtra("hbcolor");
        String hfstr = getIntent().getStringExtra("hfcolor");

        Bundle bundle = getIntent().getExtras();

        TextView mTitle = (TextView) findViewById(R.id.main_toolbar_title);

        mTitle.setText(bundle.getString("title"));
        //hfcolorからフォントの色指定
        mTitle.setTextColor(createColor(hfstr));

        // Any logo other than the survey label switches the whole activity into e-learning mode,
        // which changes labels, fragments and answer handling.
        if(!bundle.getString("logo").equals("アンケート")){
            mIsQuestion = false;
        }

        mMenuButton = (ImageView) findViewById(R.id.menu_button);
        mMenuButton.setColorFilter(createColor(hfstr), PorterDuff.Mode.SRC_IN);
        // The abort dialog opens only while the menu button is visible; changeView hides the
        // button on finished pages.
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //リンクが利用可能かチェック
                if(v.getVisibility() == View.VISIBLE){
                    //フラグメントAlertChange
                    dialogFragment.show(flagmentManager, "");
                }

            }
        });

        //hbcolor
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(createColor(str));

        // レイアウトの高さを調整
        final Handler handler = new Handler();
        // Deferred because toolbar and button heights read 0 before layout; for example, screen
        // 1920, toolbar 168, button 144 and status bar top 72 give a content height of 1536.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // contentの大きさを設定 toolbar ボタン statusbar分を引く
                Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
                Button mBtn = (Button) findViewById(R.id.next_button);
                LinearLayout mLayout = (LinearLayout) findViewById(R.id.layout_root);
                ViewGroup.LayoutParams params = mLayout.getLayoutParams();
                Display disp = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                disp.getSize(point);
                Rect rectangle = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
                params.height = point.y - mToolbar.getHeight() - mBtn.getHeight() - rectangle.top;
                mLayout.setLayoutParams(params);
            }
        }, 500);

        // The extras become the page state before the first changeView, so the initial page is
        // drawn from what the launcher passed.
        mSettingList = bundle;
        changeView();

    }

    public void changeView() {

        // Cleared on every redraw so the new page's buttons respond again after a request
        // finishes.
        mIsTask = false;
        Button mNextBtn = (Button) findViewById(R.id.next_button);

        // The listener is replaced on each changeView and reads mSettingList at click time, not at
        // the time it was set.
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (!mIsTask) {
                    //最終処理で読み込まれていたら
                    if (mSettingList.getInt("isEnd") == 3) {
                        QuestionActivity activity = (QuestionActivity) v.getContext();
                        activity.finish();
                    } else if (mIsQuestion) {
                        // Survey confirmation page: the next button shows QuestionEndFragment
                        // locally without a request, then isEnd 3 makes the following changeView
                        // relabel the button and leave the fragment in place.
                        if (mSettingList.getInt("isEnd") == 2) {
                            //確認画面だったら 画面遷移
                            Fragment fragment = QuestionEndFragment.newInstance(mSettingList);
                            replaceFragment(fragment);
                            mSettingList.putInt("isEnd", 3);
                            changeView();
                        } else {

                            String url = mSettingList.getString("next");
                            // The start page (q "0") requests next unchanged; other pages append
                            // the answer and question, e.g. next "X", answer "2", q "4" gives
                            // "X&answer=2&target=4".
                            if(!"0".equals(mSettingList.getString("q"))){
                                url += "&answer=" + answerStr + "&target=" + mSettingList.getString("q");
                            }

                            // A required question with no answer only shows the must-answer dialog
                            // and sends nothing.
                            if(TextUtils.isEmpty(answerStr) && mSettingList.getInt("is_must") == 1){
                                //フラグメントAlertChange
                                mustDialogFragment.show(flagmentManager, "");
                            }else{
                                //アンケートのみ処理
                                mIsTask = true;

                                // Job number 5 is what result_job checks to handle the reply.
                                HttpPostTask httpTask = new HttpPostTask(
                                        (BaseActivity) v.getContext(), 5);
                                httpTask.execute(url, "GET", "");
                            }
                        }

                    } else {

                        // E-learning pages have no required-answer check and always send the
                        // request.
                        String url = mSettingList.getString("next");
                        if(!"0".equals(mSettingList.getString("q"))){
                            url += "&answer=" + answerStr + "&target=" + mSettingList.getString("q");
                        }

                        //アンケート以外の場合
                        mIsTask = true;

                        HttpPostTask httpTask = new HttpPostTask(
                                (BaseActivity) v.getContext(), 5);
                        httpTask.execute(url, "GET", "");

                    }
                }

            }
        });
        // Icon and visibility are reset on every pass; the branches below override them per page.
        mMenuButton.setImageResource(R.drawable.pause);
        mMenuButton.setVisibility(View.VISIBLE);
        // 最後までいっていたら
        if (mIsQuestion) {
            if (mSettingList.getInt("isEnd") == 1) {
                mNextBtn.setText("回答内容を確認");
            } else if (mSettingList.getInt("isEnd") == 2) {

                mNextBtn.setText("送信する");

            } else if (mSettingList.getInt("isEnd") == 3) {
                mNextBtn.setText("終了する");
                mMenuButton.setVisibility(View.INVISIBLE);
            } else {
                // The start page (q "0") gets the cancel icon and a start label instead of next.
                if ("0".equals(mSettingList.getString("q"))) {
                    mMenuButton.setImageResource(R.drawable.chancel);

                    mNextBtn.setText("開始する");
                } else {
                    mNextBtn.setText("次へ");
                }
            }
        } else {
            //アンケートじゃなく終わっていたら
            if (mSettingList.getInt("isEnd") == 2) {
                mNextBtn.setText("終了する");
                mMenuButton.setVisibility(View.INVISIBLE);

            } else {

                if ("0".equals(mSettingList.getString("q"))) {
                    mMenuButton.setImageResource(R.drawable.chancel);

                    mNextBtn.setText("開始する");
                } else {
                    mNextBtn.setText("次へ");
                }
            }
        }
//        アンケートで開始画面と終了後以外の場合に戻るボタンを表示
        if (mIsQuestion) {
            // Hidden and unwired first, so no listener from the previous page survives.
            Button mBackBtn = (Button) findViewById(R.id.back_button);
            mBackBtn.setOnClickListener(null);
            mBackBtn.setVisibility(View.GONE);

            //開始画面か終わっていたら
            if ("0".equals(mSettingList.getString("q")) || mSettingList.getInt("isEnd") == 3) {
                //戻るは表示させない
            } else {
                mBackBtn.setVisibility(View.VISIBLE);
                //一番初めならクリックイベントなしで表示
                if ("1".equals(mSettingList.getString("q"))) {
                    mBackBtn.setBackgroundColor(Color.parseColor("#f1e9de"));
                } else {
                    //そうじゃないなら別の色で表示してクリックイベント付与
                    mBackBtn.setBackgroundColor(Color.parseColor("#d1c9de"));
                    mBackBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            //通信中なら何もしない
                            if (!mIsTask) {
                                mIsTask = true;
                                // isEnd goes to 0 before the request so that result_job treats the
                                // reply as an ordinary question page, not as the reply after the
                                // last question.
                                mSettingList.putInt("isEnd", 0);
                                String url = mSettingList.getString("back");
                                Log.d("debug", "url: " + url);
                                HttpPostTask httpTask = new HttpPostTask(
                                        (BaseActivity) v.getContext(), 5);
                                httpTask.execute(url, "GET", "");
                            }
                        }
                    });
                }

            }
        }

        //最終処理された場合はフラグメントを切り替えない
        if (mSettingList.getInt("isEnd") < 3) {
            if ("0".equals(mSettingList.getString("q"))) {
                Fragment fragment = QuestionStartFragment.newInstance(mSettingList);
                replaceFragment(fragment);
            } else if (mSettingList.getInt("isEnd") == 2 && mIsQuestion) {
                Fragment fragment = QuestionCheckFragment.newInstance(mSettingList);
                replaceFragment(fragment);
            } else {
                if (mIsQuestion) {
                    Fragment fragment = QuestionDetailFragment.newInstance(mSettingList);
                    replaceFragment(fragment);
                } else {
                    if (mSettingList.getInt("isEnd") != 2) {
                        Fragment fragment = ElearningDetailFragment.newInstance(mSettingList);
                        replaceFragment(fragment);
                    } else {
                        // isEnd becomes 3 after the label "終了する" was already chosen from the value
                        // 2, so the next click finishes the activity.
                        mSettingList.putInt("isEnd", 3);
                        Fragment fragment = ElearningEndFragment.newInstance(mSettingList);
                        replaceFragment(fragment);
                    }

                }
            }
        }

    }

    @Override
    public void result_job(JSONObject jobj, int job) {
        // Only replies tagged with job 5 are handled; any other job is ignored here.
        if (job == 5) {
            try {

                // isEnd still belongs to the page just left: 1 means the last question was
                // answered, so the reply is a summary rather than another question.
                if (mSettingList.getInt("isEnd") == 1) {

                    //初期化
                    mSettingList.clear();
                    if (mIsQuestion) {
                        // q "2" is neither the start marker "0" nor the first question "1", so
                        // changeView shows the summary and a working back button.
                        mSettingList.putString("q", "2");
                        mSettingList.putString("back", jobj.getString("back"));
                        mSettingList.putInt("isEnd", 2);
                        mSettingList.putString("qa", jobj.getJSONObject("qa").toString());
                    } else {
                        mSettingList.putString("q", "2");
                        // E-learning result figures, which changeView passes on with mSettingList
                        // to ElearningEndFragment.newInstance.
                        mSettingList.putInt("countq", jobj.getInt("countq"));
                        mSettingList.putInt("parsent", jobj.getInt("parsent"));
                        mSettingList.putInt("hit", jobj.getInt("hit"));
                        mSettingList.putInt("isEnd", 2);
                    }

                } else {
                    //初期化
                    mSettingList.clear();
                    mSettingList.putString("q", jobj.getString("q"));
                    mSettingList.putString("title", jobj.getString("title"));
                    mSettingList.putInt("type", jobj.getInt("type"));
                    if(mIsQuestion){
                        mSettingList.putInt("is_must", jobj.getInt("is_must"));
                    }else{
                        mSettingList.putString("comment", jobj.getString("comment"));
                    }
                    mSettingList.putString("select", jobj.getJSONObject("select").toString());
                    mSettingList.putInt("isEnd", jobj.getInt("isEnd"));
                    // The first question (q "1") has no back URL to copy.
                    if (!"1".equals(mSettingList.getString("q"))) {
                        mSettingList.putString("back", jobj.getString("back"));
                    }
                    mSettingList.putString("next", jobj.getString("next"));
                    answerStr = "";

                    //選択済みの解答を復元する
                    if(mIsQuestion){
                        // Choices are keyed "1" to "n"; those with isSelect 1 are joined in order,
                        // e.g. choices 1 and 3 give "1,3".
                        for (int i = 0; i < jobj.getJSONObject("select").length(); i++) {
                            if(jobj.getJSONObject("select").getJSONObject(String.valueOf(i+1)).getInt("isSelect") == 1) {

                                if(TextUtils.isEmpty(answerStr)){
                                    answerStr = String.valueOf(i+1);
                                }else{
                                    answerStr += "," + String.valueOf(i+1);
                                }
                            }
                        }

                        // For a type 3 free-text question, the saved text in choice "1" replaces
                        // the list and is encoded as onFragmentInteraction does, e.g. "ab?" gives
                        // Base64 "YWI/" and then "YWI%2F".
                        if(jobj.getInt("type") == 3 && jobj.getJSONObject("select").getJSONObject("1").getInt("isSelect") == 1){
                            //urlエンコードを行う
                            answerStr = jobj.getJSONObject("select").getJSONObject("1").getString("title");
                            String encodedString =  Base64.encodeToString( answerStr.getBytes(), Base64.NO_WRAP);
                            try {
                                answerStr = URLEncoder.encode(encodedString, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                // Redraws for the new state and clears mIsTask so the buttons work again.
                changeView();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key opens the abort dialog instead of popping the fragment back stack.
        dialogFragment.show(flagmentManager, "");
    }


    @Override
    public void onFragmentInteraction() {

    }

    @Override
    public void onFragmentInteraction(Bundle value) {

    }

    /**
     * Free-text answer from the fragment: Base64 with no line wrap, then URL-encoded so characters
     * such as "+", "/" and "=" survive as a query value; the other two arguments are ignored.
     */
    @Override
    public void onFragmentInteraction(String uriStr, String str, String type) {
        //answerStrを更新クエリパラメータに付与する
        //type3なので自由記入の処理を行う

        String encodedString =  Base64.encodeToString( uriStr.getBytes(), Base64.NO_WRAP);
        try {
            answerStr = URLEncoder.encode(encodedString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentInteraction(Fragment fragment, String tag) {

    }

    @Override
    public void onFragmentInteraction(String order, String ranges) {
        // itemをクリック
        // タイプが1 2の場合
        // 選択処理　クエリパラメータ化
        if(mIsQuestion){
            // Looks up the page fragment by the tag set in replaceFragment; the fragment toggles
            // the choice and returns the new answer string.
            QuestionDetailFragment mFragment = (QuestionDetailFragment) flagmentManager.findFragmentByTag("MY_FRAGMENT");
            if (mFragment.isVisible()) {
                answerStr = mFragment.changeSelect(Integer.parseInt(order));
            }
        }else{
            // E-learning keeps only the first choice tapped: once answerStr is set, further taps
            // are ignored until result_job resets it.
            if(TextUtils.isEmpty(answerStr)){

                ElearningDetailFragment mFragment = (ElearningDetailFragment) flagmentManager.findFragmentByTag("MY_FRAGMENT");
                if (mFragment.isVisible()) {
                    answerStr = mFragment.changeSelect(Integer.parseInt(order));
                    // On the last e-learning question the next label changes to "結果を確認" as soon as
                    // a choice is made.
                    if (mSettingList.getInt("isEnd") == 1) {
                        Button mNextBtn = (Button) findViewById(R.id.next_button);
                        mNextBtn.setText("結果を確認");
                    }
                }

            }

        }

    }

    @Override
    public void onFragmentInteraction(JSONObject qa, String flg) {

    }


    /**
     * Every page replaces layout_root under the tag "MY_FRAGMENT", which onFragmentInteraction
     * uses to find it, and adds a back-stack entry.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = flagmentManager.beginTransaction();
        transaction.replace(R.id.layout_root, fragment, "MY_FRAGMENT");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Parses "R.G.B" text, e.g. "255.128.0" gives Color.rgb(255, 128, 0); Pattern.quote is needed
     * because split takes a regex and a bare "." matches any character.
     */
    public int createColor(String colorStr) {
        String[] colorStrArray = colorStr.split(Pattern.quote("."), 0);
        int color = Color.rgb(Integer.parseInt(colorStrArray[0]),
                Integer.parseInt(colorStrArray[1]),
                Integer.parseInt(colorStrArray[2]));
        return color;
    }

    /**
     * Abort dialog opened by the menu button and the back key; its title is built from the toolbar
     * title text.
     */
    public static class AlertDialogFragment extends DialogFragment {

        private String[] menulist = {"中断する", "キャンセル"};

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // ダイアログ作成する
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            TextView mTitle = (TextView) getActivity().findViewById(R.id.main_toolbar_title);
            builder.setTitle(mTitle.getText() + "を中断して一覧にもどりますか？");
            builder.setItems(menulist, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 ends the session by finishing the activity; item 1 changes nothing.
                    switch (which) {
                        // 中断するを選択したときの処理
                        case 0:
                            QuestionActivity activity = (QuestionActivity) getActivity();
                            activity.finish();
                            break;
                        // キャンセルを選択時の処理
                        case 1:
                            break;
                        default:
                            break;
                    }
                }
            });

            return builder.create();
        }
    }

    /**
     * Shown when a required survey question is sent without an answer; its OK item's listener does
     * nothing.
     */
    public static class MustAlertDialogFragment extends DialogFragment {

        private String[] menulist = {"OK"};

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // ダイアログ作成する
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("いずれかを選択するか\n入力してください");
            builder.setItems(menulist, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            return builder.create();
        }
    }

}
