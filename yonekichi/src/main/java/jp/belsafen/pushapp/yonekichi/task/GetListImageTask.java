package jp.belsafen.pushapp.yonekichi.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class GetListImageTask extends AsyncTask<String, String, Bitmap> {
    private ImageView imageView;

    public GetListImageTask(ImageView iv) {
        this.imageView = iv;
    }

    /**
     * URLから画像を取得し、bitmapに保存する
     */
    @Override
    protected Bitmap doInBackground(String... args) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream is = null;

        try {
            URL url = new URL(args[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }

        return bitmap;
    }

    /**
     * 読み込んだ画像をImageViewに設定.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        if (result == null) {
            return;
        }
        float radius = 67 * imageView.getResources().getDisplayMetrics().density;
        int height = result.getHeight();
        int width = result.getWidth();
        float scaleW = radius / width;
        float scaleH = radius / height;
        float scale = Math.max(scaleW, scaleH);
        int minLenge = Math.min(width, height);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        imageView.setImageBitmap(Bitmap.createBitmap(result,
                ((width - minLenge) / 2), ((height - minLenge) / 2),
                minLenge, minLenge, matrix, true));
    }
}
