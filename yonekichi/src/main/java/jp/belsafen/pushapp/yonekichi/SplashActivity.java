/*
 * Shows the splash layout and asks the server for the current Android app version, then routes the
 * user from the reply. result_job branches on the job number given to each HttpPostTask: job 1 is
 * the version reply and job 2 the first-launch reply. If the served version is not above the
 * built-in one, a saved session ID in "DataSave" leads to MainActivity, and an empty one starts
 * job 2, whose "next" URL opens in WebViewActivity. A newer served version shows an update dialog
 * instead.
 */
package jp.belsafen.pushapp.yonekichi;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スプラッシュ画面
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        HttpPostTask task = new HttpPostTask(this, 1);
        Resources r = getResources();
        task.execute(r.getString(R.string.domainURL) + "json/getVer/?client=" + r.getString(R.string.clientID), "GET", "");
    }

    /**
     * タスク終了後に処理
     *
     * @param data 取得した JSON
     * @param job_no 処理番号
     */
    @Override
    public void result_job(JSONObject data, int job_no){
        if (job_no == 1) {
            String uri = null;
            try {
                // A missing key throws JSONException and leaves uri null, so the empty check below
                // ends the flow with only the splash on screen.
                uri = data.getString("appli_version_android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(uri)) {
                return;
            }

            // アプリバージョンの確認
            if (checkAppVersion(uri)) {
                // SharedPreferences の取得
                SharedPreferences data_save = getSharedPreferences("DataSave", MODE_PRIVATE);
                // An absent key reads as "", which counts as no session; WebViewActivity writes
                // this key once the web page hands over a session ID.
                String session_id = data_save.getString("SID", "");
                if (TextUtils.isEmpty(session_id)) { // SharedPreferences にセッション ID が保存されていない時
                    // Job 2 asks for the first-launch page, and the job_no == 2 branch below
                    // handles its reply.
                    HttpPostTask task = new HttpPostTask(this, 2);
                    Resources r = getResources();
                    task.execute(
                            r.getString(R.string.domainURL) + "json/getFirst/?client="
                                    + r.getString(R.string.clientID)
                            , "GET", "");
                } else {
                    // メイン画面へ遷移
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            } else {
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(SplashActivity.this);
                alertDlg.setMessage("最新版のアプリがあります。\nアップデートをお願いします。")
                        .setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // GooglePlayのアプリ詳細画面を開く
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + getPackageName()));
                                        try {
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                alertDlg.show();
            }
        }

        if (job_no == 2) {
            String uri = null;
            try {
                uri = data.getString("next");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(uri)) {
                return;
            }

            Intent intent;
            intent = new Intent(getApplicationContext(), WebViewActivity.class);
            // WebViewActivity reads this "URL" extra and loads it.
            intent.putExtra("URL", uri);
            startActivity(intent);
        }
    }

    /**
     * アプリバージョンチェック
     *
     * @return json のバージョンがアプリのバージョン以下なら true
     */
    public boolean checkAppVersion(String json_version) {
        // Both values are parsed as decimal numbers, so "1.9" gives true and "2.1" gives false
        // against 2.0, and "2.10" is read as 2.1. A non-numeric string makes parseFloat throw
        // NumberFormatException, which this method does not catch.
        boolean result = false;
        float appli_fversion = Float.parseFloat("2.0");                           // アプリバージョン
        float json_fversion  = Float.parseFloat(json_version);                        // json 読み込んだバージョン

        if (json_fversion <= appli_fversion) {
            result = true;
        }
        return result;
    }

    /**
     * "戻る"ボタンで戻る動作を無効化
     *
     */
    @Override
    public void onBackPressed() {
        // Back only pops the platform fragment back stack, and it is ignored when that stack is
        // empty, so the splash cannot be left this way.
        int count = getFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            // 何もしない
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
