/*
 * Keeps two SQLite tables through a shared DBHelper: upload_running holds the current batch with
 * each photo's status, and upload_history records finished uploads. uploadStart inserts a batch in
 * one transaction, and updateUploadStatus changes a row's status for the logged-in user.
 * uploadSuccess writes the history rows and clears upload_running in one transaction, so an
 * exception rolls both back. getUploadRunning reads the queue back as Photo objects. The insert
 * and update methods read the user id from WdxcApplication's login user, so a user must be logged
 * in.
 */
package com.valvatro.app.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvatro.app.android.WdxcApplication;
import com.valvatro.app.android.model.Photo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBManager {
    private DBHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = DBHelper.getInstance(context);
        // The writable database is opened once here and reused by every method.
        db = helper.getWritableDatabase();
    }

    /**
     * 上传成功回调
     */
    public void uploadSuccess(List<Photo> photos) {
        db.beginTransaction();  //开始事务

        try {
            for (Photo photo : photos) {
                insertUploadHistory(photo);
            }
            // Clears the whole running table, for all users, inside the same transaction.
            uploadEnd();
            db.setTransactionSuccessful();  //设置事务标志为成功，事务结束时会提交所有更改，否则回滚所有更改
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 上传历史表insert
     */
    public void insertUploadHistory(Photo photo) {
        // The null first value lets SQLite assign the key. The values must follow the table's
        // column order, and the last one is the current time in milliseconds.
        db.execSQL("INSERT INTO upload_history VALUES(null, ?,?, ?, ?)",
                new Object[]{WdxcApplication.getInstance().getLoginUser().getUserId(), photo.getPhotoPath(),
                        photo.getPhotoSize(), new Date().getTime()});
    }


    /**
     * 上传开始时
     */
    public void uploadStart(List<Photo> photos) {

        db.beginTransaction();  //开始事务

        try {
            for (Photo photo : photos) {
                insertUploadRunning(photo);
            }
            db.setTransactionSuccessful();  //设置事务标志为成功，事务结束时会提交所有更改，否则回滚所有更改
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 上传结束时
     */
    public void uploadEnd() {
        db.execSQL("delete from upload_running");
    }

    /**
     * 查询上传等待列表
     * @return 正在上传的列表.
     */
    public List<Photo> getUploadRunning() {

        List<Photo> photos = new ArrayList<>();
        // Reads rows of every user. Only the path, size and status are set, so speed and progress
        // keep the Photo defaults.
        Cursor cursor = db.rawQuery("SELECT * FROM upload_running", null);
        while (cursor.moveToNext()) {
            Photo photo = new Photo();
            photo.setPhotoPath(cursor.getString(cursor.getColumnIndex("photo_path")));
            photo.setPhotoSize(cursor.getLong(cursor.getColumnIndex("photo_size")));
            photo.setUploadStatus(cursor.getInt(cursor.getColumnIndex("upload_status")));
            photos.add(photo);
        }
        cursor.close();

        return photos;
    }

    /**
     * 等待上传表中insert
     */
    public void insertUploadRunning(Photo photo) {
        db.execSQL("INSERT INTO upload_running VALUES(null, ?,?, ?, ?)",
                new Object[]{WdxcApplication.getInstance().getLoginUser().getUserId() , photo.getPhotoPath(), photo.getPhotoSize(), photo.getUploadStatus()});
    }

    /**
     * 等待上传中 修改 状态
     */
    public void updateUploadStatus(int status, String photo_path) {
        // Matches both the current user and the path, so another user's row with the same path is
        // untouched.
        db.execSQL("UPDATE  upload_running SET upload_status = ? WHERE user_id = ? and photo_path = ?",
                new Object[]{status, WdxcApplication.getInstance().getLoginUser().getUserId(), photo_path});
    }

    /**
     * 删除
     */
    public void deleteUploadRunning(String photo_path) {
        String[] args = {photo_path};
        db.delete("upload_running", "photo_path=?", args);
    }


}
