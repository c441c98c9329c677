/*
 * Describes one download entry: three Long ids, a title, a file name, path and extension, an int
 * points value and two date strings. It implements Serializable, and the accessors assign and
 * return values unchanged.
 */
package com.renravik.ehuatuodoc.entity.me;

import java.io.Serializable;

/**
 * 
 * 我的下载实体
 *
 */
public class DownLoad implements Serializable
{
	private Long JournalID;
	private Long AuthorID;
	private Long PKID;
	private String Title;
	private String FileName;
	private String FilePath;
	/**
	 * An int, so points read 0 until set.
	 */
	private int Points;
	/**
	 * Both dates are plain strings; nothing here parses them or keeps DownloadDateFormat
	 * consistent with DownloadDate.
	 */
	private String DownloadDate;
	private String DownloadDateFormat;
	private String FileExt;

	public Long getPKID() {
		return PKID;
	}

	/**
	 * The parameter pKID differs from the field PKID only in case, which lets the plain assignment
	 * reach the field; using the same name would assign the parameter to itself.
	 */
	public void setPKID(Long pKID) {
		PKID = pKID;
	}

	public Long getJournalID() {
		return JournalID;
	}

	public void setJournalID(Long journalID) {
		JournalID = journalID;
	}

	public Long getAuthorID() {
		return AuthorID;
	}

	public void setAuthorID(Long authorID) {
		AuthorID = authorID;
	}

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

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public int getPoints() {
		return Points;
	}

	public void setPoints(int points) {
		Points = points;
	}

	public String getDownloadDate() {
		return DownloadDate;
	}

	public void setDownloadDate(String downloadDate) {
		DownloadDate = downloadDate;
	}

	public String getDownloadDateFormat() {
		return DownloadDateFormat;
	}

	public void setDownloadDateFormat(String downloadDateFormat) {
		DownloadDateFormat = downloadDateFormat;
	}

	public String getFileExt() {
		return FileExt;
	}

	public void setFileExt(String fileExt) {
		FileExt = fileExt;
	}
}
