/*
 * Keeps the server's record of this device's push token in step with Firebase. When the token is
 * refreshed, it is posted to the updateSession endpoint together with the saved SID and the client
 * id. Nothing is sent while either the token or the SID is empty, or when the token equals the one
 * last saved as "TOKEN". That key is written only after a send gets a non-null response, so a
 * failed send is tried again on a later refresh.
 */
package jp.belsafen.pushapp.tenplussharoushi.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.HttpPostTask;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    ///////////////////////////////////////////////////////////////////////////////
    //////////////
    ////////////// プッシュ通知
    //////////////
    ///////////////////////////////////////////////////////////////////////////////
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("TAG", "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // Reads the last sent token and the SID from the same "DataSave" preferences the
        // activities use; the SID exists only after WebViewActivity has stored one.
        final SharedPreferences prefData = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String oldToken = prefData.getString("TOKEN", "");
        String sid = prefData.getString("SID", "");
        // SharePreferenceとFirebaseの最新のトークンを取得
        if (TextUtils.isEmpty(refreshedToken)) {
            // A null or empty argument is replaced by a fresh read from FirebaseInstanceId before
            // the checks below.
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
        }
        if (TextUtils.isEmpty(refreshedToken) || TextUtils.isEmpty(sid)) {
            Log.d("debug",  "SID又はトークンが空です");
            Log.d("debug",  "SID又はトークンが空です");
            Log.d("debug",  "SID又はトークンが空です");
            return;
        }
        if (!oldToken.equals(refreshedToken)) {
            // 取得したトークンをサーバー側に送信
            // 送れた時だけToken保存
            final String sentToken = refreshedToken;
            HttpPostTask httpPostTask = new HttpPostTask() {
                @Override
                protected void onPostExecute(String response) {
                    // Any non-null response counts as success, and its content is not examined.
                    if (response != null) {
                        SharedPreferences.Editor data = prefData.edit();
                        data.putString("TOKEN", sentToken);
                        data.apply();
                    }
                }
            };
            Resources resources = getResources();
            String url = resources.getString(R.string.domainURL) + "json/updateSession/";
            String param1 = "client=" + resources.getString(R.string.clientID);
            String param2 = param1 + "&sid=" + sid;
            // Values are joined as given, for example client=c1&sid=abc&token=xyz.
            String param3 = param2 + "&token=" + refreshedToken;
            httpPostTask.execute(url, "POST", param3);
        }
    }
}
