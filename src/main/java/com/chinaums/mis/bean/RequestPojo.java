/*
 * Carries one cash-register request as plain strings, with the sizes and units given in the field
 * notes; nothing here pads or checks them.
 */
package com.chinaums.mis.bean;

/**
 * One request from the cash register: what to do, for how much, and the '&'-separated memo
 * whose field 0 names the app type.
 */
public class RequestPojo {
	private String transType;// 交易类型，2位
	private String posId;// POS号，8位
	private String operId;// 操作员号，8位
	/**
	 * "000000001000" is 1000 fen, that is 10.00.
	 */
	private String amount;// 交易金额，12位，单位分
	/**
	 * Splitting "07&284512345678901234&ORDER-1&demo" on '&' gives four fields, with field 0 "07".
	 */
	private String transMemo;// 附加域，&分隔
	/**
	 * AllBean has no erpMemo field, but ResponsePojo has one under the same name.
	 */
	private String erpMemo;// 收银备注

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("RequestPojo [transType=").append(transType)
				.append(", posId=").append(posId).append(", operId=").append(operId)
				.append(", amount=").append(amount).append(", transMemo=").append(transMemo)
				.append(", erpMemo=").append(erpMemo).append("]");
		return builder.toString();
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	public String getPosId() {
		return posId;
	}
	public void setPosId(String posId) {
		this.posId = posId;
	}
	public String getOperId() {
		return operId;
	}
	public void setOperId(String operId) {
		this.operId = operId;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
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
