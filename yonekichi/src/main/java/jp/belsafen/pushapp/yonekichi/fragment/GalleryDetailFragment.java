/*
 * Shows one gallery image with its title and saves it to external storage on request. newInstance
 * stores the item's JSON text as an argument; onCreateView parses it, loads "image" into a
 * zoomable PhotoView via GetImageTask and shows "title" on a half-transparent strip. The download
 * button checks WRITE_EXTERNAL_STORAGE: if it is granted, saveImageView runs at once; otherwise
 * the permission is requested with code 12345, and onRequestPermissionsResult saves once it is
 * granted. saveImageView writes the view's current bitmap as a JPEG under MyPhoto and registers it
 * with MediaStore.
 */
package jp.belsafen.pushapp.yonekichi.fragment;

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

import jp.belsafen.pushapp.yonekichi.R;
import jp.belsafen.pushapp.yonekichi.task.GetImageTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a single gallery image with its title and a button to save the image
 * to external storage.
 * Use the {@link GalleryDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GalleryDetailFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Set in onCreateView; the click handler, saveImageView and the permission callback use it for
     * context and view lookup.
     */
    private View mRootView;

    public GalleryDetailFragment() {
    }

    public static GalleryDetailFragment newInstance(JSONObject image_item) {
        GalleryDetailFragment fragment = new GalleryDetailFragment();
        Bundle args = new Bundle();
        // JSONObject cannot go into a Bundle directly, so its text is stored and onCreateView
        // parses it back.
        args.putString("IMAGE_ITEM", image_item.toString());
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
        // Any JSONException skips the rest of the setup, so a missing key can leave the title
        // empty and the button without a listener.
        try {
            JSONObject image_object = new JSONObject(getArguments().getString("IMAGE_ITEM"));
            final PhotoView image_view = (PhotoView)mRootView.findViewById(R.id.thumb);
            GetImageTask task = new GetImageTask(image_view);
            task.execute(image_object.getString("image"));
            TextView detailView = (TextView)mRootView.findViewById(R.id.detail);
            detailView.setText(image_object.getString("title"));
            // Alpha 125 of 255 gives a roughly half-transparent white behind the title.
            detailView.setBackgroundColor(Color.argb(125, 255, 255, 255));
            ImageButton target_btn = (ImageButton)mRootView.findViewById(R.id.downloadBtn);
            target_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Disabling at once makes taps ignored until a delayed runnable re-enables the
                    // button 3000 ms later.
                    view.setEnabled(false);
                    if(ContextCompat.checkSelfPermission(mRootView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // 許可を求めるダイアログを表示する
                        if(ActivityCompat.shouldShowRequestPermissionRationale((Activity) mRootView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mRootView.getContext());
                            builder.setMessage("画像を保存するためにアクセスを許可してください");
                            builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //表示されるダイアログの「OK」ボタンが押されたときに呼び出される
                                    String[] requestPermissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                    // Code 12345 is the value onRequestPermissionsResult checks
                                    // before saving.
                                    requestPermissions(
                                            requestPermissionArray,
                                            12345);
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            view.setEnabled(true);
                                        }
                                    }, 3000);
                                }
                            });
                            builder.setNegativeButton("NO", null);
                            builder.show();
                        } else {
                            String[] requestPermissionArray = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            requestPermissions(
                                    requestPermissionArray,
                                    12345);
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    view.setEnabled(true);
                                }
                            }, 3000);
                        }
                    } else {
                        // Permission already held: the save runs synchronously on the UI thread
                        // before the re-enable is scheduled.
                        saveImageView(image_view);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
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

    public void saveImageView(ImageView iv) {
        // The folder is MyPhoto at the external storage root; mkdir creates only that last level.
        File sampleDir = new File(Environment.getExternalStorageDirectory().getPath() + "/MyPhoto/");
        try {
            if (!sampleDir.exists()) {
                sampleDir.mkdir();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            // The SecurityException is logged and rethrown, so it leaves the click handler or
            // permission callback.
            throw e;
        }
        Date mDate = new Date();
        SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Names have one-second resolution, so two saves in the same second target the same path
        // and the second write replaces the first file.
        String fileName = fileNameDate.format(mDate) + ".jpg";
        String strFolderName = sampleDir.getAbsolutePath() + "/" + fileName;

        try {
            FileOutputStream fos = new FileOutputStream(strFolderName);
            // The cast expects the view's current drawable to be a BitmapDrawable; quality 100 is
            // the highest JPEG quality.
            BitmapDrawable bmpDrawable = (BitmapDrawable) iv.getDrawable();
            bmpDrawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure the method returns before registering the file or showing the
            // completion dialog.
            return;
        }

        //ギャラリーに登録
        ContentValues values = new ContentValues();
        ContentResolver contentResolver = mRootView.getContext().getContentResolver();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
        // DATA carries the absolute path, so the media entry points at the file just written.
        values.put(MediaStore.Images.ImageColumns.DATA, strFolderName);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        new AlertDialog.Builder(mRootView.getContext())
                .setTitle("画像のダウンロード")
                .setMessage("完了しました")
                .setPositiveButton("OK", null)
                .show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the download button's code is handled; an empty grantResults array counts as not
        // granted, so nothing is saved.
        if(requestCode == 12345) {
            // ユーザーから許可を得た
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // パーミッションの許可を取った時の処理・・・
                //画像を保存する
                saveImageView((ImageView)mRootView.findViewById(R.id.thumb));
            }
        }
    }


}
