package jp.belsafen.pushapp.okushima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import jp.belsafen.pushapp.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** The gallery: categories, the grid, the picture and its download. */
public class GalleryTest extends AppDriver {
    private MainActivity main;
    private final List<ContentValues> media = mediaStore();

    @Before
    public void openGallery() {
        register();
        main = start(MainActivity.class, new Intent());
        choose(main, "ギャラリー");
    }

    private void openPicture() {
        click(rows(main).get(0));
        assertEquals("店内", main.mTitleText.getText().toString());
        List<View> grid = rows(main);
        assertEquals(3, grid.size());
        assertEquals(Arrays.asList("個室"), texts(grid.get(1)));
        click(grid.get(1));
        assertEquals("個室", main.mTitleText.getText().toString());
        assertEquals(Arrays.asList("個室"), texts(main.findViewById(R.id.detail)));
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.thumb)).getDrawable());
    }

    @Test
    public void categoriesGridPictureAndDownloadWithPermission() {
        assertEquals(Arrays.asList("店内"), texts(rows(main).get(0)));
        openPicture();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.downloadBtn));
        assertSaved();
    }

    @Test
    public void downloadAsksPermissionAndTheAnswerSaves() {
        openPicture();
        click(main.findViewById(R.id.downloadBtn));
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertSaved();
    }

    @Test
    public void downloadThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        openPicture();
        new File(Environment.getExternalStorageDirectory(), "MyPhoto").createNewFile(); // a file where the folder goes
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.downloadBtn));
        assertTrue(media.isEmpty());
        assertNull(dialog());
    }

    private void assertSaved() {
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("完了しました"));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "MyPhoto").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        assertEquals(saved[0].getPath(), media.get(0).getAsString("_data"));
    }
}
