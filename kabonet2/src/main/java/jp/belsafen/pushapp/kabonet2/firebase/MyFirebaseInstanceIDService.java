/*
 * When Firebase refreshes the instance-ID token, posts it to the server's updateSession endpoint
 * together with the stored session id and the client id resource. The post happens only when both
 * the token and the SID are present and the token differs from the one saved under "TOKEN". That
 * saved value is updated only once HttpPostTask reports a non-null response, so a failed post
 * leaves the old value in place and a later refresh tries again.
 */
package jp.belsafen.pushapp.kabonet2.firebase;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.HttpPostTask;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String taken = FirebaseInstanceId.getInstance().getToken();

        Log.d("TAG", "Refreshed token: " + taken);


        sendRegistrationToServer(taken);

    }

    /**
     * Persist token to the server when it has changed.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        final SharedPreferences data = getSharedPreferences("DataSave", MODE_PRIVATE);
        final String storedToken = data.getString("TOKEN", "");
        String SID = data.getString("SID", "");

        // An empty token passed in triggers a second request to FirebaseInstanceId for the current
        // token.
        if (TextUtils.isEmpty(token)) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        // The SID is written by WebViewActivity, so nothing is sent before a session id has been
        // received.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(SID)) {
            Log.d("debug", "SID又はトークンが空です");
            Log.d("debug", "SID又はトークンが空です");
            Log.d("debug", "SID又はトークンが空です");
        } else {
            // Skipping a token equal to the saved one avoids posting the same registration twice.
            if (!storedToken.equals(token)) {
                // 送れた時だけデータを保存
                final String sentToken = token;
                final HttpPostTask postTask = new HttpPostTask() {
                    @Override
                    protected void onPostExecute(String response) {
                        // A non-null response is taken as success; only then is the sent token
                        // remembered.
                        if (response != null) {
                            SharedPreferences.Editor editor = data.edit();
                            editor.putString("TOKEN", sentToken);
                            editor.apply();
                        }
                    }
                };
                //アクセス先のURLと通信方法をセット
                Resources res = this.getResources();
                String url = res.getString(R.string.domainURL) + "json/updateSession/";
                String method = "POST";

                //クライアントID
                String client = "client=" + res.getString(R.string.clientID);
                String SIDValue = "&sid=" + SID;
                // The body is form-style "client=…&sid=…&token=…", with the values appended
                // exactly as they are.
                String prms = client + SIDValue + "&token=" + token;
                Log.d("debug", "body: updateSession");

                // URLと通信方法をセットしてHttpPostTaskを実行
                postTask.execute(url, method, prms);

            }

        }
    }


}
