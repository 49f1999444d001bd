/*
 * Checks the app's data paths under Robolectric: the signed-in user surviving a new application
 * object, the reply check that turns a service error into a toast, and the upload queue moving
 * into history. Each test starts from a fresh database singleton with user 7 signed in.
 */
package com.valvatro.app.android;

import android.database.Cursor;

import com.valvatro.app.android.db.DBHelper;
import com.valvatro.app.android.db.DBManager;
import com.valvatro.app.android.model.HttpResponse;
import com.valvatro.app.android.model.Photo;
import com.valvatro.app.android.utils.HttpResponseParseUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    @Before
    public void setUp() {
        // Clearing the singleton makes DBHelper open a database for this test's application
        // instead of keeping the helper built for an earlier one.
        ReflectionHelpers.setStaticField(DBHelper.class, "instance", null);
        AppStart.login("7", "secret");
    }

    @Test
    public void loginUserIsReadBackAfterRestart() {
        // The new object is never given the user, so it must find the one that login stored
        // earlier.
        WdxcApplication restarted = new WdxcApplication();
        assertEquals("7", restarted.getLoginUser().getUserId());
        assertEquals("secret", restarted.getLoginUser().getUserToken());
    }

    @Test
    public void parseAcceptsOnlySuccessAndToastsTheError() {
        HttpResponse response = new HttpResponse();
        assertFalse(HttpResponseParseUtil.parse(RuntimeEnvironment.getApplication(), null));
        assertFalse(HttpResponseParseUtil.parse(RuntimeEnvironment.getApplication(), response));
        // Neither a null reply nor one without a status shows a toast; only the failed reply below
        // shows its errmsg.
        assertNull(ShadowToast.getTextOfLatestToast());
        response.status = "success";
        assertTrue(HttpResponseParseUtil.parse(RuntimeEnvironment.getApplication(), response));
        response.status = "fail";
        response.errmsg = "用户未登录";
        assertFalse(HttpResponseParseUtil.parse(RuntimeEnvironment.getApplication(), response));
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queueMovesToHistoryWhenDone() {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        Photo first = photo("/a.jpg");
        Photo second = photo("/b.jpg");
        // Three rows are queued with status 0. Then a.jpg is set to 1 and c.jpg is removed,
        // leaving a (1) and then b (0) in insertion order.
        db.uploadStart(Arrays.asList(first, second, photo("/c.jpg")));
        db.updateUploadStatus(1, "/a.jpg");
        db.deleteUploadRunning("/c.jpg");
        assertEquals(2, db.getUploadRunning().size());
        assertEquals(1, db.getUploadRunning().get(0).getUploadStatus());
        assertEquals(0, db.getUploadRunning().get(1).getUploadStatus());

        // Moving both remaining photos to history empties the queue and leaves two history rows
        // under user 7.
        db.uploadSuccess(Arrays.asList(first, second));
        assertTrue(db.getUploadRunning().isEmpty());
        Cursor history = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT user_id, photo_path FROM upload_history WHERE user_id = ?", new String[]{"7"});
        assertEquals(2, history.getCount());
        history.close();
    }

    private static Photo photo(String path) {
        Photo photo = new Photo();
        photo.setPhotoPath(path);
        return photo;
    }
}
