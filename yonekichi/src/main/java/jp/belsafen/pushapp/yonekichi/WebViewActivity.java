/*
 * Loads the URL from the "URL" extra in a WebView and uses JavaScript alerts as a channel from the
 * page back to the app. An alert whose message is a JSON object with a non-empty "sid" is not
 * shown. Instead the ID is stored under "SID" in the "DataSave" preferences that SplashActivity
 * checks, and MainActivity is started.
 */
package jp.belsafen.pushapp.yonekichi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.belsafen.pushapp.yonekichi.utility.CustomWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        final WebView webView;

        webView = (WebView) findViewById(R.id.webView);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        // Webページをロードする
        Intent intent = getIntent();
        String uri = intent.getStringExtra("URL");
        webView.loadUrl(uri);

        // Javascript, alertを使うための設定
        webView.getSettings().setJavaScriptEnabled(true);

        // ピンチインピンチアウトを許可する
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // A message that is not JSON or has no "sid" throws JSONException and reaches
                // return false, so the WebView shows its usual alert dialog.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    String session_id = jsonObject.getString("sid");
                    if (TextUtils.isEmpty(session_id)) {
                        // セッションIDが取得できなかった時の処理
                        return false;
                    }
                    // sessionId を保存
                    SharedPreferences data_save = getSharedPreferences("DataSave", MODE_PRIVATE);
                    SharedPreferences.Editor editor = data_save.edit();
                    editor.putString("SID", jsonObject.getString("sid"));
                    editor.apply();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    view.loadUrl("");
                    // Cancelling the JsResult and returning true tells the WebView the alert is
                    // handled, so no dialog appears.
                    result.cancel();
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        CustomWebViewClient client = new CustomWebViewClient();
        client.owner = this;
        webView.setWebViewClient(client);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The activity acts only on a RESULT_OK reply to request code 200, and loads that reply's
        // "URL" extra into the same WebView.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            String uri = intent.getStringExtra(("URL"));
            WebView webView = (WebView) findViewById(R.id.webView);
            webView.loadUrl(uri);
        }
    }

    /**
     * "戻る"ボタンで戻る動作を無効化
     *
     */
    @Override
    public void onBackPressed() {
        // As in SplashActivity, back pops the platform fragment back stack and is ignored when the
        // stack is empty. It never steps back through web history and never leaves this screen.
        int count = getFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            // 何もしない
        } else {
            getFragmentManager().popBackStack();
        }
    }
}
