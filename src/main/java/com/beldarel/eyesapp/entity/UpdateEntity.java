package com.beldarel.eyesapp.entity;

/**
 * Holds message, version and url strings, whose accessors carry an A prefix (getAmessage,
 * getAversion, getAurl) rather than the field names.
 */
public class UpdateEntity extends DataEntity {
	private String message;
	/**
	 * The version is a String, so any comparison is left to the caller.
	 */
	private String version;
	private String url;

	public String getAmessage() {
		return message;
	}

	public void setAmessage(String message) {
		this.message = message;
	}

	public String getAversion() {
		return version;
	}

	public void setAversion(String version) {
		this.version = version;
	}

	public String getAurl() {
		return url;
	}

	public void setAurl(String url) {
		this.url = url;
	}

}
