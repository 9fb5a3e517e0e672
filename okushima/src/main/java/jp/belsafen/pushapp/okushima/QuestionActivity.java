/*
 * Runs a questionnaire or a video lesson as a series of steps. The current step lives in the
 * mSettingList Bundle, which starts as the intent extras. changeView reads it to pick the
 * fragment, the button labels and the click listeners. The next and back buttons send GET requests
 * through HttpPostTask with task number 5, and result_job rebuilds the Bundle from the JSON reply
 * and calls changeView again. Fragments report choices through the onFragmentInteraction
 * overloads, which fill answerStr; the next button then appends answerStr to the URL. The isEnd
 * value moves the flow from a normal step to the last step (1), the confirm or result screen (2)
 * and the finished screen (3).
 */
package jp.belsafen.pushapp.okushima;

import android.app.Dialog;
import android.content.Context;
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

import jp.belsafen.pushapp.okushima.fragment.BaseFragment;
import jp.belsafen.pushapp.okushima.questionFragment.ElearningDetailFragment;
import jp.belsafen.pushapp.okushima.questionFragment.ElearningEndFragment;
import jp.belsafen.pushapp.okushima.questionFragment.QuestionCheckFragment;
import jp.belsafen.pushapp.okushima.questionFragment.QuestionDetailFragment;
import jp.belsafen.pushapp.okushima.questionFragment.QuestionEndFragment;
import jp.belsafen.pushapp.okushima.questionFragment.QuestionStartFragment;
import jp.belsafen.pushapp.okushima.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *アンケートと動画配信を担うActivity
 */
public class QuestionActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {
    /**
     * Holds the settings for the current step (q, next, back, isEnd, is_must, select, and so on);
     * result_job clears it and refills it for each new step.
     */
    private Bundle mSettingList = null;
    /**
     * Both dialogs are created once and shown again each time they are needed.
     */
    private DialogFragment dialogFragment = new AlertDialogFragment();//中断の確認の対話ウィンドウフラグメント
    private DialogFragment mustDialogFragment = new MustAlertDialogFragment();//選択必須の対話ウィンドウフラグメント
    private FragmentManager flagmentManager = getSupportFragmentManager();
    /**
     * Always kept ready for the URL: either a comma list of 1-based choice indexes or text that is
     * Base64-encoded and then URL-encoded; result_job resets it to "" for each new step.
     */
    private String answerStr = "";//回答またはフリーワードの回答

