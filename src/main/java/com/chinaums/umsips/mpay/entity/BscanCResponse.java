/*
 * Holds one decoded gateway reply. Every field is a String and there are no setters, so the values
 * can only come from reflective deserialization and are read-only afterwards. Amounts, dates and
 * codes reach callers as the text the gateway sent, with leading zeros kept, and no parsing or
 * range checking happens here. toString lists every field for logging.
 */
package com.chinaums.umsips.mpay.entity;

/**
 * The gateway's JSON reply, filled by Gson: each field is named as the reply names it
 * (origialRetrievalRefNum and refundAmonunt as the gateway spells them).
 */
public class BscanCResponse {
	/**
	 * Any field missing from the reply stays null, and its getter returns null; callers must check
	 * before comparing or parsing.
	 */
	private String errCode;
	private String errInfo;
	private String amount;
	private String retrievalRefNum;
	private String settlementDate;
	private String transactionDate;
	private String transactionTime;
	private String authorizationCode;
	private String orderId;
	/**
	 * Kept apart from amount; this class never relates the two values, so callers must choose
	 * which one they need.
	 */
	private String actualTransactionAmount;
	private String marketingAllianceDiscountInstruction;
	private String thirdPartyDiscountInstruction;
	private String thirdPartyName;
	private String thirdPartyBuyerUserName;
	private String originalTransactionTime;
	private String queryResCode;
	private String queryResDesc;
	private String originalPayCode;
	private String originalBatchNo;
	private String originalSystemTraceNum;
	private String origialRetrievalRefNum;
	private String originalTransactionAmount;
	private String refundAmonunt;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// StringBuilder prints a null field as the text "null", so a logged absent field reads as
		// "field=null".
		builder.append("BscanCResponse [errCode=").append(errCode)
				.append(", errInfo=").append(errInfo).append(", amount=").append(amount)
				.append(", retrievalRefNum=").append(retrievalRefNum)
				.append(", settlementDate=").append(settlementDate)
				.append(", transactionDate=").append(transactionDate)
				.append(", transactionTime=").append(transactionTime)
				.append(", authorizationCode=").append(authorizationCode)
				.append(", orderId=").append(orderId)
				.append(", actualTransactionAmount=").append(actualTransactionAmount)
				.append(", marketingAllianceDiscountInstruction=").append(marketingAllianceDiscountInstruction)
				.append(", thirdPartyDiscountInstruction=").append(thirdPartyDiscountInstruction)
				.append(", thirdPartyName=").append(thirdPartyName)
				.append(", thirdPartyBuyerUserName=").append(thirdPartyBuyerUserName)
				.append(", originalTransactionTime=").append(originalTransactionTime)
				.append(", queryResCode=").append(queryResCode)
				.append(", queryResDesc=").append(queryResDesc)
				.append(", originalPayCode=").append(originalPayCode)
				.append(", originalBatchNo=").append(originalBatchNo)
				.append(", originalSystemTraceNum=").append(originalSystemTraceNum)
				.append(", origialRetrievalRefNum=").append(origialRetrievalRefNum)
				.append(", originalTransactionAmount=").append(originalTransactionAmount)
				.append(", refundAmonunt=").append(refundAmonunt).append("]");
		return builder.toString();
	}
	/**
	 * Plain accessors only; none of them defaults, trims or converts the stored text.
	 */
	public String getErrCode() {
		return errCode;
	}
	public String getErrInfo() {
		return errInfo;
	}
	public String getAmount() {
		return amount;
	}
	public String getRetrievalRefNum() {
		return retrievalRefNum;
	}
	public String getSettlementDate() {
		return settlementDate;
	}
	public String getTransactionDate() {
		return transactionDate;
	}
	public String getTransactionTime() {
		return transactionTime;
	}
	public String getAuthorizationCode() {
		return authorizationCode;
	}
	public String getOrderId() {
		return orderId;
	}
	public String getActualTransactionAmount() {
		return actualTransactionAmount;
	}
	public String getMarketingAllianceDiscountInstruction() {
		return marketingAllianceDiscountInstruction;
	}
	public String getThirdPartyDiscountInstruction() {
		return thirdPartyDiscountInstruction;
	}
	public String getThirdPartyName() {
		return thirdPartyName;
	}
	public String getThirdPartyBuyerUserName() {
		return thirdPartyBuyerUserName;
	}
	public String getOriginalTransactionTime() {
		return originalTransactionTime;
	}
	public String getQueryResCode() {
		return queryResCode;
	}
	public String getQueryResDesc() {
		return queryResDesc;
	}
	public String getOriginalPayCode() {
		return originalPayCode;
	}
	public String getOriginalBatchNo() {
		return originalBatchNo;
	}
	public String getOriginalSystemTraceNum() {
		return originalSystemTraceNum;
	}
	/**
	 * The getter keeps the field's spelling, so callers must use this exact name.
	 */
	public String getOrigialRetrievalRefNum() {
		return origialRetrievalRefNum;
	}
	public String getOriginalTransactionAmount() {
		return originalTransactionAmount;
	}
	/**
	 * Returns the gateway's text unchanged, so any sign or padding comes from the reply itself.
	 */
	public String getRefundAmonunt() {
		return refundAmonunt;
	}
}
