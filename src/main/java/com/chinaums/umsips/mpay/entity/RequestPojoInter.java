/*
 * Carries the five text fields of one scan-code request into BscanCDao.bankallInter. The values
 * are fixed at construction and toString prints them for logging.
 */
package com.chinaums.umsips.mpay.entity;

/**
 * One scan-code request as BscanCDao takes it.
 */
public class RequestPojoInter {
	private String operId;
	private String posId;
	private String transType;
	private String amount;
	private String transMemo;

	/**
	 * Stores the arguments without checking them; BankDAOMPayTest passes a null transMemo here and
	 * expects bankallInter to answer M2.
	 */
	public RequestPojoInter(String operId, String posId, String transType, String amount,
			String transMemo) {
		super();
		this.operId = operId;
		this.posId = posId;
		this.transType = transType;
		this.amount = amount;
		this.transMemo = transMemo;
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RequestPojoInter [operId=").append(operId)
				.append(", posId=").append(posId).append(", transType=").append(transType)
				.append(", amount=").append(amount).append(", transMemo=").append(transMemo).append("]");
		return builder.toString();
	}
	public String getOperId() {
		return operId;
	}
	public String getPosId() {
		return posId;
	}
	public String getTransType() {
		return transType;
	}
	public String getAmount() {
		return amount;
	}
	public String getTransMemo() {
		return transMemo;
	}
}
