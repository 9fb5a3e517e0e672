/*
 * Shows a web page in a CustomWebView, opening the URL given to newInstance and handing non-web
 * links to other apps. The WebViewClient sends market:, tel: and mailto: links to matching apps
 * and keeps http and https inside the view. On newer API levels it also records detail-page URLs
 * in mUrlString. After each page loads, injected JavaScript passes the first h1 element's inner
 * HTML to JavaScriptInterface, which copies it to the activity title only while mUrlString points
 * at a detail page. When the start URL is outside the app's domain, a toolbar offers back,
 * forward, reload and an open-elsewhere dialog, and it hides or shows as the user scrolls.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jp.belsafen.pushapp.kabonet2.MainActivity;
import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.utility.CustomWebView;

/**
 * メイン画面サイトフラグメントクラス
 */
public class WebViewFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set from the arguments, and replaced on newer API levels when a detail page is followed.
     * JavaScriptInterface reads it to decide whether to update the title.
     */
    private String mUrlString;
    private FragmentManager flagmentManager;
    /**
     * Static so that the static WebDialogFragment, which holds no reference to this fragment, can
     * read the page URL. Every instance shares it, and it is set just before the dialog is shown.
     */
    private static String nextUrl;
    private CustomWebView myWebView;
    private ProgressBar mProgressBar;
    private LinearLayout llToolbar;
    /**
     * Created with the fragment, so it posts to the looper of the thread that created the
     * fragment.
     */
    private Handler handler = new Handler();
    /**
     * Y position of the previous touch event, compared with the next one to find the scroll
     * direction.
     */
    private float touchY = 0f;
    /**
     * One dialog instance is reused for every press of the action button.
     */
    private DialogFragment dialogFragment = new WebDialogFragment();

    /**
     * 新しいインスタンスを生成
     * @return 生成したクラスのインスタンス
     */
    public static WebViewFragment newInstance(String nexturl) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("NEXTURL", nexturl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrlString = getArguments().getString("NEXTURL");
        }
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        flagmentManager = this.getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web_view, container, false);
        //プログレスバーを取得
        mProgressBar = (ProgressBar) v.findViewById(R.id.ProgressBarHorizontal);
        //ウェブビューを取得
        myWebView = (CustomWebView) v.findViewById(R.id.web_view);
        // The name given here is the object name the script injected in onPageFinished calls.
        myWebView.addJavascriptInterface(new JavaScriptInterface(), "JavaScriptInterface");
        //ウェブビューのイベントを設定
        myWebView.setWebChromeClient(new WebChromeClient(){
            //URL読み込み経過を表示（プログレスバーに反映）
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Shows the bar again when a new load starts after an earlier one has finished; at
                // 100 it is hidden after the last value is set. A load reporting 10, 70 and 100
                // shows the bar at 10, fills it, and hides it at 100.
                if (newProgress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    mProgressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
        //URLのロードをオーバーライド
        myWebView.setWebViewClient(new WebViewClient() {

            // URL of the page whose load last started. The fallback for unknown schemes opens this
            // URL, not the link that was tapped.
            String startUrl;

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                startUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                //ページ読み込み後、ページ内に記述されたタイトルを取得しActivityのTextViewに設定
                view.loadUrl("javascript:window.JavaScriptInterface.showHTML(document.getElementsByTagName('h1')[0].innerHTML);");
                super.onPageFinished(view, url);
            }

            @Override //APIレベル24未満
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //マーケットアプリは、マーケットアプリのURLが開く
                if (url.startsWith("market:") || url.startsWith("tel:")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }

                //メールは、メールアプリを開く
                if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                //httpもしくはhttpsの接続の場合のみ（httpもしくはhttps以外のURLスキームは利用出来ない。例：market:、tel:、mailto:など）
                if (url.startsWith("http:") || url.startsWith("https:") ) {
                    // The base WebViewClient returns false here, so the WebView loads web links
                    // itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                //それ以外のURLスキームはビューを止めて外部アプリでURLを開く
                view.stopLoading();
                if (!"".equals(startUrl)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(startUrl));
                    startActivity(i);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override //APIレベル24以降
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Same routing as the older overload, with one added case for detail pages.
                String uri = request.getUrl().toString();

                //マーケットアプリ・電話・メールは、それぞれのアプリのURLが開く
                if (uri.startsWith("market:") || uri.startsWith("tel:")){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(i);
                    return true;
                } else if (uri.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                    startActivity(intent);
                    return true;
                }

                //httpもしくはhttpsの接続の場合のみ（httpもしくはhttps以外のURLスキームは利用出来ない。例：market:、tel:、mailto:など）
                if (uri.startsWith("http:") || uri.startsWith("https:")) {
                    //詳細ページの場合、URLを保持してウェブビューで読み込む
                    if (uri.indexOf("branch/detail.html") != -1) {
                        mUrlString = uri;
                        return false;
                    }
                    //内部ビューで開く場合（通常のリンク）
                    return super.shouldOverrideUrlLoading(view, request);
                }
                //それ以外のURLスキームはビューを止めて外部アプリでURLを開く
                view.stopLoading();
                if (!"".equals(startUrl)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(startUrl));
                    startActivity(i);
                }
                return true;
            }
        });

        // Lays pages out to the width in their viewport meta tag and zooms out so the whole width
        // fits on screen.
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);

        //ネットワークよりURL読み込み～表示
        myWebView.loadUrl(mUrlString);

        //ウェブビューの設定 JavaScriptを許可
        myWebView.getSettings().setJavaScriptEnabled(true);

        //ウェブビューの設定 Web Storageを許可
        myWebView.getSettings().setDomStorageEnabled(true);

        //ウェブビューの設定 ズームを許可
        myWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        myWebView.getSettings().setDisplayZoomControls(false);

        //ツールバーの表示・非表示
        llToolbar = (LinearLayout) v.findViewById(R.id.llToolBar);

        ImageButton btnBack = (ImageButton) v.findViewById(R.id.btnBack);
        ImageButton btnForward = (ImageButton) v.findViewById(R.id.btnForward);
        ImageButton btnAction = (ImageButton) v.findViewById(R.id.btnAction);
        ImageButton btnReload = (ImageButton) v.findViewById(R.id.btnReload);

        String domainUrl = getResources().getString(R.string.domainURL);
        // A URL that does not contain the domain string counts as an outside site. Only then are
        // the toolbar buttons and the scroll listener wired; otherwise the toolbar is hidden and
        // never shown.
        if (mUrlString.indexOf(domainUrl) == -1) {
            //開いたのが外部サイトの場合、ツールバーを表示しイベントを設定

            btnBack.setOnClickListener(this);
            btnForward.setOnClickListener(this);
            btnAction.setOnClickListener(this);
            btnReload.setOnClickListener(this);

            myWebView.setmOnTouchEventCallback(new CustomWebView.OnTouchEventCallback() {

                @Override
                public void onTouchStateChanged(MotionEvent event) {

                    //タッチ位置を取得
                    final float y = event.getY();

                    //タッチの移動方向を判定
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //前のMotionEventより上に動けば非表示、それ以外は表示
                            if (touchY > y) {
                                llToolbar.setVisibility(View.GONE);
                            } else {
                                llToolbar.setVisibility(View.VISIBLE);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            break;
                    }
                    touchY = y;
                }
            });
        } else {
            llToolbar.setVisibility(View.GONE);
        }

        return v;
    }


    /**
     * ボタンクリック時のコールバックメソッド
     * @param v クリックされたView
     */
    @Override
    public void onClick(View v) {
        // Back and forward do nothing when the history has no entry in that direction.
        switch (v.getId()) {
            case R.id.btnBack:
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                }
                break;
            case R.id.btnForward:
                if (myWebView.canGoForward()) {
                    myWebView.goForward();
                }
                break;
            case R.id.btnReload:
                myWebView.reload();
                break;
            case R.id.btnAction:
                // The current URL is copied to the static field before the dialog is shown; the
                // dialog reads it when its first item is chosen.
                nextUrl = myWebView.getUrl();
                dialogFragment.show(flagmentManager, "");
                break;
            default:
                break;
        }
    }

    //ウェブビューの処理を再開
    @Override
    public void onResume() {
        super.onResume();
        try {
            // Calls WebView's onResume through reflection. Any failure is printed, and the
            // fragment resumes anyway.
            WebView.class.getMethod("onResume").invoke(myWebView);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    //ウェブビューの処理を一時停止
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Pauses the WebView the same way, so its processing is halted while the fragment is
            // not in front.
            WebView.class.getMethod("onPause").invoke(myWebView);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ダイアログクラス（外部ブラウザ選択ダイアログ）
     */
    public static class WebDialogFragment extends DialogFragment {

        /**
         * Item 0 opens the page in another app; item 1 only closes the dialog.
         */
        private String[] menulist={"他のブラウザで開く","キャンセル"};

        /**
         * ダイアログの生成
         * @param savedInstanceState インスタンスの状態に依存しない情報を送りたい場合に使用
         * @return 生成したダイアログを返す
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("このページを他のブラウザアプリで開きますか？");
            builder.setItems(menulist, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the static nextUrl, so the page that was showing when the action button
                    // was pressed is the one opened.
                    if ( which == 0 ) {
                        //外部アプリで開く
                        Uri uri = Uri.parse(nextUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            });
            return builder.create();

        }
    }

    /**
     *JavaScriptからAndroidに値を渡すためのインターフェース
     *ウェブ表示コンテンツのタイトルをメニューに表示する
     */
    class JavaScriptInterface {
        @JavascriptInterface
        public void showHTML(final String html) {
            // The title is replaced only for detail pages, which reach mUrlString either through
            // the arguments or through the newer shouldOverrideUrlLoading.
            if (mUrlString.indexOf("branch/detail.html") != -1) {
                //タイトル取得後の処理
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Bridge calls arrive on a background thread, so this runs through the
                        // handler. getActivity is null once the fragment is detached, and the
                        // activity must be a MainActivity for the cast to hold.
                        if (getActivity()!=null) {
                            ((MainActivity) getActivity()).mTitleText.setText(html);
                        }
                    }
                });
            }
        }
    }

}
