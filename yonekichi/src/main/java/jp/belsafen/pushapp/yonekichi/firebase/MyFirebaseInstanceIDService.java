package jp.belsafen.pushapp.yonekichi.firebase;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.HttpPostTask;

/**
 * Entry point for Firebase Instance ID service.
 * <p>
 * This provides callbacks for token related events.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * This method is invoked when the system register token is rotated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("TAG", "Refreshed token");
        sendRegistrationToServer(refreshedToken);
    }
    /**
     * Persist token to the app server.
     * @param token The new registry token.
     */
    private void sendRegistrationToServer(String token) {
        final SharedPreferences data_save = getSharedPreferences("DataSave", MODE_PRIVATE);
        String current_token = data_save.getString("TOKEN","");
        String session_id = data_save.getString("SID", "");
        if (TextUtils.isEmpty(token)) { // パラメータ token が空の時
            token = FirebaseInstanceId.getInstance().getToken();
        }
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(session_id)) { // トークンと SessionId が取得できている時
            if(!current_token.equals(token)){ // 保存されたトークンと最新のトークンが異なる時
                // サーバーにトークンを送信
                // 送れた時だけトークンの保存
                final String sent_token = token;
                HttpPostTask newsObjifyHttpPostTask = new HttpPostTask() {
                    @Override
                    protected void onPostExecute(String response) {
                        if (response != null) {
                            SharedPreferences.Editor editor = data_save.edit();
                            editor.putString("TOKEN", sent_token);
                            editor.apply();
                        }
                    }
                };
                Resources r = getResources();
                String url = r.getString(R.string.domainURL) + "json/updateSession/";
                String params = "client=" + r.getString(R.string.clientID)
                        + "&sid=" + session_id
                        + "&token=" + token;
                newsObjifyHttpPostTask.execute(url, "POST", params);
            }
        } else { // トークンの取得に失敗した時
            Log.d("debug", "SID又はトークンが空です");
            Log.d("debug", "SID又はトークンが空です");
            Log.d("debug", "SID又はトークンが空です");
        }
    }
}
