/*
 * Holds the scan-code path's settings as strings, set one by one with no checks.
 */
package com.chinaums.mis.bean;

/**
 * Scan-code path settings; appid and appkey come encrypted and are opened by CheckAPP.
 */
public class TransCfxMPay {
	/**
	 * PaymentExample's "898310048990001" is the fifteen-digit form.
	 */
	private String merchID;// 商户号，15或16位
	private String termID;// 终端号，8位
	/**
	 * PaymentExample meets the 64-character length by hex-encoding a 32-character id, two hex
	 * digits per byte.
	 */
	private String appidEncrypted;// 64位
	private String appkeyEncrypted;// 64位
	/**
	 * Stored as given; nothing here checks its scheme or its form.
	 */
	private String urlMPay;// 接口地址
	/**
	 * Free text: PaymentExample passes a Chinese name, so the value is not limited to ASCII.
	 */
	private String merchName;// 商户名称

	/**
	 * Prints all six fields in declaration order.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TransCfxMPay [merchID=").append(merchID)
				.append(", termID=").append(termID).append(", appidEncrypted=").append(appidEncrypted)
				.append(", appkeyEncrypted=").append(appkeyEncrypted)
				.append(", urlMPay=").append(urlMPay).append(", merchName=").append(merchName).append("]");
		return builder.toString();
	}
	public String getMerchID() {
		return merchID;
	}
	public void setMerchID(String merchID) {
		this.merchID = merchID;
	}
	public String getTermID() {
		return termID;
	}
	public void setTermID(String termID) {
		this.termID = termID;
	}
	public String getAppidEncrypted() {
		return appidEncrypted;
	}
	public void setAppidEncrypted(String appidEncrypted) {
		this.appidEncrypted = appidEncrypted;
	}
	public String getAppkeyEncrypted() {
		return appkeyEncrypted;
	}
	public void setAppkeyEncrypted(String appkeyEncrypted) {
		this.appkeyEncrypted = appkeyEncrypted;
	}
	public String getUrlMPay() {
		return urlMPay;
	}
	public void setUrlMPay(String urlMPay) {
		this.urlMPay = urlMPay;
	}
	public String getMerchName() {
		return merchName;
	}
	public void setMerchName(String merchName) {
		this.merchName = merchName;
	}
}
