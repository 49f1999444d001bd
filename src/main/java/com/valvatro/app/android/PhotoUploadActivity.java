/*
 * Queues photos the user picks and uploads them one at a time to an upload service. Each photo's
 * status is shown in a RecyclerView list and mirrored in a local database. startUpload picks the
 * first photo with status 0. checkPhoto compresses it into a single shared temp file and asks the
 * server about it, and uploadPhoto posts that temp file. Every network callback reports back
 * through handler, whose UPLOAD_GOON case clears isUpLoading and calls startUpload for the next
 * photo. Status 2 marks a photo being sent, 1 success and 3 failure.
 */
package com.valvatro.app.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.valvatro.app.android.adapter.UploadAdapter;
import com.valvatro.app.android.db.DBManager;
import com.valvatro.app.android.model.HttpResponse;
import com.valvatro.app.android.model.Photo;
import com.valvatro.app.android.utils.DividerItemDecoration;
import com.valvatro.app.android.utils.HttpResponseParseUtil;
import com.valvatro.app.android.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;
import okhttp3.Request;

public class PhotoUploadActivity extends BaseActivity {
    /**
     * Message codes understood by handler: NOTIFY_ITEM carries the list position to refresh in
     * arg1, and the other three choose between moving on and showing a stop-or-continue dialog.
     */
    private static final int NOTIFY_ITEM = 0x0003;
    private static final int UPLOAD_FAILED = 0x0001;
    private static final int UPLOAD_GOON = 0x0000;
    private static final int CHECK_FAILED = 0x0002;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * answer.
     */
    private static final int REQUEST_CODE_ACCESS_WRITE_EXTERNAL_STORAGE = 1202;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    @BindView(R.id.txt_back)
    TextView txtBack;
    @BindView(R.id.txt_title)
    TextView txtTitle;
    @BindView(R.id.txt_add)
    TextView txtAdd;

    /**
     * Photos in queue order, loaded from the database's running list at start and appended to by
     * initData; upLoadIndex and NOTIFY_ITEM's arg1 are positions in this list.
     */
    List<Photo> photoList;
    DBManager db;
    /**
     * Set in onBefore when the current POST begins; inProgress measures elapsed time from it to
     * compute speed.
     */
    private long uploadStartTime;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * True while one photo is being checked or sent, so startUpload ignores further calls and the
     * shared temp file is not overwritten mid-upload. Only uploadGoon or a failure dialog's Close
     * button clears it.
     */
    boolean isUpLoading;
    /**
     * Network errors from checks and uploads since the last successful upload; reaching
     * MAX_FAILE_NUM (5) makes handler show a dialog instead of moving on.
     */
    private int failedNum;
    private static final int MAX_FAILE_NUM = 5;
    /**
     * Position in photoList of the photo now being processed, shown one-based in the title.
     */
    int upLoadIndex;

