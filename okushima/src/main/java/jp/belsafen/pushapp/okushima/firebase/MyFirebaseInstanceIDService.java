/*
 * Keeps the server's record of this device's push token in step with the SID saved in the DataSave
 * preferences. When Firebase reports a new token, it is compared with the last token sent, which
 * is stored under TOKEN. Only a different token is POSTed to json/updateSession along with the
 * client ID and SID. The token is stored only after a non-null response, so a failed send is tried
 * again on the next refresh.
 */
package jp.belsafen.pushapp.okushima.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.HttpPostTask;

/**
 * Registration Firebase Instance ID for this device with an application server.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * The Application's current Instance ID token is no longer valid
     * and thus a new one must be requested.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String str_refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("TAG", "Refreshed token received");

        sendRegistrationToServer(str_refreshedToken);
    }

    /**
     * 保存しているTokenと比較し異なる場合にサーバーへPOST
     *
     * @param str_token The new token.
     */
    private void sendRegistrationToServer(String str_token) {
        // 空のトークン、SID保存されていない場合は何もしない。

        final SharedPreferences preferences = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
        String str_oldToken = preferences.getString("TOKEN", "");
        String str_oldSid = preferences.getString("SID", "");
        // An empty token from the callback is fetched once more from FirebaseInstanceId before the
        // check below.
        if (TextUtils.isEmpty(str_token)) {
            str_token = FirebaseInstanceId.getInstance().getToken();
        }

        // Without a SID there is nothing to pair the token with, so the method returns and TOKEN
        // stays unchanged; a refresh after registration will send the token then.
        if (TextUtils.isEmpty(str_token) || TextUtils.isEmpty(str_oldSid)) {
            Log.d("debug", "SID又はトークンが空です");
            Log.d("debug", "SID又はトークンが空です");
            Log.d("debug", "SID又はトークンが空です");
            return;
        }

        // 保存しているTokenと同一だった場合にはPOSTを行わない
        if (!str_oldToken.equals(str_token)) {
            // 送れた時だけ保存する
            final String str_sentToken = str_token;
            HttpPostTask task = new HttpPostTask() {
                @Override
                protected void onPostExecute(String response) {
                    // A null response counts as a failed send and leaves TOKEN as it was.
                    if (response != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("TOKEN", str_sentToken);
                        editor.apply();
                    }
                }
            };
            Resources resources = getResources();
            String url = resources.getString(R.string.domainURL) + "json/updateSession/";
            String str_param = "client=" + resources.getString(R.string.clientID);
            str_param += "&sid=" + str_oldSid;
            str_param += "&token=" + str_token;

            Log.d("debug", "body: updateSession request");
            task.execute(url, "POST", str_param);

        }
    }
}
