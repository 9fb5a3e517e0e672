/*
 * Runs the launch sequence: it hides the action bar and asks the server for its version data,
 * tagged as job 1 of HttpPostTask. When the reported Android version is not above 2.0, a saved SID
 * in the "DataSave" preferences sends the user to MainActivity. With no saved SID, it makes a
 * first-access request, job 2, and the "next" URL in that reply opens WebViewActivity. A newer
 * server version instead shows an update dialog. Both replies come back through result_job, so
 * each request's job id must match one of its branches.
 */
package jp.belsafen.pushapp.tenplussharoushi;

import android.app.FragmentManager;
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

import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // ActionBarを非表示
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        //スプラッシュから、アプリバージョン取得
        HttpPostTask splashConnectiton = new HttpPostTask(this, 1);
        Resources resources = getResources();
        splashConnectiton.execute(resources.getString(R.string.domainURL) + "json/getVer/?client=" + resources.getString(R.string.clientID), "GET", "");

    }

    @Override
    public void result_job(JSONObject obj, int job_id){

        //アプリバージョン確認
        if(job_id == 1){

            String appliVerAndroid=null;
            // A missing key throws JSONException and leaves the version null, so the empty check
            // below returns early and the splash screen stays up with no navigation.
            try{
                appliVerAndroid = obj.getString("appli_version_android");
            }catch(JSONException e){
                e.printStackTrace();

            }
            if (TextUtils.isEmpty(appliVerAndroid)){
                return;
            }
            if(checkAppVersion(appliVerAndroid)){
                SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
                // WebViewActivity writes SID when its page reports one, so the empty default here
                // marks a device that has not finished first access.
                String sid = data.getString("SID", "");

                //sid無ければAPIへ初回アクセス
                if (TextUtils.isEmpty(sid)){
                    HttpPostTask connectFirst = new HttpPostTask(this, 2);
                    Resources resources = getResources();
                    connectFirst.execute(resources.getString(R.string.domainURL) + "json/getFirst/?client=" + resources.getString(R.string.clientID), "GET", "");
                }else{
                    //メイン画面へ遷移
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }

            } else {
                //バージョン比較 NG:更新ダイアログ
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("最新版のアプリがあります。\nアップデートをお願いします。")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the market: URI for this app's own package; the catch
                                // stops the tap from crashing the app when no activity can handle
                                // that URI.
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="+getPackageName()));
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
        //初回起動データの取得
        if(job_id == 2) {

            String next=null;
            // As with the version, a missing "next" key leaves null and the method returns without
            // leaving the splash screen.
            try{
                next = obj.getString("next");
            }catch(JSONException e){
                e.printStackTrace();

            }
            if (TextUtils.isEmpty(next)){
                return;
            }
            //次画面遷移
            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
            intent.putExtra("URL", next);
            startActivity(intent);
        }
    }

    /**
     * Compares the server's version string with the fixed app version 2.0 as floats: "2.0" or
     * "1.5" give true and allow entry, while "2.1" gives false and leads to the update dialog. A
     * string that is not a number makes Float.parseFloat throw NumberFormatException out of this
     * method.
     */
    public boolean checkAppVersion(String appliVerAndroid) {
        float serVer =  Float.parseFloat(appliVerAndroid);
        float appVer =  Float.parseFloat("2.0");

        if(serVer <= appVer){
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        //バックキーでダイアログを消す
        FragmentManager fm = getFragmentManager();
        // Back is consumed without calling super, so it never closes the splash screen; it only
        // pops a fragment back stack entry when one exists.
        if (fm.getBackStackEntryCount() != 0) {
            fm.popBackStack();
        }
    }
}
