/*
 * Decides which links the WebView may open. Both the older String callback and the newer request
 * callback parse the address into a Uri and pass it to handleUri. A link with the scheme "app"
 * starts MainActivity from the owner activity and returns true, which stops the WebView from
 * loading that link; any other link returns false and loads as normal.
 */
package jp.belsafen.pushapp.tenplussharoushi.utility;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.belsafen.pushapp.tenplussharoushi.BaseActivity;
import jp.belsafen.pushapp.tenplussharoushi.MainActivity;

/**
 * WebViewで開けるURLを制御するクラス
 */

public class CustomWebViewClient extends WebViewClient {

    /**
     * Must be set before any "app:" link is followed, because handleUri uses it as the Context for
     * starting MainActivity.
     */
    public BaseActivity owner;

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        return handleUri(uri);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        return handleUri(uri);
    }

    private boolean handleUri(Uri uri) {
        Log.i("debug", "Uri =" + uri);
        String host = uri.getScheme();
        if (host.equals("app")) {
            // 次のアクティビティに遷移する
            Intent nextActivity = new Intent(owner, MainActivity.class);
            owner.startActivity(nextActivity);
            return true;
        }
        return false;
    }
}
