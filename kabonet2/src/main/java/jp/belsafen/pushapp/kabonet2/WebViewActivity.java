/*
 * Shows a full-screen WebView that opens the URL passed in the launching Intent under "URL", with
 * JavaScript and zoom turned on. A page hands over a session id by raising a JavaScript alert
 * whose message is JSON with an "sid" field. The Chrome client stores that id in the "DataSave"
 * preferences, opens MainActivity and blanks the page, but only after isServiceDomainPage confirms
 * the page matches the scheme, host and port of the domainURL resource. Page navigation goes to
 * CustomWebViewClient with this activity as its owner. A result with request code 200 loads the
 * returned URL into the same view.
 */
package jp.belsafen.pushapp.kabonet2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import jp.belsafen.pushapp.kabonet2.utility.CustomWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        final WebView webView = (WebView) findViewById(R.id.webView);
        //アクションバーを非表示
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        String url = getIntent().getStringExtra("URL");
        webView.loadUrl(url);

        //JavaScript許可
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // 組み込みズームコントロールの表示有効/無効の設定
        webSettings.setBuiltInZoomControls(true);
        // ズームコントロールの表示有効/無効の設定
        webSettings.setSupportZoom(true);
        // JavaScriptのアラートでJSON形式のSIDを受け取る
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                try {
                    JSONObject json = new JSONObject(message);

                    // The alert is consumed only when the page matches domainURL and "sid" is
                    // non-empty. A message that is not JSON, or has no "sid" key, throws a
                    // JSONException that is caught below. In every such case control reaches
                    // return false.
                    if (isServiceDomainPage(url) && !TextUtils.isEmpty(json.getString("sid"))) {
                        SharedPreferences data = getSharedPreferences("DataSave", MODE_PRIVATE);
                        SharedPreferences.Editor editor = data.edit();
                        editor.putString("SID", json.getString("sid"));
                        //データの保存
                        editor.apply();

                        //SIDが送られてきたらmainActivityに遷移
                        Log.d("sample", "SID received");
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);

                        //WebViewを空にする
                        view.loadUrl("");
                        //Alertの消す
                        result.cancel();
                        // Cancelling the JsResult and returning true marks the alert as handled,
                        // so no dialog appears.
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }


                // Returning false lets the WebView show its default alert dialog for any message
                // not handled above.
                return false;
            }
        });
        CustomWebViewClient customWebViewClient = new CustomWebViewClient();
        customWebViewClient.owner = this;
        webView.setWebViewClient(customWebViewClient);
    }

    /**
     * Host is compared without regard to case, while scheme and port must match exactly. A URL
     * with no explicit port has port -1, so a page URL that spells out ":443" does not match a
     * base URL without a port. If the base URL has no host, the result is false.
     */
    private boolean isServiceDomainPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(getString(R.string.domainURL));
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && TextUtils.equals(base.getScheme(), page.getScheme())
                && base.getPort() == page.getPort();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 200 reloads the page; data is read without a
        // null check.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            String url = data.getStringExtra("URL");
            WebView webView = (WebView) findViewById(R.id.webView);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        int backStackEntryCount;
        backStackEntryCount = getFragmentManager().getBackStackEntryCount();
        // super.onBackPressed is never called, so with an empty fragment back stack the press does
        // nothing and the activity stays open.
        if (backStackEntryCount != 0) {
            getFragmentManager().popBackStack();

        }

    }

}
