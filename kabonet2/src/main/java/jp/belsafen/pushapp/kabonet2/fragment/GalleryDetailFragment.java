/*
 * Shows one gallery image at full size in a zoomable PhotoView, with its title, and lets the user
 * save the image to shared storage. newInstance stores the item as JSON text, and onCreateView
 * parses it back, hands the "image" value to a GetImageTask bound to the view and wires the
 * download button. A click saves at once if WRITE_EXTERNAL_STORAGE is already granted. Otherwise
 * it requests the permission, sometimes after an explanation dialog, and
 * onRequestPermissionsResult saves the image once the permission is granted. saveImageView writes
 * the view's current bitmap as a JPEG named by timestamp, registers it with MediaStore and shows a
 * confirmation dialog.
 */
package jp.belsafen.pushapp.kabonet2.fragment;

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

import jp.belsafen.pushapp.kabonet2.R;
import jp.belsafen.pushapp.kabonet2.task.GetImageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryDetailFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback{


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public GalleryDetailFragment() {
    }

    /**
     * A Bundle cannot hold a JSONObject, so the item is stored as text. onCreateView parses it
     * back and expects "image" and "title" keys.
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

    private View mRootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_gallery_detail, container, false);
        try {
            // Unparsable text or a missing key jumps to the catch below, and the download button
            // is then left without a click handler.
            JSONObject item = new JSONObject(getArguments().getString("IMAGE_ITEM"));
            final PhotoView thumbView = (PhotoView) mRootView.findViewById(R.id.thumb);
            GetImageTask getImageTask = new GetImageTask(thumbView);
            getImageTask.execute(item.getString("image"));
            TextView detailTextView = (TextView) mRootView.findViewById(R.id.detail);
            detailTextView.setText(item.getString("title"));
            // Alpha 125 out of 255 gives a roughly half-transparent white band behind the title
            // over the image.
            detailTextView.setBackgroundColor(Color.argb(125, 255, 255, 255));
            ImageButton downloadButton = (ImageButton) mRootView.findViewById(R.id.downloadBtn);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View buttonView) {
                    // The button is disabled to block repeated taps while a save or permission
                    // request is pending. Each path below re-enables it after 3000 ms, but in the
                    // explanation dialog only the OK button does this.
                    buttonView.setEnabled(false);
                    if (ContextCompat.checkSelfPermission(mRootView.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mRootView.getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            // Android asks for an explanation when the user has denied the
                            // permission before without choosing never to be asked again. The
                            // message asks the user to allow access so the image can be saved.
                            AlertDialog.Builder ad = new AlertDialog.Builder(mRootView.getContext());
                            ad.setMessage("画像を保存するためにアクセスを許可してください");
                            ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Because this is the fragment's own requestPermissions, the
                                    // answer goes to onRequestPermissionsResult below, which
                                    // matches this request code.
                                    requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345);
                                    // A Handler built with no looper binds to the calling thread,
                                    // here the UI thread, so the delayed re-enable runs where view
                                    // changes are allowed.
                                    Handler handler = new Handler() ;
                                    handler.postDelayed( new Runnable() {
                                        public void run() {
                                            buttonView.setEnabled(true);
                                        }
                                    }, 3000 );
                                }
                            });
                            ad.setNegativeButton("NO", null);
                            ad.show();
                        } else {
                            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12345);
                            Handler handler = new Handler() ;
                            handler.postDelayed( new Runnable() {
                                public void run() {
                                    buttonView.setEnabled(true);
                                }
                            }, 3000 );
                        }

                    } else {
                        // The save runs synchronously on the UI thread and finishes before the
                        // re-enable is scheduled.
                        saveImageView(thumbView);
                        Handler handler = new Handler() ;
                        handler.postDelayed( new Runnable() {
                            public void run() {
                                buttonView.setEnabled(true);
                            }
                        }, 3000 );

                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mRootView;
    }


    public void saveImageView(ImageView imgView){
        // The MyPhoto folder sits at the root of external storage. mkdir creates only this last
        // folder, and a SecurityException is logged and then rethrown to the click handler.
        File file =  new File(Environment.getExternalStorageDirectory().getPath() + "/MyPhoto/");
        try{
            if(!file.exists()){
                file.mkdir();
            }
        }catch(SecurityException e){
            e.printStackTrace();
            throw e;
        }

        //ファイル名を作成
        Date date = new Date();
        // The pattern gives a 15-character local timestamp followed by .jpg. Two saves in the same
        // second get the same name, and the later write replaces the earlier file.
        SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String fileName = fileNameDate.format(date) + ".jpg";

        //保存先フォルダ名を作成
        String saveDir = file.getAbsolutePath();
        //保存
        try{
            // saveDir now holds the full file path, and the same path is stored below as the
            // MediaStore _data value.
            saveDir = saveDir + "/" + fileName;
            FileOutputStream out = new FileOutputStream(saveDir);
            // The bitmap saved is whatever the view currently shows. JPEG quality 100 is the top
            // of the 0 to 100 scale.
            BitmapDrawable bd = (BitmapDrawable) imgView.getDrawable();
            Bitmap bmp =  bd.getBitmap();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        }catch(FileNotFoundException e){
            // If opening or writing the file fails, the method returns here, so no MediaStore row
            // is added and no completion dialog appears.
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //画像をアンドロイドのライブラリに登録
        ContentValues values = new ContentValues();
        // Inserting a row with the file path under _data registers the file, so apps that read
        // MediaStore images can find it.
        ContentResolver contentResolver =  mRootView.getContext().getContentResolver();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put("title", fileName);
        values.put("_data", saveDir);
        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The Japanese title and message say "Image download" and "Completed".
        new AlertDialog.Builder(mRootView.getContext()).setTitle("画像のダウンロード").setMessage("完了しました").setPositiveButton("OK",null).show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code used by the download button is handled; any other code falls
        // through with no effect.
        switch (requestCode) {
            case 12345: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A cancelled request returns empty arrays, and the length check prevents
                    // reading index 0 in that case. On a grant, the image is taken again from the
                    // thumb view, because the click handler's reference to it is not kept.
                    saveImageView((ImageView)mRootView.findViewById(R.id.thumb));
                }
                return;
            }
        }
    }
}
