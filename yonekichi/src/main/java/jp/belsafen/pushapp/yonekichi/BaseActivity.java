/*
 * A base activity that, on every resume, sends the device's Firebase messaging token to the server
 * together with the stored session ID, but only when the token has changed. The last token the
 * server accepted is kept under "TOKEN" in the "DataSave" preferences, next to "SID". On Android O
 * and later, onCreate also registers the default notification channel. Subclasses override
 * result_job to receive the results of HTTP tasks.
 */
package jp.belsafen.pushapp.yonekichi;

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

import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android O 以上向けの通知チャネル作成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId    = getString(R.string.default_notification_channel_id);
            String channelName  = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * The default version only logs the result. QuestionActivity overrides it to handle replies
     * for task id 5.
     */
    public void result_job(JSONObject jsonResult,int task_id) {
        Log.d("debug",task_id+" : "+jsonResult);
        // サブクラスでオーバーライドして結果をキャッチさせる

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token can still be null or empty if Firebase has not issued one yet;
        // sendRegistrationToServer checks for this.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("TAG", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);

    }

    /**
     * Compares the token with the one last accepted by the server and, if it differs, posts it to
     * the updateSession endpoint. The saved token is updated only after a reply arrives, so a send
     * that gets no reply is retried on the next resume.
     */
    private void sendRegistrationToServer(String token) {
        final SharedPreferences sharedPreferences;

        sharedPreferences = getSharedPreferences("DataSave", Context.MODE_PRIVATE);

        String strCurrentToken = sharedPreferences.getString("TOKEN", "");
        String strSID = sharedPreferences.getString("SID", "");


        // Asks Firebase for the token once more, in case it was issued after the caller read it.
        if (TextUtils.isEmpty(token)) {
            token = FirebaseInstanceId.getInstance().getToken();
        }

        // Both values are needed to build the request. Without a stored SID, nothing is sent and
        // nothing is saved.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(strSID)) {
            Log.d("debug", "SID又はトークンが空です");
            Log.d("debug", "SID又はトークンが空です");
            Log.d("debug", "SID又はトークンが空です");
            return;
        }


        // The default of "" for a missing "TOKEN" makes the first valid token always count as new.
        if (!strCurrentToken.equals(token)) {

            // 新しいトークンをDBへ保存、保存できた時だけ新しいトークンを保存
            final String sentToken = token;
            HttpPostTask httpPostTask = new HttpPostTask() {
                @Override
                protected void onPostExecute(String response) {
                    // Only a non-null response updates "TOKEN". A null response leaves the old
                    // value, so the same token is sent again on the next resume.
                    if (response != null) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("TOKEN", sentToken);
                        editor.apply();
                    }
                }
            };

            // The body is form-encoded in the form "client=<id>&sid=<sid>&token=<token>".
            String url = getResources().getString(R.string.domainURL) + "json/updateSession/";

            String request_str = "client=" + getResources().getString(R.string.clientID);
            request_str = request_str + "&sid=" + strSID;
            request_str = request_str + "&token=" + token;
            Log.d("debug","body length: "+request_str.length());
            httpPostTask.execute(url, "POST", request_str);

        }
    }
}
