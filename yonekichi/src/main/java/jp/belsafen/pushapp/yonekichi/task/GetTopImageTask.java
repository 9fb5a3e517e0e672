package jp.belsafen.pushapp.yonekichi.task;

import android.widget.ImageView;

/**
 * トップ画像の取得（大きさは呼び出し側が決める）
 */
public class GetTopImageTask extends GetImageTask {

    public GetTopImageTask(ImageView iv) {
        super(iv);
    }
}
