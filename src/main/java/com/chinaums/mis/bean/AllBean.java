/*
 * Keeps the card path's request values and link settings side by side in one flat bean, so one
 * object can answer any field name. Most fields have setters, only some have getters, and nothing
 * is checked.
 */
package com.chinaums.mis.bean;

/**
 * Every value a pad command can carry. BankDAO reads the fields by name through reflection,
 * as the keys of the TransType files, so the field names must stay as they are.
 */
public class AllBean {
	/**
	 * operId, posId, amount and transType have the same names as RequestPojo's fields, so a value
	 * keeps its key when it is copied across by name.
	 */
	private String operId;
	private String posId;
	private String amount;
	private String transType;
	/**
	 * authSN through tpdu, plus posConnMode, repeat TransCfx's field names; TransCfx's printMode
	 * has no field here, so name-based copying never carries it.
	 */
	private String authSN;
	/**
	 * Boxed Integers stay null until set, and toString shows them as null rather than 0.
	 */
	private Integer baudRate;
	private String devPath;
	private String ip;
	private String mchtId;
	private Integer port;
	private String ssl_cert;
	private Integer ssl_on;
	private String ssl_sn;
	private String term_info;
	private String termId;
	private String tpdu;
	private Integer posConnMode;
	private String curseq;
	/**
	 * The upper-case MEMO names are keys as they stand, and the accessors follow them as setMEMO1
	 * and getMEMO1.
	 */
	private String MEMO1;
	private String MEMO2;
	private String MEMO3;

	/**
	 * Lists every field in declaration order, with unset ones shown as null.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AllBean [operId=").append(operId).append(", posId=").append(posId)
				.append(", amount=").append(amount).append(", transType=").append(transType)
				.append(", authSN=").append(authSN).append(", baudRate=").append(baudRate)
				.append(", devPath=").append(devPath).append(", ip=").append(ip)
				.append(", mchtId=").append(mchtId).append(", port=").append(port)
				.append(", ssl_cert=").append(ssl_cert).append(", ssl_on=").append(ssl_on)
				.append(", ssl_sn=").append(ssl_sn).append(", term_info=").append(term_info)
				.append(", termId=").append(termId).append(", tpdu=").append(tpdu)
				.append(", posConnMode=").append(posConnMode).append(", curseq=").append(curseq)
				.append(", MEMO1=").append(MEMO1).append(", MEMO2=").append(MEMO2)
				.append(", MEMO3=").append(MEMO3).append("]");
		return builder.toString();
	}
	/**
	 * operId, posId, amount, transType, ssl_cert, ssl_sn, term_info, curseq, MEMO2 and MEMO3 have
	 * setters only, so outside code can fill them but can read them back only through toString or
	 * reflection.
	 */
	public void setOperId(String operId) {
		this.operId = operId;
	}
	public void setPosId(String posId) {
		this.posId = posId;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public String getAuthSN() {
		return authSN;
	}
	public void setAuthSN(String authSN) {
		this.authSN = authSN;
	}
	public Integer getBaudRate() {
		return baudRate;
	}
	public void setBaudRate(Integer baudRate) {
		this.baudRate = baudRate;
	}
	public String getDevPath() {
		return devPath;
	}
	public void setDevPath(String devPath) {
		this.devPath = devPath;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getMchtId() {
		return mchtId;
	}
	public void setMchtId(String mchtId) {
		this.mchtId = mchtId;
	}
	public Integer getPort() {
		return port;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	public void setSsl_cert(String ssl_cert) {
		this.ssl_cert = ssl_cert;
	}
	public Integer getSsl_on() {
		return ssl_on;
	}
	public void setSsl_on(Integer ssl_on) {
		this.ssl_on = ssl_on;
	}
	public void setSsl_sn(String ssl_sn) {
		this.ssl_sn = ssl_sn;
	}
	public void setTerm_info(String term_info) {
		this.term_info = term_info;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}
	public String getTpdu() {
		return tpdu;
	}
	public void setTpdu(String tpdu) {
		this.tpdu = tpdu;
	}
	public Integer getPosConnMode() {
		return posConnMode;
	}
	public void setPosConnMode(Integer posConnMode) {
		this.posConnMode = posConnMode;
	}
	public void setCurseq(String curseq) {
		this.curseq = curseq;
	}
	public String getMEMO1() {
		return MEMO1;
	}
	public void setMEMO1(String MEMO1) {
		this.MEMO1 = MEMO1;
	}
	public void setMEMO2(String MEMO2) {
		this.MEMO2 = MEMO2;
	}
	public void setMEMO3(String MEMO3) {
		this.MEMO3 = MEMO3;
	}
}
