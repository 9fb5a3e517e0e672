/*
 * Shows the page whose address arrives in the URL extra, with JavaScript and zoom turned on, and
 * watches its JavaScript alerts for a registration result. An alert whose text is JSON with a
 * non-empty "sid" has that value stored under SID in the DataSave preferences, which
 * SplashActivity reads, and moves the user on to MainActivity; other alerts get the WebView's
 * default handling. Page navigation goes through CustomWebViewClient, and an activity result with
 * request code 200 loads the returned URL in the same view.
 */
package jp.belsafen.pushapp.okushima;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.belsafen.pushapp.okushima.utility.CustomWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity{
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = (WebView) findViewById(R.id.webView);
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null){
            actionbar.hide();
        }

        Intent intent = getIntent();
        webView.loadUrl(intent.getStringExtra("URL"));
        webView.getSettings().setJavaScriptEnabled(true); //Javascriptを有効化
        webView.getSettings().setBuiltInZoomControls(true); // 内臓ズームコントロールを使用可に
        webView.getSettings().setSupportZoom(true); // スクリーンのタッチズームを使用可に

        // JSアラートで sid を受け取った場合は保存してメイン画面に遷移
        WebChromeClient webViewClient = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                try {
                    // Text that is not JSON, or that has no "sid" field, throws JSONException; it
                    // is caught and falls through to return false, as does an empty sid.
                    JSONObject json = new JSONObject(message);
                    String sid = json.getString("sid");
                    if(!TextUtils.isEmpty(sid)){
                        SharedPreferences preferences = getSharedPreferences("DataSave", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("SID", json.getString("sid"));
                        editor.apply();
                        Log.d("sample", "sid saved");
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        // Loading an empty URL clears the page, and cancelling the JsResult closes
                        // the pending alert without showing it; returning true tells the WebView
                        // the alert was handled here.
                        view.loadUrl("");
                        result.cancel();
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }
        };
        webView.setWebChromeClient(webViewClient);

        CustomWebViewClient client = new CustomWebViewClient();
        client.owner = this;

        webView.setWebViewClient(client);
    }

    /**
     * 返されたURLを読み込む
     * @param requestCode int
     * @param resultCode int
     * @param intent Intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both conditions must hold: a cancelled result or any other request code leaves the
        // current page as it is.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            String url = intent.getStringExtra("URL");
            WebView webView = (WebView) findViewById(R.id.webView);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back neither closes this screen nor steps back through WebView
        // history; it only pops a fragment back stack entry when one exists.
        if (this.getFragmentManager().getBackStackEntryCount() != 0) {
            getFragmentManager().popBackStack();
        }
    }
}
