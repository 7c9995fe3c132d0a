/*
 * Returns a trade's outcome to the cash register as a flat bean of strings, with no parsing or
 * checks. Every field stays null unless it was set, so a caller must treat any of them as possibly
 * absent.
 */
package com.chinaums.mis.bean;

/**
 * The result handed back to the cash register.
 */
public class ResponsePojo {
	/**
	 * rspCode and rspChin match the AllBeanMPay fields of the same names.
	 */
	private String rspCode;// 返回码
	private String rspChin;// 返回信息
	private String cardNo;// 卡号
	/**
	 * Kept exactly as the string it was set to, so its format is whatever the setter passed.
	 */
	private String amount;// 金额
	private String bankCode;// 发卡行代码
	private String bankName;// 发卡行名称
	private String traceNo;// 流水号
	private String batchNo;// 批次号
	private String refNo;// 参考号
	private String authNo;// 授权号
	private String settleDate;// 清算日期
	/**
	 * merchId and termId are spelled this way here, unlike TransCfxMPay's merchID and termID and
	 * TransCfx's mchtId.
	 */
	private String merchId;// 商户号
	private String termId;// 终端号
	/**
	 * tradeDate and tradeTime are the values that AllBeanMPay holds as transDate and transTime.
	 */
	private String tradeDate;// 交易日期
	private String tradeTime;// 交易时间
	/**
	 * transMemo and erpMemo have the same names as RequestPojo's fields, so a request's memos can
	 * be echoed back field for field.
	 */
	private String transMemo;// 附加域
	private String erpMemo;// 收银备注

	/**
	 * Prints all seventeen fields in declaration order, nulls included.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ResponsePojo [rspCode=").append(rspCode)
				.append(", rspChin=").append(rspChin).append(", cardNo=").append(cardNo)
				.append(", amount=").append(amount).append(", bankCode=").append(bankCode)
				.append(", bankName=").append(bankName).append(", traceNo=").append(traceNo)
				.append(", batchNo=").append(batchNo).append(", refNo=").append(refNo)
				.append(", authNo=").append(authNo).append(", settleDate=").append(settleDate)
				.append(", merchId=").append(merchId).append(", termId=").append(termId)
				.append(", tradeDate=").append(tradeDate).append(", tradeTime=").append(tradeTime)
				.append(", transMemo=").append(transMemo).append(", erpMemo=").append(erpMemo).append("]");
		return builder.toString();
	}
	/**
	 * The accessors are plain get/set pairs for every field, with no defaults or side effects.
	 */
	public String getRspCode() {
		return rspCode;
	}
	public void setRspCode(String rspCode) {
		this.rspCode = rspCode;
	}
	public String getRspChin() {
		return rspChin;
	}
	public void setRspChin(String rspChin) {
		this.rspChin = rspChin;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getTraceNo() {
		return traceNo;
	}
	public void setTraceNo(String traceNo) {
		this.traceNo = traceNo;
	}
	public String getBatchNo() {
		return batchNo;
	}
	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}
	public String getRefNo() {
		return refNo;
	}
	public void setRefNo(String refNo) {
		this.refNo = refNo;
	}
	public String getAuthNo() {
		return authNo;
	}
	public void setAuthNo(String authNo) {
		this.authNo = authNo;
	}
	public String getSettleDate() {
		return settleDate;
	}
	public void setSettleDate(String settleDate) {
		this.settleDate = settleDate;
	}
	public String getMerchId() {
		return merchId;
	}
	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}
	public String getTermId() {
		return termId;
	}
	public void setTermId(String termId) {
		this.termId = termId;
	}
	public String getTradeDate() {
		return tradeDate;
	}
	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}
	public String getTradeTime() {
		return tradeTime;
	}
	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}
	public String getTransMemo() {
		return transMemo;
	}
	public void setTransMemo(String transMemo) {
		this.transMemo = transMemo;
	}
	public String getErpMemo() {
		return erpMemo;
	}
	public void setErpMemo(String erpMemo) {
		this.erpMemo = erpMemo;
	}
}
