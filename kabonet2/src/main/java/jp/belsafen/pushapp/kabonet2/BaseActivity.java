package jp.belsafen.pushapp.kabonet2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // notification用のチャンネル設定、Android8.0以上必須で追加されている
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void result_job(JSONObject outputJSON, int kubun) {
        Log.d("debug", kubun + " : " + outputJSON);
    }

    @Override
    protected void onResume(){
        super.onResume();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("TAG", "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * 端末IDをDBへ保存する
     *
     * @param token 端末ID
     */
    private void sendRegistrationToServer(String token) {
        String CREDENTIALS_PREF_KEY = "DataSave";
        String TOKEN_PREF_KEY = "TOKEN";
        String SID_PREF_KEY = "SID";

        final SharedPreferences data = getSharedPreferences(CREDENTIALS_PREF_KEY, Context.MODE_PRIVATE);
        String oldToken = data.getString(TOKEN_PREF_KEY, "");
        String sid = data.getString(SID_PREF_KEY, "");

        if(TextUtils.isEmpty(token)){
            token = FirebaseInstanceId.getInstance().getToken();
        }

        if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(sid)) {
            if (!oldToken.equals(token)) {
                // 送れた時だけ値を保存
                final String sentToken = token;
                HttpPostTask httpPostTask = new HttpPostTask() {
                    @Override
                    protected void onPostExecute(String response) {
                        if (response != null) {
                            SharedPreferences.Editor editor = data.edit();
                            editor.putString(TOKEN_PREF_KEY, sentToken);
                            editor.apply();//コミット
                        }
                    }
                };
                Resources resources = this.getResources();
                String url = resources.getString(R.string.domainURL) + "json/updateSession/";

                //ポスト値をセット
                String params;
                params = "client=" + resources.getString(R.string.clientID);
                params += "&sid=" + sid;
                params += "&token=" + token;
                Log.d("debug", "body: client=" + resources.getString(R.string.clientID) + " (sid/token omitted)");

                String[] str = {url, "POST", params};
                httpPostTask.execute(str);
            }

        }else{
            Log.d("debug","SID又はトークンが空です");
            Log.d("debug","SID又はトークンが空です");
            Log.d("debug","SID又はトークンが空です");
        }
    }

}
