/*
 * A base activity that creates the notification channel on Android O and later when it is created,
 * and on every resume sends the Firebase instance token to the server if it differs from the last
 * token stored. The token and the session id live in the "DataSave" preferences. The stored token
 * is updated only after the POST returns a non-null response, so a send that fails is tried again
 * on the next resume. result_job is the hook that task results call; here it only logs them, and
 * subclasses override it.
 */
package jp.belsafen.pushapp.okushima;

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

import jp.belsafen.pushapp.okushima.task.HttpPostTask;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pushを受信するのに必要
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create channel to show notifications.
			String channelId  = getString(R.string.default_notification_channel_id);
			String channelName = getString(R.string.default_notification_channel_name);
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			// With low importance, notifications on this channel are posted without sound.
			notificationManager.createNotificationChannel(new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_LOW));
		}
	}

	public void result_job(JSONObject result, int taskNo) {
		Log.d("debug", taskNo + " : " + result);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Log.d("TAG", "Refreshed token received");
		sendRegistrationToServer(refreshedToken);
	}
	
	private void sendRegistrationToServer(String token) {
		
		final SharedPreferences data = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
    	String savetoken = data.getString("TOKEN","");
    	String sid = data.getString("SID","");
		
		if (TextUtils.isEmpty(token)) {
			token = FirebaseInstanceId.getInstance().getToken();
		}
		
		// Nothing is sent until a session id has been saved, so a user without a session never
		// registers a token.
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(sid)) {
			Log.d("debug", "SID又はトークンが空です");
			Log.d("debug", "SID又はトークンが空です");
			Log.d("debug", "SID又はトークンが空です");
		} else {
			// If the token equals the saved one, no request is made, which keeps frequent resumes
			// from posting again.
			if(!savetoken.equals(token)){
				// タスク実行、送れた時だけトークンを保存
				final String sentToken = token;
				final HttpPostTask task = new HttpPostTask() {
					@Override
					protected void onPostExecute(String response) {
						if (response != null) {
							SharedPreferences.Editor editor = data.edit();
							editor.putString("TOKEN", sentToken);
							editor.apply();
						}
					}
				};
				final Resources res = this.getResources();
				String url = res.getString(R.string.domainURL) + "json/updateSession/";
				
				//POSTデータ送信
				String body = "client=" + res.getString(R.string.clientID);
				body += "&sid=" + sid;
				body += "&token=" + token;
				
				Log.d("debug", "url: " + url);
				// The task takes the URL, the method and the body as a three-element array.
				String[] info = {url, "POST", body};
				task.execute(info);				
			}
	    }
	}

}
