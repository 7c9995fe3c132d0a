/*
 * Holds one set of payment connection settings as plain strings: ids, keys, authSn and an endpoint
 * url. Two constructors fill different subsets of the fields. The getters and setters read or
 * replace single fields with no checks.
 */
package com.chinaums.umsips.mpay.entity;

public class MPayBean {
	private String appId;//应用ID
	private String appKey;//app密钥
	private String mchtId;//商户号
	private String termId;//终端号
	private String authSn;//认证码
	private String url;//接口地址
	private String c2bKey;//c2b密钥
	
	/**
	 * Lists all seven fields in declaration order, and a null field appears as the text null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MPayBean [appId=").append(appId).append(", appKey=")
				.append(appKey).append(", mchtId=").append(mchtId)
				.append(", termId=").append(termId).append(", authSn=")
				.append(authSn).append(", url=").append(url).append(", c2bKey=")
				.append(c2bKey).append("]");
		return builder.toString();
	}
	/**
	 * Fills every field except c2bKey, which stays null until setC2bKey is called.
	 */
	public MPayBean(String appId, String appKey, String mchtId, String termId,
			String authSn, String url) {
		super();
		this.appId = appId;
		this.appKey = appKey;
		this.mchtId = mchtId;
		this.termId = termId;
		this.authSn = authSn;
		this.url = url;
	}
	/**
	 * Takes c2bKey first, not last, and leaves appId and appKey null. Both constructors take only
	 * strings, so the argument count alone picks which one runs, and a misordered call still
	 * compiles.
	 */
	public MPayBean(String c2bKey, String mchtId, String termId,
			String authSn, String url) {
		super();
		this.mchtId = mchtId;
		this.termId = termId;
		this.authSn = authSn;
		this.url = url;
		this.c2bKey = c2bKey;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getMchtId() {
		return mchtId;
	}
	public void setMchtId(String mchtId) {
		this.mchtId = mchtId;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}
	public String getAuthSn() {
		return authSn;
	}
	public void setAuthSn(String authSn) {
		this.authSn = authSn;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getC2bKey() {
		return c2bKey;
	}
	public void setC2bKey(String c2bKey) {
		this.c2bKey = c2bKey;
	}

}
