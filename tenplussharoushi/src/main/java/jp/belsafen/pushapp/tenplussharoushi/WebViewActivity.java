/*
 * Shows a web page from the "URL" intent extra with JavaScript and zoom turned on, and uses
 * JavaScript alerts as a channel back to the app. An alert whose message is JSON with a non-empty
 * "sid" has that value stored as "SID" in the "DataSave" preferences, which SplashActivity and the
 * token service read, and then opens MainActivity. A result for request code 200 can load a new
 * page, and navigation goes to CustomWebViewClient with this activity set as its owner.
 */
package jp.belsafen.pushapp.tenplussharoushi;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.belsafen.pushapp.tenplussharoushi.utility.CustomWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final WebView webView = (WebView) findViewById(R.id.webView);

        // ActionBarを非表示
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.hide();
        }

        Intent intent = getIntent();
        webView.loadUrl(intent.getStringExtra("URL"));
        // JavaScript must be on for the page to call alert and pass the sid back.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);

        //javascript アラートダイアログを出す
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Each alert message is parsed as JSON. Plain text throws JSONException, and so
                // does a JSON object without a "sid" key; both end in returning false, so the
                // WebView shows its usual alert.
                try {
                    JSONObject object = new JSONObject(message);

                    //javascriptファンクションからsid取得
                    if(!TextUtils.isEmpty(object.getString("sid"))) {
                        // SID をローカルセーブ
                        SharedPreferences.Editor data = getSharedPreferences("DataSave", Context.MODE_PRIVATE).edit();
                        data.putString("SID", object.getString("sid"));
                        // apply writes to disk in the background, but the value is visible at once
                        // to the next read of these preferences.
                        data.apply();

                        //メイン画面へ遷移
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);

                        //webviewのリセット
                        view.loadUrl("");

                        // Cancelling the JsResult and returning true tell the WebView that the
                        // alert was handled, so no dialog appears.
                        result.cancel();
                        return true;
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }

        });

        // WebViewClientの生成
        CustomWebViewClient webViewClient = new CustomWebViewClient();
        // 起動元のActivityを設定
        webViewClient.owner = this;
        // WebViewClientの設定
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only request code 200 with RESULT_OK is acted on, and the returned intent's "URL" extra
        // is then loaded into the same web view; every other code or result is ignored.
        switch (requestCode) {
            case 200:
                if (resultCode == RESULT_OK) {

                    // 次画面のURLの設定
                    String url = intent.getStringExtra("URL");
                    WebView webView = (WebView) findViewById(R.id.webView);
                    webView.loadUrl(url);
                }
                break;

            default:
                break;
        }
    }

    //バックキーで戻る
    @Override
    public void onBackPressed() {

        //バックキーでダイアログを消す
        FragmentManager fm = getFragmentManager();
        // Back is consumed without calling super, so it neither closes this activity nor steps
        // back through the web history; it only pops a fragment back stack entry when one exists.
        if (fm.getBackStackEntryCount() != 0) {
            fm.popBackStack();
        }
    }
}