    /**
     * Set to true just before a request starts and cleared only at the top of changeView, so taps
     * made while a request is in flight are ignored.
     */
    private Boolean mIsTask = false;//タスク重複実行防止のためのフラグ
    /**
     * Decided once in onCreate: it stays true only when the logo extra equals the questionnaire
     * label; otherwise the activity runs the video flow.
     */
    private Boolean mIsQuestion = true;//アンケートか動画か
    public ImageView mMenuButton;//左のメニューから戻るボタンに変わる
    private Boolean mIsAnswer = false;//回答を変更したか

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide transition = new Slide();
            transition.setSlideEdge(Gravity.BOTTOM);
            getWindow().setEnterTransition(transition);
        }

        String hbcolor = getIntent().getStringExtra("hbcolor");
        String hfcolor = getIntent().getStringExtra("hfcolor");
        final Bundle extras = getIntent().getExtras();

        //タイトル設定
        ((TextView)findViewById(R.id.main_toolbar_title)).setText(extras.getString("title"));
        ((TextView)findViewById(R.id.main_toolbar_title)).setTextColor(createColor(hfcolor));
        // The logo extra must be present, or this call throws.
        if(!extras.getString("logo").equals("アンケート")){
            mIsQuestion = false;
        }

        mMenuButton = (ImageView)findViewById(R.id.menu_button);
        // hfcolor and hbcolor must use createColor's "R.G.B" format.
        mMenuButton.setColorFilter(createColor(hfcolor), PorterDuff.Mode.SRC_IN);
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the finished screen the menu button is made invisible, so this check keeps
                // the exit dialog from opening there.
                if(view.getVisibility()==View.VISIBLE) {
                    dialogFragment.show(flagmentManager, "");
                }
            }
        });

        //toolbar背景色設定
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(createColor(hbcolor));

        // Runs 500 ms later so that the toolbar and the next button have been laid out and report
        // real heights instead of 0.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                //レイアウト高さの自動修正
                Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
                Button button = (Button) findViewById(R.id.next_button);
                LinearLayout displayLayout = (LinearLayout)findViewById(R.id.layout_root);
                ViewGroup.LayoutParams param = displayLayout.getLayoutParams();

                //ディスプレイ縦横ピクセルサイズの取得
                final Display display = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                //ステータスバー以外のスクリーンからとの差を追加
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                // The content area fills what is left of the screen, for example 1920 − 168
                // (toolbar) − 144 (button) − 72 (status bar top) = 1536 px.
                param.height = point.y - toolbar.getHeight() - button.getHeight() - rect.top;
                displayLayout.setLayoutParams(param);
            }
        }, 500);


        // The intent's own extras Bundle is used directly, so later puts and clears change it.
        mSettingList = extras;
        changeView();
    }


    //フラグメントの変更やボタンの変更を担う
    public void changeView() {

        // Every completed request ends here, which makes the buttons active again.
        mIsTask = false;
        //次ボタン
        Button nextButton = (Button) findViewById(R.id.next_button);
        // The listener is replaced on each call; it reads mSettingList when clicked, so it always
        // acts on the latest step.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsTask) {
                    //終わり
                    if(mSettingList.getInt("isEnd") == 3) {
                        // isEnd 3 is the finished screen, so the next button just closes the
                        // activity.
                        Context context = v.getContext();
                        ((QuestionActivity)context).finish();
                        return;
                    }
                    if(mIsQuestion) {

                        //回答確認
                        if (mSettingList.getInt("isEnd") == 2) {
                            // Confirming the questionnaire sends no request: it shows the end
                            // fragment, sets isEnd to 3, and calls changeView again so the button
                            // becomes the finish button.
                            replaceFragment(QuestionEndFragment.newInstance(mSettingList));
                            mSettingList.putInt("isEnd",3);
                            changeView();
                        } else {

                            String url = mSettingList.getString("next");
                            if (!"0".equals(mSettingList.getString("q"))) {
                                // The start step (q "0") adds no answer; for example, q "4" with
                                // answerStr "1,3" appends "&answer=1,3&target=4" to the next URL.
                                url += "&answer=" + answerStr + "&target=" + mSettingList.getString("q");
                            }
                            // If the step requires an answer and none is given, only the reminder
                            // dialog opens; mIsTask stays false, so the user can answer and tap
                            // again.
                            if (TextUtils.isEmpty(answerStr) && mSettingList.getInt("is_must") == 1) {
                                //選択必須ダイアログ
                                mustDialogFragment.show(flagmentManager, "");
                            } else {
                                mIsTask = true;
                                // タスク実行
                                HttpPostTask task = new HttpPostTask((BaseActivity) (v.getContext()), 5);
                                String[] info = {url, "GET", ""};
                                task.execute(info);
                            }

                        }

                    }else{

                        // The video flow has no required-answer check, but it builds the URL the
                        // same way.
                        String url = mSettingList.getString("next");
                        if (!"0".equals(mSettingList.getString("q"))) {
                            url += "&answer=" + answerStr + "&target=" + mSettingList.getString("q");
                        }

                        mIsTask = true;
                        // タスク実行
                        HttpPostTask task = new HttpPostTask((BaseActivity) (v.getContext()),5);
                        String[] info = {url, "GET", ""};
                        task.execute(info);

                    }
                }
            }
        });



        //メニューボタンと次ボタンの表示設定
        mMenuButton.setImageResource(R.drawable.pause);
        // The menu button defaults to a visible pause icon; the branches below relabel the next
        // button by isEnd first and then by q.
        mMenuButton.setVisibility(View.VISIBLE);
        if(mIsQuestion) {
            if ((mSettingList.getInt("isEnd")) == 1) {
                nextButton.setText("回答内容を確認");
            } else if (mSettingList.getInt("isEnd") == 2) {
                nextButton.setText("送信する");
            } else if (mSettingList.getInt("isEnd") == 3) {
                nextButton.setText("終了する");
                //戻るボタンを消す
                mMenuButton.setVisibility(View.INVISIBLE);
            } else if ("0".equals(mSettingList.getString("q"))) {
                // On the start step the menu icon becomes a cancel icon.
                mMenuButton.setImageResource(R.drawable.chancel);
                nextButton.setText("開始する");
            } else{
                nextButton.setText("次へ");
            }
      //動画
        } else {
            // In the video flow, isEnd 2 is the last screen, so the menu button is hidden.
            if ((mSettingList.getInt("isEnd") == 2)) {
                nextButton.setText("終了する");
                mMenuButton.setVisibility(View.INVISIBLE);
            } else if ("0".equals(mSettingList.getString("q"))) {
                mMenuButton.setImageResource(R.drawable.chancel);
                nextButton.setText("開始する");
            } else{
                nextButton.setText("次へ");
            }
        }



        //アンケートの戻るボタンの設定
        if (mIsQuestion) {
            //戻るボタン
            Button backButton = (Button) findViewById(R.id.back_button);

            //リスナーの破棄
            backButton.setOnClickListener(null);

            // The button is hidden and its listener cleared first, so a listener from an earlier
            // step can never fire on this one.
            backButton.setVisibility(View.GONE);

            //スタートフラグメントと終了画面では戻るボタンを非表示
            if (!("0".equals(mSettingList.getString("q"))) && mSettingList.getInt("isEnd") != 3) {
                // Shown on every question step, but not on the start step or the finished screen.
                backButton.setVisibility(View.VISIBLE);

                //戻るボタンの色
                if ("1".equals(mSettingList.getString("q"))) {
                    // On the first question the button is only tinted and gets no listener, so
                    // tapping it does nothing.
                    backButton.setBackgroundColor(Color.parseColor("#f1e9de"));
                } else {
                    backButton.setBackgroundColor(Color.parseColor("#d1c9de"));
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mIsTask) {
                                mIsTask = true;
                                // Setting isEnd to 0 makes result_job treat the reply as a normal
                                // step rather than as the summary that follows the last step.
                                mSettingList.putInt("isEnd", 0);
                                String url = mSettingList.getString("back");
                                Log.d("debug", "url: " + url);
                                // タスク実行
                                HttpPostTask task = new HttpPostTask((BaseActivity) (v.getContext()),5);
                                String[] info = {url, "GET", ""};
                                task.execute(info);
                            }
                        }
                    });

                }

            }
        }
        // On isEnd 3 the fragment is already in place (the end fragment from the next button), so
        // nothing is replaced.
        if(mSettingList.getInt("isEnd") < 3) {
            if ("0".equals(mSettingList.getString("q"))) {
                replaceFragment(QuestionStartFragment.newInstance(mSettingList));
                //アンケートの完了確認
            } else {
                if (mSettingList.getInt("isEnd") == 2 && mIsQuestion ) {
                    replaceFragment(QuestionCheckFragment.newInstance(mSettingList));
                    //アンケートのフラグメント
                } else if (mIsQuestion) {
                    replaceFragment(QuestionDetailFragment.newInstance(mSettingList));
                }else{
                    if (mSettingList.getInt("isEnd") != 2) {
                            replaceFragment(ElearningDetailFragment.newInstance(mSettingList));
                    } else {
                        // In the video flow isEnd moves from 2 to 3 here, after the button was
                        // labelled as the finish button, so the next tap closes the activity.
                        mSettingList.putInt("isEnd",3);
                        replaceFragment(ElearningEndFragment.newInstance(mSettingList));
                    }
                }
            }
        }

    }



    //通信結果から次のページ設定を行う
    @Override
    public void result_job(JSONObject json, int taskNo) {
        // Only replies from task 5 are handled here.
        if (taskNo==5) {


            try {

                // isEnd 1 means the step just answered was the last one, so the reply is a
                // summary: qa for a questionnaire, or countq, parsent and hit for a video.
                if (mSettingList.getInt("isEnd") == 1) {

                    // "next" is not kept, and it is not needed, because the isEnd 2 paths never
                    // read it.
                    mSettingList.clear();

                    if (mIsQuestion) {
                        mSettingList.putString("q", "2");
                        mSettingList.putString("back", json.getString("back"));
                        mSettingList.putInt("isEnd", 2);
                        mSettingList.putString("qa", json.getJSONObject("qa").toString());
                    } else {
                        mSettingList.putString("q", "2");
                        mSettingList.putInt("countq", json.getInt("countq"));
                        mSettingList.putInt("parsent", json.getInt("parsent"));
                        mSettingList.putInt("hit", json.getInt("hit"));
                        mSettingList.putInt("isEnd", 2);
                    }

                } else {

                    // Any other reply rebuilds a full step; if a key is missing, JSONException is
                    // thrown before changeView, so the screen stays as it is and mIsTask stays
                    // true.
                    mSettingList.clear();
                    mSettingList.putString("q", json.getString("q"));
                    mSettingList.putString("title", json.getString("title"));
                    mSettingList.putInt("type", json.getInt("type"));
                    if(mIsQuestion) {
                        mSettingList.putInt("is_must",json.getInt("is_must"));
                    } else {
                        mSettingList.putString("comment", json.getString("comment"));
                    }
                    mSettingList.putString("select", json.getJSONObject("select").toString());
                    mSettingList.putInt("isEnd", json.getInt("isEnd"));
                    //最初の問題にはない
                    if(!"1".equals(mSettingList.getString("q"))) {
                        // The first question has no back key in the reply, so it is read only for
                        // later steps.
                        mSettingList.putString("back", json.getString("back"));
                    }
                    mSettingList.putString("next", json.getString("next"));

                    answerStr = "";

                    if(mIsQuestion) {
                        // Choices are keyed "1".."n"; for example, isSelect 1 on keys "2" and "4"
                        // gives answerStr "2,4", so earlier answers come back when the user
                        // returns to a step.
                        for (int i = 0; i < json.getJSONObject("select").length(); i++) {
                            //セレクトが選択されているかどうか
                            if (json.getJSONObject("select").getJSONObject(String.valueOf(i + 1)).getInt("isSelect") == 1) {
                              if (TextUtils.isEmpty(answerStr)) {
                                    answerStr = String.valueOf(i + 1);
                                } else {
                                    answerStr = answerStr + "," + String.valueOf(i + 1);
                                }
                            }
                        }
                        //テキスト質問の場合は入力済みの内容を回答にする
                        if (json.getInt("type") == 3 && json.getJSONObject("select").getJSONObject("1").getInt("isSelect") == 1) {
                            // A text question (type 3) puts its saved text back into answerStr,
                            // encoded the same way as in the free-text handler below.
                            answerStr = json.getJSONObject("select").getJSONObject("1").getString("title");
                            String base64Answer = Base64.encodeToString(answerStr.getBytes(), Base64.NO_WRAP);
                            try {
                                answerStr = URLEncoder.encode(base64Answer, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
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

    //バックキーの反応設定
    @Override
    public void onBackPressed() {
        // The back key always asks before leaving and never calls super, so the fragment back
        // stack is never popped by the back key.
        dialogFragment.show(flagmentManager, "");
    }


    public void onFragmentInteraction(Fragment fragment, String tag){

    }

    //フリーワード回答を処理
    public void onFragmentInteraction(String answer, String title, String id){
        // The text is Base64-encoded and then URL-encoded, because Base64 can contain '+', '/' and
        // '='; for example, "ab" becomes "YWI=" and then "YWI%3D".
        String base64Answer = Base64.encodeToString(answer.getBytes(), Base64.NO_WRAP);

        try {
            answerStr = URLEncoder.encode(base64Answer,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    //選択結果を処理
    public void onFragmentInteraction(String index, String title){
        if(mIsQuestion) {

            // The fragment is found by the tag that replaceFragment always uses; the cast expects
            // the current step to be a question detail fragment.
            QuestionDetailFragment fragment = (QuestionDetailFragment) flagmentManager.findFragmentByTag("MY_FRAGMENT");

            if (fragment.isVisible()) {
                // changeSelect returns the full answer string after the toggle, which replaces the
                // previous answer.
                answerStr = fragment.changeSelect(Integer.parseInt(index));
            }

        }else{

            // In the video flow only the first choice counts; later taps are ignored until
            // result_job resets answerStr for the next step.
            if(TextUtils.isEmpty(answerStr)){

                ElearningDetailFragment fragment = (ElearningDetailFragment) flagmentManager.findFragmentByTag("MY_FRAGMENT");

                if (fragment.isVisible()) {
                    answerStr = fragment.changeSelect(Integer.parseInt(index));
                    // On the last video item, the label shows that the next tap leads to the
                    // result.
                    if(mSettingList.getInt("isEnd")==1) {
                        Button nextButton = (Button)findViewById(R.id.next_button);
                        nextButton.setText("結果を確認");
                    }
                }

            }
        }
    }

    public void onFragmentInteraction(){

    }

    public void onFragmentInteraction(Bundle setting){
    }

    public void onFragmentInteraction(JSONObject json, String title){

    }

    //途中でアプリを中断し、一覧画面に戻る問い合わせダイアログ
    public static class AlertDialogFragment extends DialogFragment {
        //問い合わせの選択肢を配列でいれる
        private String[] menulist = {"中断する", "キャンセル"};

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // ダイアログを生成する
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The title reuses the toolbar title text shown in the activity.
            builder.setTitle(((TextView)getActivity().findViewById(R.id.main_toolbar_title)).getText() + "を中断して一覧にもどりますか？");
            //選択肢のリスナーと内容設定
            builder.setItems(menulist, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //選択肢の位置で処理を分ける
                    if (which == 0) {
                        // Index 0 is the first choice, which quits the session; choosing the other
                        // item only closes the dialog.
                        Context context = getActivity();
                        ((QuestionActivity)context).finish();

                    }
                }
            });

            return builder.create();
        }
    }

    //選択の必要がある場合（is_mustがtrueの時）に選択をうながすダイアログ
    public static class MustAlertDialogFragment extends DialogFragment {
        //問い合わせの選択肢を配列でいれる
        private String[] menulist = {"OK"};

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // ダイアログを生成する
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("いずれかを選択するか\n入力してください");
            //選択肢のリスナーと内容設定
            builder.setItems(menulist, new DialogInterface.OnClickListener() {
                // The single OK item only closes the dialog.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            return builder.create();
        }
    }


    //フラグメントを入れるメソッド
    public void replaceFragment(Fragment fragment) {
        // Each step replaces the content of layout_root and is tagged "MY_FRAGMENT", which the
        // selection handlers rely on to find it.
        FragmentTransaction fragmentTransaction = flagmentManager.beginTransaction();

        // 第一引数：フラグメントを配置するViewグループのID
        // 第二引数：配置するフラグメント
        // 第三引数：フラグメントのタグ名を指定
        fragmentTransaction.replace(R.id.layout_root, fragment, "MY_FRAGMENT");
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }



    //色コード（"R.G.B"形式）をColor.rgbの整数に変換
    public int createColor(String customColorCode){
        //"."は正規表現で任意の文字になるのでPatternでエスケープする
        String[] hdcolor = customColorCode.split(Pattern.quote("."),0);
        // For example, "255.128.0" splits on a literal dot into rgb(255, 128, 0); input with fewer
        // than three parts, or with parts that are not numbers, throws.
        return Color.rgb(Integer.parseInt(hdcolor[0]),Integer.parseInt(hdcolor[1]),Integer.parseInt(hdcolor[2]));
    }

}