    UploadAdapter uploadAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_upload);
        ButterKnife.bind(this);
        db = new DBManager(this);
        // Reloads what the database still lists as running, so photos left from an earlier session
        // are queued again without re-picking.
        photoList = db.getUploadRunning();
        uploadAdapter = new UploadAdapter(this, photoList);
        // upLoadIndex is still 0 here, so the title starts as 0/N.
        txtTitle.setText(upLoadIndex + "/" + photoList.size());
        initView();
        // Once storage access is available, this opens the picker when the list is empty and
        // otherwise starts uploading.
        checkPermission();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Dim-screen wake lock keeps the device awake while uploads run with this screen in front.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Upload Lock");
        // Without reference counting, the single release in onPause frees the lock however many
        // times onResume acquired it.
        wakeLock.setReferenceCounted(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }

    private void initView() {
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.setItemAnimator(new DefaultItemAnimator());
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerview.setAdapter(uploadAdapter);
    }

    /**
     * Shows the current photo one-based over the total: upLoadIndex 2 with 5 photos gives 3/5, and
     * an empty list gives 0/0.
     */
    public void updateTitle() {
        if (photoList.size() <= 0) {
            txtTitle.setText("0/" + photoList.size());
        } else {
            txtTitle.setText(upLoadIndex + 1 + "/" + photoList.size());
        }
    }

    /**
     * Adjusts upLoadIndex for a removed position so it keeps pointing at the same photo, using the
     * list's current size. Example: uploading index 3 of 5 and removing index 1 gives upLoadIndex
     * 2 and title 3/4.
     */
    public void updateTitle(int removeIndex) {
        if (removeIndex <= upLoadIndex) {
            upLoadIndex--;
        }
        if (photoList.size() <= 0) {
            txtTitle.setText("0/" + photoList.size());
        } else {
            txtTitle.setText(upLoadIndex + 1 + "/" + photoList.size());
        }
    }

    /**
     * Opens the picker with no practical selection limit, no camera, no GIFs and no preview; the
     * chosen paths come back in onActivityResult under PhotoPicker.REQUEST_CODE.
     */
    private void pickPhoto() {
        PhotoPicker.builder()
                .setPhotoCount(9999)
                .setShowCamera(false)
                .setShowGif(false)
                .setPreviewEnabled(false)
                .start(this, PhotoPicker.REQUEST_CODE);
    }

    /**
     * 照片选择初始化
     */
    private void initData(ArrayList<String> photos) {
        // Each path becomes a new Photo with no status set, added to the list and to the
        // database's running list that onCreate reads back; startUpload selects photos whose
        // status reads 0.
        for (String photoPath : photos) {
            Photo photo = new Photo();
            photo.setPhotoPath(photoPath);
            photoList.add(photo);
            db.insertUploadRunning(photo);
        }
        uploadAdapter.notifyDataSetChanged();
        // If an upload is already running this call returns at once, and the new photos are
        // reached by later UPLOAD_GOON steps.
        startUpload();
    }

    /**
     * 开始自动上传图片
     */
    private synchronized void startUpload() {
        // Only one photo is in flight at a time; a call made while isUpLoading is set does
        // nothing.
        if (!isUpLoading) {
            int index = 0;
            // Scans for the first status-0 photo: when one is found, index stays below the size;
            // otherwise it ends equal to the size, which is the all-done test below.
            for (Photo photo : photoList) {
                if (photo.getUploadStatus() == 0) {
                    isUpLoading = true;
                    upLoadIndex = index;
                    checkPhoto(photo);
                    break;
                }
                index++;
            }
            updateTitle();
            // No pending photo is left: the list is either empty or every photo has finished.
            if (index >= photoList.size()) {
                if (photoList.size() == 0) {
                    txtTitle.setText("0/" + photoList.size());
                    return;
                }
                // Counts photos that ended with status 3, separately from the failedNum field;
                // with 10 photos and 2 failures the dialog reports 8 succeeded and 2 failed.
                int failedNum = 0;
                for (Photo photo : photoList) {
                    if (photo.getUploadStatus() == 3) {
                        failedNum++;
                    }
                }
                // Hands the whole finished list to the database before the summary is shown.
                db.uploadSuccess(photoList);
                // Summary dialog: the first button only closes it, and the second closes it and
                // opens ShareActivity.
                showAlertDailog("提示", "您选择的" + photoList.size() + "张照片已经全部上传完成\n" + (photoList.size() - failedNum) + "张成功，" + failedNum + "张失败。", "关闭", "冲印照片", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        startActivity(new Intent(PhotoUploadActivity.this, ShareActivity.class));
                    }
                });
                txtTitle.setText(photoList.size() + "/" + photoList.size());
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // Runtime permission requests apply from Android 6.0 (API 23); older versions go straight
        // to picking or uploading.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 之前被拒绝过时只提示, 不再请求
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "上传照片需要授予SD卡权限！", Toast.LENGTH_LONG).show();
                } else if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Explains the need, then shows the system dialog, whose answer arrives in
                    // onRequestPermissionsResult.
                    Toast.makeText(this, "上传照片需要授予SD卡权限！", Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ACCESS_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_ACCESS_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                if (photoList == null || photoList.size() == 0) {
                    pickPhoto();
                } else {
                    startUpload();
                }
            }
        } else {
            // 6.0 才用动态权限
            if (photoList == null || photoList.size() == 0) {
                pickPhoto();
            } else {
                startUpload();
            }
        }
    }

    /**
     * 对权限请求结果进行判定
     *
     * @param requestCode  请求权限时的请求码
     * @param permissions  权限列表(会请求哪些权限)
     * @param grantResults 权限请求结果列表(权限的授予情况, 是否授予, 是否拒绝)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ACCESS_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults counts as a denial. A grant leads to the same
                // pick-or-upload choice as checkPermission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (photoList == null || photoList.size() == 0) {
                        pickPhoto();
                    } else {
                        startUpload();
                    }
                } else {
                    Toast.makeText(PhotoUploadActivity.this, "拒绝开放权限，无法上传照片！", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * 上传文件
     */
    private void uploadPhoto(final Photo photo) {
        // Marks the photo as sending, which also makes removeall refuse to clear the list until a
        // callback changes the status.
        photo.setUploadStatus(2);
        // Sends the shared temp file that checkPhoto just wrote, not the original path; this is
        // why only one photo may be processed at a time.
        final File file = new File(Common.RootDir + "/tempphoto/temp.jpg");
        // Same service as the check in checkPhoto but with handler=4, sending the file as
        // multipart field "file"; the user id and token come from WdxcApplication's login user.
        OkHttpUtils.post()
                .addFile("file", file.getName(), file)
                .url("https://upload.service.example/app?userid=" + WdxcApplication.getInstance().getLoginUser().getUserId() + "&token=" + WdxcApplication.getInstance().getLoginUser().getUserToken() + "&handler=4")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        uploadStartTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Network error or timeout fails the photo and refreshes its row. Once
                        // failedNum reaches 5 errors since the last successful upload, the dialog
                        // is raised instead of moving on.
                        Log.d("PHOTO_UPLOAD", "neterror or timeout");
                        photo.setUploadStatus(3);
                        Message msg = new Message();
                        msg.what = NOTIFY_ITEM;
                        msg.arg1 = upLoadIndex;
                        handler.sendMessage(msg);
                        handler.sendEmptyMessage(++failedNum >= MAX_FAILE_NUM ? UPLOAD_FAILED : UPLOAD_GOON);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("PHOTO_UPLOAD", response);
                        HttpResponse httpResponse = JSON.parseObject(response, HttpResponse.class);
                        // A response the parser accepts resets the error count, records status 1
                        // in both the list and the database, and deletes the temp file before
                        // moving on. A rejected response fails the photo and moves on without
                        // adding to the count.
                        if (HttpResponseParseUtil.parse(PhotoUploadActivity.this, httpResponse)) {
                            Toast.makeText(PhotoUploadActivity.this, getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                            failedNum = 0;
                            photo.setUploadStatus(1);
                            Message msg = new Message();
                            msg.what = NOTIFY_ITEM;
                            msg.arg1 = upLoadIndex;
                            handler.sendMessage(msg);
                            db.updateUploadStatus(1, photo.getPhotoPath());
                            Utils.DeleteFile(file);
                            handler.sendEmptyMessage(UPLOAD_GOON);
                        } else {
                            photo.setUploadStatus(3);
                            Message msg = new Message();
                            msg.what = NOTIFY_ITEM;
                            msg.arg1 = upLoadIndex;
                            handler.sendMessage(msg);
                            handler.sendEmptyMessage(UPLOAD_GOON);
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // Speed is kilobytes per second since onBefore, because checkPhoto stores
                        // photoSize in KB: 2048 KB at progress 0.5 after 4000 ms gives 1024 / 4 =
                        // 256.
                        photo.setUploadProgress(progress);
                        Long now = System.currentTimeMillis();
                        Long dis = (now - uploadStartTime);
                        float size_uploaded = photo.getPhotoSize() * progress;
                        photo.setUploadSpeed(size_uploaded / ((float) dis / 1000));
                        uploadAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Created while the activity is built on the main thread, so it uses the main looper and every
     * case runs on the UI thread, whichever callback posted the message.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UPLOAD_GOON:
                    uploadGoon();
                    break;
                case UPLOAD_FAILED:
                    // After too many upload errors, Close stops the queue by clearing isUpLoading
                    // without starting a next step, and Continue moves to the next pending photo.
                    // The failed photo keeps status 3 and is not retried, and failedNum is not
                    // reset, so the next error brings this dialog back.
                    showAlertDailog("提示", getResources().getString(R.string.upload_failed), "关闭", "继续上传", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                            isUpLoading = false;
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                            uploadGoon();
                        }
                    });
                    break;

                case CHECK_FAILED:
                    // Same stop-or-continue choice, raised by repeated check errors.
                    showAlertDailog("提示", getResources().getString(R.string.check_error), "关闭", "继续上传", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                            isUpLoading = false;
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                            uploadGoon();
                        }
                    });
                    break;
                case NOTIFY_ITEM:
                    // arg1 holds the value upLoadIndex had when the message was built.
                    uploadAdapter.notifyItemChanged(msg.arg1);
                    break;
            }
        }
    };

    /**
     * 检查图片是否存在&已经被上传
     */
    private void checkPhoto(final Photo photo) {
        // Three gates come before any network call: the original needs a positive size,
        // compressing it must succeed, and the compressed temp file needs a positive size. Each
        // failure marks the photo status 3 and moves straight on, without touching failedNum.
        long photoSize = getFileSize(photo.getPhotoPath());
        if (photoSize <= 0) {
            Toast.makeText(this, getString(R.string.upload_file_error), Toast.LENGTH_LONG).show();
            photo.setUploadStatus(3);
            uploadAdapter.notifyItemChanged(upLoadIndex);
            uploadGoon();
        } else {
            // The size is then re-read at the same temp path that uploadPhoto sends, rather than
            // relying on the success flag alone.
            boolean isSuccess = Utils.bitmaptolocal(Utils.getimage(photo.getPhotoPath()), "temp");
            if (!isSuccess) {
                Toast.makeText(this, "照片文件压缩失败！", Toast.LENGTH_LONG).show();
                photo.setUploadStatus(3);
                uploadAdapter.notifyItemChanged(upLoadIndex);
                uploadGoon();
            } else {
                photoSize = getFileSize(Common.RootDir + "/tempphoto/temp.jpg");
                if (photoSize <= 0) {
                    Toast.makeText(this, getString(R.string.upload_file_error), Toast.LENGTH_LONG).show();
                    photo.setUploadStatus(3);
                    uploadAdapter.notifyItemChanged(upLoadIndex);
                    uploadGoon();
                } else {
                    // Stored in kilobytes by integer division (300000 bytes gives 292) for the
                    // speed display, while the check request sends the full byte count.
                    photo.setPhotoSize(photoSize / 1024);
                    // Check request (handler=2) describes the photo only by user and compressed
                    // byte size.
                    OkHttpUtils.get()
                            .url("https://upload.service.example/app?")
                            .addParams("handler", "2")
                            .addParams("userid", WdxcApplication.getInstance().getLoginUser().getUserId())
                            .addParams("token", WdxcApplication.getInstance().getLoginUser().getUserToken())
                            .addParams("photosize", photoSize + "")
                            .build()
                            .execute(new StringCallback() {

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // Check errors add to the same count as upload errors, and the
                                    // fifth raises the CHECK_FAILED dialog.
                                    Toast.makeText(PhotoUploadActivity.this, getResources().getString(R.string.check_error), Toast.LENGTH_SHORT).show();
                                    photo.setUploadStatus(3);
                                    Message msg = new Message();
                                    msg.what = NOTIFY_ITEM;
                                    msg.arg1 = upLoadIndex;
                                    handler.sendMessage(msg);
                                    handler.sendEmptyMessage(++failedNum >= MAX_FAILE_NUM ? CHECK_FAILED : UPLOAD_GOON);
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    Log.d("PHOTO_CHECK", response);
                                    HttpResponse httpResponse = JSON.parseObject(response, HttpResponse.class);
                                    if (HttpResponseParseUtil.parse(PhotoUploadActivity.this, httpResponse)) {
                                        // Upload happens only when the response data equals this
                                        // literal. Any other accepted reply marks the photo done
                                        // without sending it.
                                        if ("照片不存在".equals(httpResponse.getData())) {
                                            uploadPhoto(photo);
                                        } else {
                                            Toast.makeText(PhotoUploadActivity.this, getResources().getString(R.string.check_uploaded), Toast.LENGTH_SHORT).show();
                                            photo.setUploadStatus(1);
                                            uploadAdapter.notifyItemChanged(upLoadIndex);
                                            db.updateUploadStatus(1, photo.getPhotoPath());
                                            handler.sendEmptyMessage(UPLOAD_GOON);
                                        }
                                    } else {
                                        // A rejected check fails the photo and moves on without
                                        // adding to the error count.
                                        photo.setUploadStatus(3);
                                        Message msg = new Message();
                                        msg.what = NOTIFY_ITEM;
                                        msg.arg1 = upLoadIndex;
                                        handler.sendMessage(msg);
                                        handler.sendEmptyMessage(UPLOAD_GOON);
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * The flag must be cleared first, or startUpload would return without picking the next photo.
     */
    private void uploadGoon() {
        isUpLoading = false;
        startUpload();
    }


    /**
     * Never throws: any error while measuring is logged and reported as 0, which callers treat the
     * same as a missing or empty file.
     */
    public long getFileSize(String filePath) {
        long blockSize = 0;
        final File file = new File(filePath);
        try {
            blockSize = getFileSize(file);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return blockSize;
    }

    /**
     * Size comes from FileInputStream.available(), and a missing file yields 0; the stream is
     * closed in finally even if available() throws.
     */
    private long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the queue untouched.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.REQUEST_CODE && data != null) {
            ArrayList<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            initData(photos);
        }
    }

    @OnClick({R.id.txt_back, R.id.txt_add})
    public void onClick(View view) {
        // Back clears the queue through removeall instead of closing the screen, and Add reopens
        // the picker so new picks join the end of the queue.
        switch (view.getId()) {
            case R.id.txt_back:
                removeall();
                break;
            case R.id.txt_add:
                pickPhoto();
                break;

        }
    }

    /**
     * Refuses while any photo has status 2, showing a dialog whose two buttons both just close it.
     * Otherwise it empties photoList, and updateTitle then shows 0/0.
     */
    private void removeall() {
        for (Photo photo : photoList) {
            if (photo.getUploadStatus() == 2) {
                showAlertDailog("提示", "照片正在上传不可清空", "关闭", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                    }
                });
                return;
            }
        }
        photoList.removeAll(photoList);
        uploadAdapter.notifyDataSetChanged();
        updateTitle();
    }
}
