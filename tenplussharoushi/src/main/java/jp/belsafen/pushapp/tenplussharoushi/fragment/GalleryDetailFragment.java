/*
 * Shows one gallery image full size with its title and lets the user save the image to shared
 * storage. The item travels as a JSON string in the arguments and is parsed back in onCreateView,
 * which loads the image into a zoomable PhotoView and wires the download button. A tap checks the
 * write-storage permission. If granted, it saves at once. Otherwise it asks with request code
 * 12345, sometimes after an explanation dialog, and onRequestPermissionsResult saves when that
 * code returns granted. saveImageView writes the shown bitmap as a JPEG, registers it with
 * MediaStore and confirms in a dialog.
 */
package jp.belsafen.pushapp.tenplussharoushi.fragment;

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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.belsafen.pushapp.tenplussharoushi.R;
import jp.belsafen.pushapp.tenplussharoushi.task.GetImageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryDetailFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback {

    private View mRootView;

    // コンストラクタ
    public GalleryDetailFragment() {
    }


    /**
     * A JSONObject cannot go into a Bundle directly, so it is stored as its string form and parsed
     * again in onCreateView.
     */
    public static GalleryDetailFragment newInstance(JSONObject item) {
        GalleryDetailFragment fragment = new GalleryDetailFragment();
        Bundle args = new Bundle();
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
            // A parse failure, or a missing image or title key, jumps to the catch before the
            // download listener is set.
            JSONObject item = new JSONObject(getArguments().getString("IMAGE_ITEM"));
            final PhotoView image = (PhotoView) mRootView.findViewById(R.id.thumb);
            new GetImageTask(image).execute(item.getString("image"));
            TextView detail = (TextView) mRootView.findViewById(R.id.detail);
            detail.setText(item.getString("title"));
            // An alpha of 125 out of 255 makes the white strip under the title about half
            // transparent, so the image shows through.
            detail.setBackgroundColor(Color.argb(125, 255, 255, 255));

            // Set download button click listener
            ImageButton btn = (ImageButton) mRootView.findViewById(R.id.downloadBtn);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    // ダウンロードボタンを押せないようにして多重処理を防ぐ
                    view.setEnabled(false);

                    // Each path that requests or uses the permission re-enables the button after
                    // 3000 ms through a Handler on the UI thread's looper.
                    if (ContextCompat.checkSelfPermission(mRootView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // ダイアログで許可を求める必要があるならダイアログを出す
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mRootView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show Dialog for permission
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mRootView.getContext());
                            dialog.setMessage("画像を保存するためにアクセスを許可してください");
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ユーザーに許可を求めるダイアログを出す
                                    String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                                    // The fragment's own requestPermissions sends the answer to
                                    // this fragment's onRequestPermissionsResult, where the code
                                    // 12345 must match.
                                    requestPermissions(permissions, 12345);
                                    // ダウンロードボタンを少し遅延させて再度押せるようにする
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setEnabled(true);
                                        }
                                    }, 3000);
                                }
                            });
                            dialog.setNegativeButton("NO", null);
                            dialog.show();
                        } else {
                            // 許可を求める前に許可ダイアログを出さないようにしている場合はそのままダイアログを出す
                            String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
                            // Here the system prompt appears straight away. If the user had chosen
                            // never to be asked, the request comes back denied without a prompt.
                            requestPermissions(permissions, 12345);
                            // ダウンロードボタンを少し遅延させて再度押せるようにする
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.setEnabled(true);
                                }
                            }, 3000);
                        }

                    } else {
                        // 許可されているなら普通に画像を保存
                        saveImageView(image);
                        // The save runs synchronously on the UI thread before the delayed
                        // re-enable is scheduled.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setEnabled(true);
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

    public void saveImageView(ImageView image) {
        // mkdir creates only the last level, so this relies on the external storage root already
        // existing.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "MyPhoto" + "/");
        try {
            if (!dir.exists()) {
                dir.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            // The exception is rethrown after logging, so the save stops and the exception reaches
            // the caller.
            throw e;
        }

        // フォーマット
        Date mDate = new Date();
        SimpleDateFormat fileName = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Names follow the pattern yyyyMMdd_HHmmss.jpg and are unique only to the second, so two
        // saves in the same second write to the same path.
        String dateTime = fileName.format(mDate) + ".jpg";

        // 保存する
        String attachName = dir.getAbsolutePath() + "/" + dateTime;
        try {
            FileOutputStream out = new FileOutputStream(attachName);
            // Assumes the view currently holds a BitmapDrawable, which requires the image to have
            // been loaded.
            BitmapDrawable bmpDrawable = (BitmapDrawable)image.getDrawable();
            Bitmap bmp = bmpDrawable.getBitmap();
            // Quality 100 is the highest JPEG setting that compress accepts.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // On any write failure, the method returns before the MediaStore registration and the
            // completion dialog.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        ContentValues values = new ContentValues();
        ContentResolver contentResolver = mRootView.getContext().getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
        values.put(MediaStore.Images.ImageColumns.TITLE, dateTime);
        // The raw _data column records the written file's absolute path, so the new media entry
        // refers to that file.
        values.put("_data", attachName);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        AlertDialog.Builder dialog = new AlertDialog.Builder(mRootView.getContext());
        dialog.setTitle("画像のダウンロード");
        dialog.setMessage("完了しました");
        dialog.setPositiveButton("OK", null);
        dialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // PermissionCodeは任意。requestPermissionsの所と同じにして起きましょう
            case 12345: {
                // An empty grantResults means the request was interrupted. Only the first result
                // is checked because only one permission was requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The image is looked up again by its id, because the PhotoView local from
                    // onCreateView is not reachable here.
                    saveImageView((ImageView)mRootView.findViewById(R.id.thumb));
                }
            }
        }
    }
}
