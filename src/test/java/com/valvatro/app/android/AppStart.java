package com.valvatro.app.android;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valvatro.app.android.model.Photo;
import com.valvatro.app.android.model.User;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.iwf.photopicker.PhotoPicker;
import okhttp3.tls.HandshakeCertificates;
import uploadservice.UploadServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run by the README's start command (not a test: plain `mvn test` skips it).
 * Starts the upload-service stand-in, lets Robolectric create the application and the manifest's
 * launcher activity, and, given -Dphotos=FOLDER, hands the folder's files back as the picker's
 * result and prints the screen once no photo waits or uploads. The tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Starts the upload-service stand-in and points the app's client at it: trusts its certificate,
     * reaches its port.
     */
    static UploadServer startServer() throws IOException {
        // Port 0 lets the system pick a free port; the interceptor below sends every request
        // there.
        UploadServer server = new UploadServer(0);
        HandshakeCertificates trust = new HandshakeCertificates.Builder()
                .addTrustedCertificate(server.certificate.certificate()).build();
        // Replaces the shared client, so this must run before the activity sends anything.
        OkHttpUtils.initClient(OkHttpUtils.getOkHttpClient().newBuilder()
                .sslSocketFactory(trust.sslSocketFactory(), trust.trustManager())
                .dns(host -> Collections.singletonList(InetAddress.getLoopbackAddress()))
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(chain.request().url().newBuilder().port(server.getPort()).build()).build()))
                .build());
        return server;
    }

    /** Stands in for the sign-in: the user that the requests and database rows carry. */
    static void login(String id, String token) {
        User user = new User();
        user.setUserId(id);
        user.setUserToken(token);
        // Later requests and database rows take this user, so call it again to switch users
        // mid-test.
        WdxcApplication.getInstance().setLoginUser(user);
    }

    /** Opens the activity that the manifest names as launcher, as the device's launcher does. */
    static PhotoUploadActivity launch(boolean grantStorage) throws Exception {
        if (grantStorage) {
            // Without the grant, the activity asks for storage permission instead of opening the
            // picker.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Finds the launcher from the manifest. With none, intent is null and the next line
        // throws.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast holds only while the launcher is PhotoUploadActivity. setup() runs create
        // through resume.
        return (PhotoUploadActivity) Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Answers the picker that the activity started with these paths. */
    static void pick(Activity activity, ArrayList<String> paths) {
        // Takes the oldest activity started for a result that has not been taken yet; it must be
        // the picker.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
    }

    /** Runs the main looper until no photo waits or uploads. */
    static void awaitUploads(PhotoUploadActivity activity) throws InterruptedException {
        // Uploads finish on the main looper, so each round runs its pending work. The cap is 3000
        // rounds of 10 ms, about 30 s, after which it returns even while busy.
        for (int i = 0; i < 3000 && isBusy(activity); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs what the final upload posted, such as the completion dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isBusy(PhotoUploadActivity activity) {
        for (Photo photo : activity.photoList) {
            // Status 0 (waiting) and 2 (uploading) still change; 1 and 3 are final.
            if (photo.getUploadStatus() == 0 || photo.getUploadStatus() == 2) {
                return true;
            }
        }
        return false;
    }

    static String statusOfRow(PhotoUploadActivity activity, int row) {
        // Row index equals photoList index, since the list keeps one child per photo.
        return ((TextView) activity.recyclerview.getChildAt(row).findViewById(R.id.txt_status)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        UploadServer server = startServer();
        // Without -Duser.id or -Duser.token, user "1" with token "token" signs in.
        login(System.getProperty("user.id", "1"), System.getProperty("user.token", "token"));
        PhotoUploadActivity activity = launch(true);
        String photos = System.getProperty("photos");
        if (photos != null) {
            ArrayList<String> paths = new ArrayList<>();
            File[] files = new File(photos).listFiles();
            // Sorting fixes the upload order. A folder that does not exist makes listFiles null,
            // and the loop throws.
            Arrays.sort(files);
            for (File file : files) {
                paths.add(file.getPath());
            }
            pick(activity, paths);
            awaitUploads(activity);
        } else {
            // Without photos, prints the screen the activity opened on start.
            System.out.println("started: " + shadowOf(activity).getNextStartedActivity());
        }
        System.out.println("txt_title: " + activity.txtTitle.getText());
        for (int row = 0; row < activity.recyclerview.getChildCount(); row++) {
            System.out.println(activity.photoList.get(row).getPhotoPath() + ": " + statusOfRow(activity, row));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
        }
        server.stop();
    }
}
