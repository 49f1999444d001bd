/*
 * Plain data holder with public fields for a version number, note, source URL, type and state.
 */
package com.valvatro.app.android.model;

public class UpdateInfo {
	public Integer id;
	public Integer type;
	public Integer state;
	public String versionnum;
	public String note;
	public String sourceurl;
}
