// Stand-in for xUtils 2 RequestParams: keeps a request's form fields, files, content type and body entity.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {
	private List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();
	private String contentType;
	private HttpEntity bodyEntity;

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		fileParams.put(name, file);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	// The entity replaces any form fields and files added before.
	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
		bodyParams.clear();
		fileParams.clear();
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}

	public LinkedHashMap<String, File> getFileParams() {
		return fileParams;
	}

	public String getContentType() {
		return contentType;
	}

	public HttpEntity getBodyEntity() {
		return bodyEntity;
	}
}
