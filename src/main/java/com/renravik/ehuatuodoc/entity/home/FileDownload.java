/*
 * Serializable description of a download started from a web page. It holds a display title, file
 * name, source and target paths, a cost code, a points amount and a notification ID. Code and
 * Points are kept as strings exactly as assigned, and nothing here parses or checks them.
 */
package com.renravik.ehuatuodoc.entity.home;

import java.io.Serializable;

/**
 * 网页中发起的下载（Code：1 免费，2 需扣学米）
 */
public class FileDownload implements Serializable {

	private String Title;
	private String FileName;
	private String DownPath;
	private String SavePath;
	private String Code;
	private String Points;
	/**
	 * Kept as a primitive, so it is 0 until a caller assigns one.
	 */
	private int NotifyId;

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getDownPath() {
		return DownPath;
	}

	public void setDownPath(String downPath) {
		DownPath = downPath;
	}

	public String getSavePath() {
		return SavePath;
	}

	public void setSavePath(String savePath) {
		SavePath = savePath;
	}

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getPoints() {
		return Points;
	}

	public void setPoints(String points) {
		Points = points;
	}

	public int getNotifyId() {
		return NotifyId;
	}

	public void setNotifyId(int notifyId) {
		NotifyId = notifyId;
	}

}
