package jp.belsafen.pushapp.kabonet2;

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

import jp.belsafen.pushapp.kabonet2.fragment.BaseFragment;
import jp.belsafen.pushapp.kabonet2.questionFragment.ElearningDetailFragment;
import jp.belsafen.pushapp.kabonet2.questionFragment.ElearningEndFragment;
import jp.belsafen.pushapp.kabonet2.questionFragment.QuestionCheckFragment;
import jp.belsafen.pushapp.kabonet2.questionFragment.QuestionDetailFragment;
import jp.belsafen.pushapp.kabonet2.questionFragment.QuestionEndFragment;
import jp.belsafen.pushapp.kabonet2.questionFragment.QuestionStartFragment;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {
    private Bundle mSettingList = null;

    public ImageView mMenuButton;
    private DialogFragment dialogFragment = new AlertDialogFragment();
    private DialogFragment mustDialogFragment = new MustAlertDialogFragment();
    private FragmentManager flagmentManager = getSupportFragmentManager();
    private String answerStr = "";
    private Boolean mIsTask = false;
    private Boolean mIsQuestion = true;
    private Boolean mIsAnswer = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);

        // トランジション設定
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Slide slide = new Slide();
            slide.setSlideEdge(Gravity.BOTTOM);
            getWindow().setEnterTransition(slide);
        }

        //ヘッダタイトル
        String hbcolor = getIntent().getStringExtra("hbcolor");
        String hfcolor = getIntent().getStringExtra("hfcolor");
        Bundle bundle = getIntent().getExtras();
        TextView mainTitle = findViewById(R.id.main_toolbar_title);
        mainTitle.setText(bundle.getString("title"));
        mainTitle.setTextColor(createColor(hfcolor));
        if (!bundle.getString("logo").equals("アンケート")) {
            mIsQuestion = false;
        }

        //ヘッダメニューボタン
        mMenuButton = findViewById(R.id.menu_button);
        mMenuButton.setColorFilter(createColor(hfcolor), PorterDuff.Mode.SRC_IN);
        //クリックイベント
        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == View.VISIBLE) {
                    dialogFragment.show(flagmentManager, "");
                }
            }
        });

        //ヘッダ背景色
        Toolbar headerToolbar = findViewById(R.id.toolbar);
        headerToolbar.setBackgroundColor(createColor(hbcolor));

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Toolbar headerToolbar = findViewById(R.id.toolbar);
                Button popButton = findViewById(R.id.next_button);
                LinearLayout linearLayout = findViewById(R.id.layout_root);
                ViewGroup.LayoutParams lp = linearLayout.getLayoutParams();

                //高さ
                int height;
                int contentTop;
                // 端末の画面サイズ
                Display disp = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                disp.getSize(size);
                int lcdHeight = size.y;

                // 通知バーの高さ
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                contentTop = frame.top;

                height = lcdHeight - headerToolbar.getHeight() - popButton.getHeight() - contentTop;
                lp.height = height;
                linearLayout.setLayoutParams(lp);

            }
        }, 500);

        mSettingList = bundle;
        changeView();
    }

    /**
     * 次へ・戻るボタンイベント
     */
    public void changeView() {

        mIsTask = false;
        Button nextButton;
        Button backButton;
        nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsTask) {

                    //終了
                    if (mSettingList.getInt("isEnd") == 3) {
                        QuestionActivity activity = (QuestionActivity) view.getContext();
                        activity.finish();
                        return;
                    }

                    if (mIsQuestion) {
                        //一時保存&回答チェック
                        if (mSettingList.getInt("isEnd") == 2) {
                            replaceFragment(QuestionEndFragment.newInstance(mSettingList));
                            mSettingList.putInt("isEnd", 3);
                            changeView();
                        } else {
                            String url;
                            url = mSettingList.getString("next");
                            if (!"0".equals(mSettingList.getString("q"))) {
                                url += "&answer=" + answerStr;
                                url += "&target=" + mSettingList.getString("q");
                            }

                            //回答チェック
                            if (TextUtils.isEmpty(answerStr) && mSettingList.getInt("is_must") == 1) {
                                mustDialogFragment.show(flagmentManager, "");
                            } else {
                                //回答送信
                                mIsTask = true;
                                BaseActivity activity = (BaseActivity) view.getContext();
                                HttpPostTask httpPostTask = new HttpPostTask(activity, 5);
                                String[] str = {url, "GET", ""};
                                httpPostTask.execute(str);
                            }
                        }
                    } else {
                        String url;
                        url = mSettingList.getString("next");
                        if (!"0".equals(mSettingList.getString("q"))) {
                            url += "&answer=" + answerStr;
                            url += "&target=" + mSettingList.getString("q");
                        }

                        //回答送信
                        mIsTask = true;
                        BaseActivity activity = (BaseActivity) view.getContext();
                        HttpPostTask httpPostTask = new HttpPostTask(activity, 5);
                        String[] str = {url, "GET", ""};
                        httpPostTask.execute(str);

                    }
                }
            }
        });

        //メニューボタン表記
        mMenuButton.setImageResource(R.drawable.pause);
        mMenuButton.setVisibility(View.VISIBLE);

        if (mIsQuestion) {
            //次へボタン表記
            if (mSettingList.getInt("isEnd") == 1) {
                nextButton.setText("回答内容を確認");
            } else if (mSettingList.getInt("isEnd") == 2) {
                nextButton.setText("送信する");
            } else if (mSettingList.getInt("isEnd") == 3) {
                nextButton.setText("終了する");
                mMenuButton.setVisibility(View.INVISIBLE);
            } else if ("0".equals(mSettingList.getString("q"))) {
                mMenuButton.setImageResource(R.drawable.chancel);
                nextButton.setText("開始する");
            } else {
                nextButton.setText("次へ");
            }
        } else {
            if (mSettingList.getInt("isEnd") == 2) {
                nextButton.setText("終了する");
                mMenuButton.setVisibility(View.INVISIBLE);
            } else if ("0".equals(mSettingList.getString("q"))) {
                mMenuButton.setImageResource(R.drawable.chancel);
                nextButton.setText("開始する");
            } else {
                nextButton.setText("次へ");
            }
        }

        if (mIsQuestion) {
            //表示切替
            backButton = findViewById(R.id.back_button);
            backButton.setOnClickListener(null);
            backButton.setVisibility(View.GONE);
            if (!"0".equals(mSettingList.getString("q")) && mSettingList.getInt("isEnd") != 3) {
                backButton.setVisibility(View.VISIBLE);
                //戻るカラー
                if ("1".equals(mSettingList.getString("q"))) {
                    backButton.setBackgroundColor(Color.parseColor("#f1e9de"));
                } else {
                    backButton.setBackgroundColor(Color.parseColor("#d1c9de"));
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!mIsTask) {
                                mIsTask = true;
                                mSettingList.putInt("isEnd", 0);
                                BaseActivity activity = (BaseActivity) v.getContext();

                                //戻るボタン
                                String url = mSettingList.getString("back");
                                Log.d("debug", "url: " + url);

                                HttpPostTask httpPostTask = new HttpPostTask(activity, 5);
                                String[] str = {url, "GET", ""};
                                httpPostTask.execute(str);
                            }
                        }
                    });
                }
            }
        }

        if (mSettingList.getInt("isEnd") < 3) {//未回答表示

            if ("0".equals(mSettingList.getString("q"))) { //スタート

                replaceFragment(QuestionStartFragment.newInstance(mSettingList));

            } else if (mSettingList.getInt("isEnd") == 2 && mIsQuestion) { //送信

                replaceFragment(QuestionCheckFragment.newInstance(mSettingList));

            } else if (mIsQuestion) { //アンケート詳細

                replaceFragment(QuestionDetailFragment.newInstance(mSettingList));

            } else if (mSettingList.getInt("isEnd") != 2) { //ｅラーニング詳細
                replaceFragment(ElearningDetailFragment.newInstance(mSettingList));
            } else { //ｅラーニング結果
                mSettingList.putInt("isEnd", 3);
                replaceFragment(ElearningEndFragment.newInstance(mSettingList));
            }

        }
    }

    /**
     * タスクの結果
     * @param outputJSON 結果
     * @param kubun 区分
     */
    @Override
    public void result_job(JSONObject outputJSON, int kubun) {
        if (kubun == 5) {

            try {
                if (mSettingList.getInt("isEnd") == 1) {//確認画面
                    mSettingList.clear();
                    if (mIsQuestion) {
                        mSettingList.putString("q", "2");
                        mSettingList.putString("back", outputJSON.getString("back"));
                        mSettingList.putInt("isEnd", 2);
                        mSettingList.putString("qa", outputJSON.getJSONObject("qa").toString());
                    } else {
                        mSettingList.putString("q", "2");
                        mSettingList.putInt("countq", outputJSON.getInt("countq"));
                        mSettingList.putInt("parsent", outputJSON.getInt("parsent"));
                        mSettingList.putInt("hit", outputJSON.getInt("hit"));
                        mSettingList.putInt("isEnd", 2);
                    }
                } else {
                    mSettingList.clear();
                    mSettingList.putString("q", outputJSON.getString("q"));
                    mSettingList.putString("title", outputJSON.getString("title"));
                    mSettingList.putInt("type", outputJSON.getInt("type"));

                    //アンケート
                    if (mIsQuestion) {
                        mSettingList.putInt("is_must", outputJSON.getInt("is_must"));
                    } else {//ｅラーニング
                        mSettingList.putString("comment", outputJSON.getString("comment"));
                    }

                    mSettingList.putString("select", outputJSON.getJSONObject("select").toString());
                    mSettingList.putInt("isEnd", outputJSON.getInt("isEnd"));
                    if (!"1".equals(mSettingList.getString("q"))) {
                        mSettingList.putString("back", outputJSON.getString("back"));
                    }
                    mSettingList.putString("next", outputJSON.getString("next"));

                    answerStr = "";
                    if (mIsQuestion) {
                        for (int i = 0; i < outputJSON.getJSONObject("select").length(); i++) {
                            if (outputJSON.getJSONObject("select").getJSONObject(String.valueOf(i + 1)).getInt("isSelect") == 1) {
                                if (TextUtils.isEmpty(answerStr)) {
                                    answerStr = String.valueOf(i + 1);
                                } else {
                                    answerStr += "," + String.valueOf(i + 1);
                                }
                            }
                        }
                        //フリーテキスト
                        if (outputJSON.getInt("type") == 3 && outputJSON.getJSONObject("select").getJSONObject("1").getInt("isSelect") == 1) {
                            answerStr = outputJSON.getJSONObject("select").getJSONObject("1").getString("title");
                            String result = android.util.Base64.encodeToString(answerStr.getBytes(), Base64.NO_WRAP);
                            try {
                                answerStr = URLEncoder.encode(result, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                //表示切替
                changeView();
            } catch (JSONException e) {
                e.printStackTrace();
                mIsTask = false;
            }
        }
    }

    /**
     * ハードウェア戻るボタン処理
     */
    @Override
    public void onBackPressed() {
        dialogFragment.show(flagmentManager, "");
    }

    /**
     * 入力テキストの変更イベント
     *
     * @param answerString 回答文字
     */
    @Override
    public void onFragmentInteraction(String answerString, String test, String isEvent) {

        String result = android.util.Base64.encodeToString(answerString.getBytes(), Base64.NO_WRAP);
        try {
            answerStr = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 選択肢の変更イベント
     *
     * @param answerString 回答文字
     * @param isEvent      タッチ可能
     */
    @Override
    public void onFragmentInteraction(String answerString, String isEvent) {

        if (mIsQuestion) {

            QuestionDetailFragment fragment = (QuestionDetailFragment) flagmentManager.findFragmentByTag("MY_FRAGMENT");
            if (fragment.isVisible()) {
                answerStr = fragment.changeSelect(Integer.parseInt(answerString));
            }
        } else {
            if (TextUtils.isEmpty(answerStr)) {
                ElearningDetailFragment fragment = (ElearningDetailFragment) flagmentManager.findFragmentByTag("MY_FRAGMENT");
                if (fragment.isVisible()) {
                    answerStr = fragment.changeSelect(Integer.parseInt(answerString));
                    if (mSettingList.getInt("isEnd") == 1) {//確認画面
                        Button nextButton = findViewById(R.id.next_button);
                        nextButton.setText("結果を確認");
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentInteraction() {

    }

    @Override
    public void onFragmentInteraction(Bundle data) {

    }

    @Override
    public void onFragmentInteraction(Fragment fragment, String tag) {

    }

    @Override
    public void onFragmentInteraction(JSONObject data, String tag) {

    }

    /**
     * Fragmentをセット
     */
    public void replaceFragment(Fragment fragment) {
        String Tag = "MY_FRAGMENT";
        FragmentManager manager = flagmentManager;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.layout_root, fragment, Tag);
        transaction.addToBackStack(null);//処理の逆をするかどうか
        transaction.commit();
    }

    /**
     * RGB変換
     *
     * @param rgb RGB文字
     * @return int
     */
    public int createColor(String rgb) {
        String delim = ".";
        String[] tmp = rgb.split(Pattern.quote(delim), 0);
        return Color.rgb(Integer.parseInt(tmp[0]), Integer.parseInt(tmp[1]), Integer.parseInt(tmp[2]));
    }

    /**
     * 終了ダイアログ
     */
    public static class AlertDialogFragment extends DialogFragment {
        private String[] menulist = {"中断する", "キャンセル"};

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            //ヘッダタイトル
            TextView mainTitleTextView = getActivity().findViewById(R.id.main_toolbar_title);
            builder.setTitle(mainTitleTextView.getText() + "を中断して一覧にもどりますか？");
            builder.setItems(menulist, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        QuestionActivity activity = (QuestionActivity) getActivity();
                        activity.finish();
                    }
                }
            });
            return builder.create();
        }
    }

    /**
     * 回答ダイアログ
     */
    public static class MustAlertDialogFragment extends DialogFragment {
        private String[] menulist = {"OK"};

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
    }
}
