/*
 * Shows one gallery image in a zoomable PhotoView with its title, and lets the user save the shown
 * picture as a JPEG on external storage. newInstance stores the item JSON as a string, and
 * onCreateView parses it back, starts GetImageTask for "image" and sets the title. The download
 * button disables itself and checks the storage write permission: if granted it saves at once,
 * otherwise it requests the permission with code 12345, and onRequestPermissionsResult saves on a
 * grant. saveImageView writes the bitmap now in the view, registers the file with MediaStore and
 * shows a completion dialog.
 */
package jp.belsafen.pushapp.okushima.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.belsafen.pushapp.okushima.R;
import jp.belsafen.pushapp.okushima.task.GetImageTask;

import org.json.JSONException;
import org.json.JSONObject;

/*************************
 * ギャラリーの詳細
 ************************/
public class GalleryDetailFragment extends BaseFragment
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Kept so the permission callback, which has no other reference to the image view, can find it
     * again.
     */
    private View mRootView;



    public static GalleryDetailFragment newInstance(JSONObject item) {
        GalleryDetailFragment fragment = new GalleryDetailFragment();
        Bundle args = new Bundle();
        // A Bundle cannot hold a JSONObject, so the item travels as its JSON text and is parsed
        // back in onCreateView.
        args.putString("IMAGE_ITEM", item.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_gallery_detail, container, false);

        try {
            // A bad or incomplete item throws JSONException, which skips all setup below, so the
            // button gets no listener.
            JSONObject data = new JSONObject(getArguments().getString("IMAGE_ITEM"));

            // Declared final because the button's click listener captures it for saving.
            final PhotoView imageView = mRootView.findViewById(R.id.thumb);
            GetImageTask getImageTask = new GetImageTask(imageView);
            getImageTask.execute(data.getString("image"));

            TextView textView = mRootView.findViewById(R.id.detail);
            textView.setText(data.getString("title"));
            // Alpha 125 of 255 is roughly 49%, a half-transparent white strip behind the title.
            textView.setBackgroundColor(Color.argb(125, 255, 255, 255));

            final ImageButton imageButton = mRootView.findViewById(R.id.downloadBtn);
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // ボタンは押せない状態にする
                    v.setEnabled(false);


                    // 外部ストレージ書き込みのPermissionを取得する
                    if( ContextCompat.checkSelfPermission(mRootView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ){
                        // 以前に許可を求めて「今後は許可しない」と選択されていないか確認
                        if( ActivityCompat.shouldShowRequestPermissionRationale((Activity) mRootView.getContext(),Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
                            // ユーザーに説明.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mRootView.getContext());
                            alertDialog.setMessage("画像を保存するためにアクセスを許可してください");
                            alertDialog.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ユーザーが肯定してくれたらPermissionをリクエストする.
                                            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                            // Uses the fragment's requestPermissions, so the
                                            // answer arrives in this fragment's
                                            // onRequestPermissionsResult with the same code 12345.
                                            requestPermissions(permissions, 12345);
                                            // ボタンは3秒後に再び押せるようにする
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    v.setEnabled(true);
                                                }
                                            }, 3000);
                                        }
                                    });
                            // A null listener only dismisses the dialog; no request is made.
                            alertDialog.setNegativeButton(
                                    "NO",
                                    null);
                            alertDialog.show();
                        }else{
                            // パーミッションの許可を求めていない状態なのでユーザーに許可を求める.
                            String[] permissions ={Manifest.permission.WRITE_EXTERNAL_STORAGE} ;
                            // First request, or the user chose not to be asked again; in the
                            // latter case the system answers without a prompt.
                            requestPermissions(permissions, 12345);
                            // ボタンは3秒後に再び押せるようにする
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.setEnabled(true);
                                }
                            }, 3000);
                        }
                    }else{
                        // Permission already held, so the image is written straight away on the
                        // main thread.
                        saveImageView(imageView);
                        // ボタンは3秒後に再び押せるようにする
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 3000);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRootView;
    }


    public void saveImageView(ImageView imageView){
        // ファイル出力準備
        String path = Environment.getExternalStorageDirectory().getPath() + "/MyPhoto/";
        File file = new File(path);
        try{
            if(!file.exists()){
                // ディレクトリ作成
                file.mkdir();
            }
        }catch(SecurityException e){
            e.printStackTrace();
            // Rethrown after logging, so the caller's tap handler sees the failure and nothing is
            // written.
            throw e;
        }

        // 保存ファイル名作成
        Date date = new Date();
        // The name has one-second resolution, year through second joined by an underscore, with
        // ".jpg" appended below.
        SimpleDateFormat fileName = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // fileNameの最後に.jpgをつける
        String saveImgPath = file.getAbsolutePath() + "/" + fileName.format(date) + ".jpg";
        try{
            // OutputStreamに保存
            FileOutputStream out = new FileOutputStream(saveImgPath);
            ((BitmapDrawable)imageView.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        }catch(IOException e){
            e.printStackTrace();
            // Returning here skips MediaStore registration and the completion dialog, so a failed
            // write shows no message.
            return;
        }

        // メディアストアに登録
        ContentValues values = new ContentValues();
        ContentResolver resolver = mRootView.getContext().getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Formats the same Date object again, so the title matches the file name written above.
        values.put(MediaStore.Images.Media.TITLE, fileName.format(date) + ".jpg");
        // The "_data" column points MediaStore at the file already written instead of having it
        // copy data.
        values.put("_data", saveImgPath);
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        new AlertDialog.Builder(mRootView.getContext())
                .setTitle("画像のダウンロード")
                .setMessage("完了しました")
                .setPositiveButton("OK", null)
                .show();
    }


    /**
     * リクエストで閉じたときのリスナー
     * @param requestCode ストレージアクセスの場合「12345」が返る
     * @param permissions 権限
     * @param grantResults 許可(Accept)かどうか
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only answers to the storage request made above are handled.
        if (requestCode == 12345) {
            // The results array can be empty when the request is interrupted, hence the length
            // check before reading index 0.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Looks the image view up again from mRootView because this callback has no
                // reference to the one captured in onCreateView.
                saveImageView((ImageView)mRootView.findViewById(R.id.thumb));
            }
        }
    }
}
