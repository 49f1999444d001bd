package com.valvatro.app.android.model;

/**
 * One photo of the upload queue. Size is in KB; status 0 等待, 1 完成, 2 正在上传, 3 失败; progress
 * runs from 0 to 1 and speed is in kb/s.
 */
public class Photo {
	/**
	 * A new Photo is all zeros: status 0 (等待), size 0, progress 0.
	 */
	private String photoPath;
	private long photoSize;
	private int uploadStatus;
	/**
	 * A progress of 0.5 shows as 50 on the row's bar, and a speed of 12.345 shows as "12.35kb/s".
	 */
	private float uploadProgress;
	private float uploadSpeed;

	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public long getPhotoSize() {
		return photoSize;
	}
	public void setPhotoSize(long photoSize) {
		this.photoSize = photoSize;
	}
	public int getUploadStatus() {
		return uploadStatus;
	}
	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
	public float getUploadProgress() {
		return uploadProgress;
	}
	public void setUploadProgress(float uploadProgress) {
		this.uploadProgress = uploadProgress;
	}
	public float getUploadSpeed() {
		return uploadSpeed;
	}
	public void setUploadSpeed(float uploadSpeed) {
		this.uploadSpeed = uploadSpeed;
	}
}
