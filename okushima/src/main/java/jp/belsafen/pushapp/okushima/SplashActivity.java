/*
 * Acts as the launch screen: on creation it hides the action bar and asks the server for the
 * Android app version, and result_job decides what follows from the request code. Code 1 checks
 * that version against the one built in. When the check passes, the app goes straight to
 * MainActivity if a SID is already saved in the DataSave preferences; otherwise it sends a second
 * request, code 2, whose "next" URL opens in WebViewActivity. When the check fails, a dialog sends
 * the user to the store listing instead.
 */
package jp.belsafen.pushapp.okushima;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import jp.belsafen.pushapp.okushima.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    public SplashActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.hide();
        }

        // Request code 1 is the value result_job matches for this version check; the URL is the
        // configured domain plus json/getVer, with the client ID as the query.
        HttpPostTask task = new HttpPostTask(this, 1);
        Resources resources = getResources();
        String url = resources.getString(R.string.domainURL)
                + "json/getVer/?client="
                + resources.getString(R.string.clientID);
        task.execute(url, "GET", "");
    }

    @Override
    public void result_job(JSONObject json_Obj, int requestCode) {
        // Codes 1 and 2 are handled by separate if blocks. A missing field makes getString throw,
        // which is logged and leaves the string null, so an absent or empty field ends handling
        // quietly and the splash screen stays up.
        if (requestCode == 1) {
            String str_version = null;
            try {
                str_version = json_Obj.getString("appli_version_android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(str_version)) {
                return;
            }

            // Example: a server value of "2.0" or "1.5" passes; "2.1" shows the update dialog. The
            // string is parsed as a float, so "2.10" counts as 2.1, and a non-numeric value throws
            // NumberFormatException, which is not caught here.
            boolean bool_isEqual = checkAppVersion(str_version);
            if (bool_isEqual) {
                // WebViewActivity writes the SID under this same preferences file and key, so a
                // device that finished the web registration skips it on later launches.
                SharedPreferences preferences = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
                String str_sid = preferences.getString("SID", "");
                Log.d("SID", TextUtils.isEmpty(str_sid) ? "SID is empty" : "SID is stored");
                if (TextUtils.isEmpty(str_sid)) {  // SID が無い場合はURL取得
                    HttpPostTask task = new HttpPostTask(this, 2);
                    Resources resources = getResources();
                    String url = resources.getString(R.string.domainURL)
                            + "json/getFirst/?client="
                            + resources.getString(R.string.clientID);
                    task.execute(url, "GET", "");
                } else { // メイン画面に遷移
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            } else {  // ストアのアップデート促す
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
                alertDlg.setMessage("最新版のアプリがあります。\nアップデートをお願いします。");
                alertDlg.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The market scheme opens the store page for this package; if
                                // startActivity fails, for example when no app handles the scheme,
                                // the error is only logged.
                                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );
                alertDlg.show();
            }
        }

        if (requestCode == 2) {
            String str_next = null;
            try {
                str_next = json_Obj.getString("next");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(str_next)) { // レスポンスがない場合はエラーメッセージを出す未実装
                return;
            }

            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("URL", str_next);
            startActivity(intent);
        }
    }

    /**
     * アプリのバージョンチェック
     *
     * @param str_appVersion string サーバーのアプリバージョン
     * @return boolean 最新であれば true
     */
    public boolean checkAppVersion(String str_appVersion) {
        // サーバーのバージョンがこのアプリのバージョン(2.0)以下であれば true
        return Float.parseFloat(str_appVersion) <= Float.parseFloat("2.0");
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back only pops a fragment back stack entry and otherwise leaves
        // the user on this screen.
        if (getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
        }
    }
}
