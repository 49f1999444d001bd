/*
 * Drives the upload screen under Robolectric as a user would, against a local upload service
 * started for each test, with user 1 signed in. It covers the storage permission request, pick
 * results, uploads run to their end, row states and removal, the pause after five failures, and
 * the share screen. AppStart's helpers launch the manifest's launcher activity, answer the picker
 * and run the main looper until no photo waits or uploads. The photos are real JPEGs written to
 * the app's files folder, so decoding and compression run on them.
 */
package com.valvatro.app.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvatro.app.android.db.DBHelper;
import com.valvatro.app.android.db.DBManager;
import com.valvatro.app.android.model.Photo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPickerActivity;
import uploadservice.UploadServer;

import static com.valvatro.app.android.AppStart.statusOfRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoUploadActivityTest {
    private UploadServer server;
    private DBManager db;

    @Before
    public void setUp() throws IOException {
        // A fresh database for each test; otherwise the helper singleton would keep an earlier
        // test's database.
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
        server = AppStart.startServer();
        AppStart.login("1", "token");
        db = new DBManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // lets ButterKnife's click debouncing enable clicks again for the next test
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    @Test
    public void startAsksForStorageThenPicks() throws Exception {
        // Launched without the permission, the screen starts empty (0/0), holds a wake lock and
        // asks for storage access with a toast.
        PhotoUploadActivity activity = AppStart.launch(false);
        assertEquals("0/0", activity.txtTitle.getText().toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals("上传照片需要授予SD卡权限！", ShadowToast.getTextOfLatestToast());
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // After a denial exactly one permission-request intent has been started, since the next
        // one is null; a grant then opens the picker.
        activity.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝开放权限，无法上传照片！", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PhotoPickerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPhotosUploadInTurnThenFinish() throws Exception {
        PhotoUploadActivity activity = AppStart.launch(true);
        // The photos have widths 64 and 96, so they differ; both upload, and the service ends with
        // two stored files.
        AppStart.pick(activity, paths(photo("a.jpg", 64), photo("b.jpg", 96)));
        AppStart.awaitUploads(activity);

        assertEquals("2/2", activity.txtTitle.getText().toString());
        assertEquals("完成", statusOfRow(activity, 0));
        assertEquals("完成", statusOfRow(activity, 1));
        assertEquals(2, server.dir.list().length);
        assertTrue(db.getUploadRunning().isEmpty());
        assertEquals(2, DBHelper.getInstance(activity).getReadableDatabase()
                .rawQuery("SELECT * FROM upload_history WHERE user_id = ?", new String[]{"1"}).getCount());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The summary dialog counts successes and failures, and its positive button opens the
        // share screen.
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith("2张成功，0张失败。"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ShareActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingKnownAndRefusedPhotosEachEndTheirWay() throws Exception {
        PhotoUploadActivity activity = AppStart.launch(true);
        String photo = photo("a.jpg", 64);
        // The missing path ends failed and the real photo uploads. copy.jpg is written from the
        // same blank 64-pixel image, so it ends done while the service still stores only one file.
        AppStart.pick(activity, paths("/no/such.jpg", photo));
        AppStart.awaitUploads(activity);
        activity.txtAdd.performClick();
        AppStart.pick(activity, paths(photo("copy.jpg", 64)));
        AppStart.awaitUploads(activity);
        assertEquals("失败", statusOfRow(activity, 0));
        assertEquals("完成", statusOfRow(activity, 1));
        assertEquals("完成", statusOfRow(activity, 2));
        assertEquals(1, server.dir.list().length);

        // With an empty token the service refuses: the row fails and the service's errmsg is
        // toasted.
        AppStart.login("1", "");
        activity.txtAdd.performClick();
        AppStart.pick(activity, paths(photo("b.jpg", 96)));
        AppStart.awaitUploads(activity);
        assertEquals("失败", statusOfRow(activity, 3));
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queueLeftInDatabaseUploadsOnOpen() throws Exception {
        // A row left in the queue table uploads as soon as the screen opens, without a pick, and
        // the picker is not opened.
        db.uploadStart(Arrays.asList(queued(photo("a.jpg", 64))));
        PhotoUploadActivity activity = AppStart.launch(true);
        AppStart.awaitUploads(activity);
        assertEquals("完成", statusOfRow(activity, 0));
        assertEquals(1, server.dir.list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rowsShowStateAndAreRemovedUnlessUploading() throws Exception {
        db.uploadStart(Arrays.asList(queued("/a.jpg"), queued("/b.jpg")));
        // Launched without the storage permission; the statuses below are set by hand on the
        // activity's own list.
        PhotoUploadActivity activity = AppStart.launch(false);
        Photo uploading = activity.photoList.get(0);
        uploading.setUploadStatus(2);
        uploading.setPhotoSize(100);
        uploading.setUploadProgress(0.5f);
        // At size 100 and progress 0.5 the bar's secondary progress reads 50, and a speed of
        // 12.345 shows as 12.35kb/s. An uploading row hides its remove button.
        uploading.setUploadSpeed(12.345f);
        activity.uploadAdapter.notifyDataSetChanged();
        View row = activity.recyclerview.getChildAt(0);
        assertEquals("正在上传", statusOfRow(activity, 0));
        assertEquals(50, ((ProgressBar) row.findViewById(R.id.pb_photo_upload)).getSecondaryProgress());
        assertEquals("12.35kb/s", ((TextView) row.findViewById(R.id.txt_kb)).getText().toString());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img_remove).getVisibility());
        assertEquals("等待", statusOfRow(activity, 1));

        // Back refuses to clear while a photo uploads. Clicking the uploading row's hidden remove
        // button changes nothing, so only the waiting b.jpg leaves the screen and the queue table.
        activity.txtBack.performClick();
        assertEquals("照片正在上传不可清空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row.findViewById(R.id.img_remove).performClick();
        activity.recyclerview.getChildAt(1).findViewById(R.id.img_remove).performClick();
        assertEquals(1, activity.recyclerview.getChildCount());
        assertEquals("/a.jpg", db.getUploadRunning().get(0).getPhotoPath());
        assertEquals(1, db.getUploadRunning().size());
        assertEquals("1/1", activity.txtTitle.getText().toString());

        // Once the photo is marked failed, the looper runs so that the debounced back text takes
        // clicks again; back then clears the list and the title returns to 0/0.
        uploading.setUploadStatus(3);
        shadowOf(Looper.getMainLooper()).idle();
        activity.txtBack.performClick();
        assertEquals(0, activity.recyclerview.getChildCount());
        assertEquals("0/0", activity.txtTitle.getText().toString());
    }

    @Test
    public void fiveNetworkFailuresInARowPauseUntilGoOn() throws Exception {
        // With the service stopped, every upload fails on the network. After five failures in a
        // row the check-error dialog pauses the queue, and its positive button goes on, ending
        // with all five failed.
        server.stop();
        String photo = photo("a.jpg", 64);
        PhotoUploadActivity activity = AppStart.launch(true);
        AppStart.pick(activity, paths(photo, photo, photo, photo, photo));
        AppStart.awaitUploads(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.check_error), shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("0张成功，5张失败。"));
    }

    @Test
    public void shareScreenClosesOnBack() {
        // The share screen is built on its own; its title comes from its layout, and back finishes
        // it.
        Activity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals("冲印照片", ((TextView) share.findViewById(R.id.txt_title)).getText().toString());
        share.findViewById(R.id.txt_back).performClick();
        assertTrue(share.isFinishing());
    }

    /** A real JPEG, as a camera leaves it. */
    private static String photo(String name, int width) throws IOException {
        // Writes a blank RGB JPEG 48 pixels high, so the width alone sets the picture, and equal
        // widths give the same picture.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    private static ArrayList<String> paths(String... paths) {
        return new ArrayList<>(Arrays.asList(paths));
    }

    /**
     * A queue row needs only a path; size and status stay 0, which is the waiting state.
     */
    private static Photo queued(String path) {
        Photo photo = new Photo();
        photo.setPhotoPath(path);
        return photo;
    }
}
