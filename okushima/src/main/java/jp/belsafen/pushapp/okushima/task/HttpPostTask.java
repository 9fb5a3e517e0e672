/*
 * Sends an HTTP request on a background thread, taking the URL, method and body from the first
 * three parameters. It collects the body of a 200 response as one string. On the UI thread it
 * parses that string as JSON and passes the result and the API code to the fragment or activity
 * that created the task. Any other status, any exception, or a body that is not a JSON object
 * delivers null to result_job.
 */
package jp.belsafen.pushapp.okushima.task;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.belsafen.pushapp.okushima.BaseActivity;
import jp.belsafen.pushapp.okushima.fragment.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostTask extends AsyncTask<String, String, String> {
    private BaseActivity _mainActivity;
    private BaseFragment _mainFragment;

    /**
     * The caller's code is handed back unchanged to result_job, so one callback can tell which
     * request finished.
     */
    private int _apiCode;

    public HttpPostTask(BaseActivity mainActivity, int apiCode) {
        // 呼び出し元アクティビティ
        _mainActivity = mainActivity;
        _apiCode = apiCode;
    }

    public HttpPostTask(BaseFragment mainFragment, int apiCode) {
        // 呼び出し元フラグメント
        _mainFragment = mainFragment;
        _apiCode = apiCode;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        String ResponseData = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Both timeouts are in milliseconds: 10 s for reads and 20 s for connecting.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(20000);
            connection.setRequestMethod(params[1]);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.connect();

            // The body is written as UTF-8 only when params[2] is non-empty. Fewer than three
            // params throws an exception that the outer catch swallows, so the result is null.
            if (!TextUtils.isEmpty(params[2])) {
                OutputStream out = null;
                try{
                    out = connection.getOutputStream();
                    out.write(params[2].getBytes("UTF-8"));
                    out.flush();
                }
                catch(IOException e) {
                    e.printStackTrace();
                    // Rethrowing makes the outer catch abandon the request, so ResponseData stays
                    // null.
                    throw e;
                }
                finally {
                    if(out != null) {
                        out.close();
                    }
                }
            }

            int HttpStatusCode = connection.getResponseCode();

            if (HttpStatusCode == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader buf = new BufferedReader(new InputStreamReader(is));
                // Starting from "" means a 200 with no body gives "", which then fails JSON
                // parsing. readLine drops line breaks, so the lines of a multi-line body are
                // joined with no separator.
                ResponseData = "";
                String line;
                while ((line = buf.readLine()) != null) {
                    ResponseData += line;
                }
                is.close();
            }
            Log.d("execute",  "URL:" + params[0]);
            Log.d("execute",  "HttpStatusCode:" + HttpStatusCode);
            Log.d("execute",  "ResponseData:"  + ResponseData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
        return ResponseData;
    }

    @Override
    protected void onProgressUpdate(String... values) {}

    @Override
    protected void onPostExecute(String ResponseData) {
        Log.d("execute","ResponseData:"  + ResponseData);
        JSONObject jObj = null;
        // A failed request yields no response body
        if (ResponseData != null) {
            try {
                jObj = new JSONObject(ResponseData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The fragment is checked first, so it receives the result even if an activity was also
        // set.
        if (_mainFragment != null) {
            _mainFragment.result_job(jObj, _apiCode);
        } else if (_mainActivity != null) {
            _mainActivity.result_job(jObj, _apiCode);
        }
    }

    /**
     * Both callers stay null here, so onPostExecute only logs the response.
     */
    public HttpPostTask() {

    }
}
