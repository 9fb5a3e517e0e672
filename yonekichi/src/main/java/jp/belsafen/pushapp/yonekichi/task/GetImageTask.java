package jp.belsafen.pushapp.yonekichi.task;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * URLの画像をそのままImageViewに設定する
 */
public class GetImageTask extends GetListImageTask {
    private ImageView imageView;

    public GetImageTask(ImageView iv) {
        super(iv);
        this.imageView = iv;
    }

    /**
     * 読み込んだ画像をImageViewに設定.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            imageView.setImageBitmap(result);
        }
    }
}
