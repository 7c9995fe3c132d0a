/*
 * Carries one transaction response as sixteen string fields: result code and text, card, amount,
 * bank, trace, batch, reference and authorization numbers, settlement and transaction date and
 * time, merchant, terminal and memo. It is filled either by the no-argument constructor plus
 * setters or by the full constructor in one call. No field is parsed or validated here, so amounts
 * and dates stay in whatever text form they arrive. dealWithNull can then swap every remaining
 * null for a single space, and toString renders the whole record.
 */
package com.chinaums.umsips.mpay.entity;

/**
 *内部返回解析实体类
 */
public class ResponsePojoInter {
	private String rspCode;
	private String rspChin;
	private String cardNO;
	/**
	 * Kept as text, so no rounding or number format is applied here; code converting it must
	 * handle blanks such as the single space set by dealWithNull.
	 */
	private String amount;
	private String bankCode;
	private String bankName;
	private String traceNO;
	private String batchNO;
	private String refNO;
	private String authNO;
	private String settleDate;
	private String merchId;
	private String termId;
	private String transDate;
	private String transTime;
	private String transMemo;
	/**
	 * Leaves every field null; setters or dealWithNull fill them afterwards.
	 */
	public ResponsePojoInter (){
		
	}
	/**
	 * Parameters follow the field order exactly. All sixteen are String, so swapping two
	 * neighbours such as traceNO and batchNO still compiles and silently stores the wrong values.
	 */
	public ResponsePojoInter(String rspCode, String rspChin, String cardNO,
			String amount, String bankCode, String bankName, String traceNO,
			String batchNO, String refNO, String authNO, String settleDate,
			String merchId, String termId, String transDate, String transTime,
			String transMemo) {
		super();
		this.rspCode = rspCode;
		this.rspChin = rspChin;
		this.cardNO = cardNO;
		this.amount = amount;
		this.bankCode = bankCode;
		this.bankName = bankName;
		this.traceNO = traceNO;
		this.batchNO = batchNO;
		this.refNO = refNO;
		this.authNO = authNO;
		this.settleDate = settleDate;
		this.merchId = merchId;
		this.termId = termId;
		this.transDate = transDate;
		this.transTime = transTime;
		this.transMemo = transMemo;
	}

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
	public String getCardNO() {
		return cardNO;
	}
	public void setCardNO(String cardNO) {
		this.cardNO = cardNO;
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
	public String getTraceNO() {
		return traceNO;
	}
	public void setTraceNO(String traceNO) {
		this.traceNO = traceNO;
	}
	public String getBatchNO() {
		return batchNO;
	}
	public void setBatchNO(String batchNO) {
		this.batchNO = batchNO;
	}
	public String getRefNO() {
		return refNO;
	}
	public void setRefNO(String refNO) {
		this.refNO = refNO;
	}
	public String getAuthNO() {
		return authNO;
	}
	public void setAuthNO(String authNO) {
		this.authNO = authNO;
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
	public String getTransDate() {
		return transDate;
	}
	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}
	public String getTransTime() {
		return transTime;
	}
	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}
	public String getTransMemo() {
		return transMemo;
	}
	public void setTransMemo(String transMemo) {
		this.transMemo = transMemo;
	}
	
	/**
	 * Opens with the label ResponsePojo rather than the class name and prints null fields as the
	 * text null, so calling it before dealWithNull shows which fields were never set.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ResponsePojo [rspCode=").append(rspCode)
				.append(", rspChin=").append(rspChin).append(", cardNO=")
				.append(cardNO).append(", amount=").append(amount)
				.append(", bankCode=").append(bankCode).append(", bankName=")
				.append(bankName).append(", traceNO=").append(traceNO)
				.append(", batchNO=").append(batchNO).append(", refNO=")
				.append(refNO).append(", authNO=").append(authNO)
				.append(", settleDate=").append(settleDate)
				.append(", merchId=").append(merchId).append(", termId=")
				.append(termId).append(", transDate=").append(transDate)
				.append(", transTime=").append(transTime)
				.append(", transMemo=").append(transMemo).append("]");
		return builder.toString();
	}
	
	/**
	 * Replaces each null field with a single space, not an empty string, and leaves any non-null
	 * value, even an empty one, as it was; running it twice changes nothing. For example, rspCode
	 * null becomes " " while amount "" stays "".
	 */
	public void dealWithNull(){
		if(null == rspCode) {rspCode =" ";}
		if(null == rspChin) {rspChin =" ";}
		if(null == cardNO) {cardNO =" ";}
		if(null == amount) {amount =" ";}
		if(null == bankCode) {bankCode =" ";}
		if(null == bankName) {bankName =" ";}
		if(null == traceNO) {traceNO =" ";}
		if(null == batchNO) {batchNO =" ";}
		if(null == refNO) {refNO =" ";}
		if(null == authNO) {authNO =" ";}
		if(null == refNO) {refNO =" ";}
		if(null == settleDate) {settleDate =" ";}
		if(null == merchId) {merchId =" ";}
		if(null == termId) {termId =" ";}
		if(null == transDate) {transDate =" ";}
		if(null == transTime) {transTime =" ";}
		if(null == transMemo) {transMemo =" ";}
	}
	
}
