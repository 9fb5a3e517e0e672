package jp.belsafen.pushapp.kabonet2;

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

import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;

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

        // タイトルバーを非表示にする
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        HttpPostTask httpPostTask = new HttpPostTask(this, 1);

        Resources resources = this.getResources();
        String url = resources.getString(R.string.domainURL) + "json/getVer/";

        //ポスト値をセット
        String params;
        params = "client=" + resources.getString(R.string.clientID);

        url = url + "?" + params;

        String[] str = {url, "GET", ""};
        httpPostTask.execute(str);

    }

    //　非同期タスクの結果
    @Override
    public void result_job(JSONObject outputJSON, int kubun) {
        if (kubun == 1) {
            String appli_version_android = null;
            try {
                appli_version_android = outputJSON.getString("appli_version_android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(appli_version_android)) {
                return;
            }
            if(checkAppVersion(appli_version_android)){

                SharedPreferences spData = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
                String sid = spData.getString("SID", "");
                Log.d("SID", TextUtils.isEmpty(sid) ? "empty" : "set");

                if(TextUtils.isEmpty(sid)){
                    HttpPostTask httpPostTask = new HttpPostTask(this, 2);
                    Resources resources = this.getResources();
                    String url = resources.getString(R.string.domainURL) + "json/getFirst/";
                    String params;
                    params = "client=" + resources.getString(R.string.clientID);
                    url = url + "?" + params;
                    String[] str = {url, "GET", ""};
                    httpPostTask.execute(str);
                }else{
                    //　メイン画面へ遷移
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }


            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("最新版のアプリがあります。\nアップデートをお願いします。")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                builder.show();
            }
        }

        if (kubun == 2) {
            String next= null;
            try {
                next = outputJSON.getString("next");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(TextUtils.isEmpty(next)) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("URL", next);
            startActivity(intent);
        }
    }

    //　アプリバージョンチェック
    public boolean checkAppVersion(String version){
        return Float.parseFloat(version) <= Float.parseFloat("2.0");
    }

    @Override
    public void onBackPressed() {
        if(getFragmentManager().getBackStackEntryCount() != 0)
        {
            getFragmentManager().popBackStack();
        }
    }
}
