/*
 * Collects the card path's settings for the host connection, the pad's device link and the
 * merchant and terminal ids in one bean. The bean is filled field by field, and nothing checks the
 * values.
 */
package com.chinaums.mis.bean;

/**
 * Card path settings: how to reach the PIN pad and the bank host.
 */
public class TransCfx {
	/**
	 * The numeric settings are boxed Integers, so they are null while unset, and unboxing one into
	 * an int in that state throws NullPointerException.
	 */
	private Integer ssl_on;// 0 专线, 1 公网SDK, 2 硬加密
	private Integer port;// 主机端口
	private Integer baudRate;// 串口波特率
	private Integer posConnMode;// 0 串口, 1 USB
	/**
	 * AllBean has no field named printMode, so copying by name leaves this setting behind.
	 */
	private Integer printMode;// 1 检查凭条后再发61
	private String ip;// 主机地址
	/**
	 * PaymentExample's "6000030000" is an example of the ten-digit form.
	 */
	private String tpdu;// 10位大写十六进制
	private String authSN;// 认证码
	/**
	 * PaymentExample puts the pty's path here together with posConnMode 0.
	 */
	private String devPath;// 串口或USB设备名
	/**
	 * mchtId is spelled differently from TransCfxMPay's merchID, although PaymentExample sets both
	 * to the same fifteen-digit value.
	 */
	private String mchtId;// 商户号
	private String termId;// 终端号
	/**
	 * ssl_cert, ssl_sn and term_info carry no note, but they have a getter and a setter like the
	 * rest.
	 */
	private String ssl_cert;
	private String ssl_sn;
	private String term_info;

	/**
	 * Prints all fourteen fields, nulls included.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TransCfx [ssl_on=").append(ssl_on).append(", port=").append(port)
				.append(", baudRate=").append(baudRate).append(", posConnMode=").append(posConnMode)
				.append(", printMode=").append(printMode).append(", ip=").append(ip)
				.append(", tpdu=").append(tpdu).append(", authSN=").append(authSN)
				.append(", devPath=").append(devPath).append(", mchtId=").append(mchtId)
				.append(", termId=").append(termId).append(", ssl_cert=").append(ssl_cert)
				.append(", ssl_sn=").append(ssl_sn).append(", term_info=").append(term_info).append("]");
		return builder.toString();
	}
	public Integer getSsl_on() {
		return ssl_on;
	}
	public void setSsl_on(Integer ssl_on) {
		this.ssl_on = ssl_on;
	}
	public Integer getPort() {
		return port;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	public Integer getBaudRate() {
		return baudRate;
	}
	public void setBaudRate(Integer baudRate) {
		this.baudRate = baudRate;
	}
	public Integer getPosConnMode() {
		return posConnMode;
	}
	public void setPosConnMode(Integer posConnMode) {
		this.posConnMode = posConnMode;
	}
	public Integer getPrintMode() {
		return printMode;
	}
	public void setPrintMode(Integer printMode) {
		this.printMode = printMode;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getTpdu() {
		return tpdu;
	}
	public void setTpdu(String tpdu) {
		this.tpdu = tpdu;
	}
	public String getAuthSN() {
		return authSN;
	}
	public void setAuthSN(String authSN) {
		this.authSN = authSN;
	}
	public String getDevPath() {
		return devPath;
	}
	public void setDevPath(String devPath) {
		this.devPath = devPath;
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
	public String getSsl_cert() {
		return ssl_cert;
	}
	public void setSsl_cert(String ssl_cert) {
		this.ssl_cert = ssl_cert;
	}
	public String getSsl_sn() {
		return ssl_sn;
	}
	public void setSsl_sn(String ssl_sn) {
		this.ssl_sn = ssl_sn;
	}
	public String getTerm_info() {
		return term_info;
	}
	public void setTerm_info(String term_info) {
		this.term_info = term_info;
	}
}
