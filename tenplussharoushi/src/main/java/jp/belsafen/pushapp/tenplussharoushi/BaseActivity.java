/*
 * Serves as the base for the app's activities. On creation it registers the default notification
 * channel. On every resume it reads the Firebase instance token and posts it, together with the
 * saved session id, to the server, but only when the token differs from the last one sent
 * successfully. result_job is the callback hook that subclasses override to receive a JSON result
 * with its job number; here it only logs them.
 */
package jp.belsafen.pushapp.tenplussharoushi;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Notification channels exist only from API 26; the id and name come from string
        // resources, and the channel is created on every onCreate.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // ユーザーに表示されることのないシステム通知などの場合は、IMPORTANCE_MIN等にすることで
            // ステータスバーに表示すらさせないようにすることができる
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }



    public void result_job(JSONObject ret, int job) {
        Log.d("debug",job +" : "+ ret);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token can be empty before Firebase has issued one, so the log records only whether a
        // token was received.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("TAG", "Refreshed token: " + (TextUtils.isEmpty(refreshedToken) ? "none" : "received"));
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        //preferenceDATAの取得
        final SharedPreferences preferences = getSharedPreferences("DataSave", MODE_PRIVATE);
        // TOKEN is the last token the server accepted and SID is the session id; both default to
        // "" when nothing has been saved yet.
        String saveToken = preferences.getString("TOKEN", "");
        String sid = preferences.getString("SID", "");

        // Reads the token a second time in case it became available after the caller's read.
        if (TextUtils.isEmpty(token)) {
            token = FirebaseInstanceId.getInstance().getToken();
        }

        //取得出来なかったら
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(sid)) {
            Log.d("debug", "SID又はトークンが空です");
            Log.d("debug", "SID又はトークンが空です");
            Log.d("debug", "SID又はトークンが空です");
            return;
        }

        //保存と現状が一致しないとき
        if (!saveToken.equals(token)) {
            //送れた時だけ情報を更新
            final String sentToken = token;
            HttpPostTask httpTask = new HttpPostTask() {
                @Override
                protected void onPostExecute(String response) {
                    // The token is saved only when a response arrives, so a failed post leaves the
                    // old value and is retried on the next resume.
                    if (response != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("TOKEN", sentToken);
                        editor.apply();
                    }
                }
            };
            Resources resources = getResources();

            String targetURL = resources.getString(R.string.domainURL) + "json/updateSession/";
            // Form body of the form client=…&sid=…&token=…; the log line below masks sid and
            // token.
            String headerBody = "client=" + resources.getString(R.string.clientID);
            headerBody += "&sid=" + sid;
            headerBody += "&token=" + token;
            Log.d("debug", "body: client=" + resources.getString(R.string.clientID) + "&sid=***&token=***");

            httpTask.execute(targetURL, "POST", headerBody);
        }
    }
}
