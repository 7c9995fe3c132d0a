/*
 * Turns a generic payment request into one scan-pay call and maps the reply back into a generic
 * response. bankallInter checks its inputs, stores the app credentials in protected fields, splits
 * the "&"-separated memo and picks an abstract call by transaction type. Subclasses implement
 * those calls and return reply text, which is parsed with Gson into a BscanCResponse and copied
 * into a ResponsePojoInter. Failures before the reply is parsed are reported through response
 * codes rather than exceptions: M1 for a missing argument, M2 for a bad memo and M3 when no reply
 * text comes back.
 */
package com.chinaums.umsips.mpay.bscanc;

import com.chinaums.umsips.mpay.entity.BscanCResponse;
import com.chinaums.umsips.mpay.entity.MPayBean;
import com.chinaums.umsips.mpay.entity.RequestPojoInter;
import com.chinaums.umsips.mpay.entity.ResponsePojoInter;
import com.chinaums.umsips.mpay.utils.FileTools;
import com.google.gson.Gson;

public abstract class BscanCDao{
	/**
	 * Overwritten at the start of every bankallInter call that gets past the null check, so an
	 * abstract call made by that invocation reads the credentials of its own request.
	 */
	protected String appId;
	protected String appKey;

	public BscanCDao() {
		super();
	}
	
	/**
	 * Every early exit returns a fresh response carrying only a code and message, so callers can
	 * always inspect getRspCode instead of catching exceptions for input errors.
	 */
	public ResponsePojoInter bankallInter(String logPath, MPayBean payProperties, RequestPojoInter requestPojo) {
		Gson gson = new Gson();
		ResponsePojoInter responsePojo = new ResponsePojoInter();
		BscanCResponse resObj = null;
		String resStr = null;
		
		// Set before the first log line because each later log call reads the path back through
		// getUMSWorkpath.
		FileTools.setUMSWorkpath(logPath);
		FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter begin...");
			
		// This check runs before any property is read, so M1 is the only outcome for a null
		// argument.
		if(null == payProperties || null == requestPojo) {
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter payProperties or requestPojo null.");
			responsePojo.setRspCode("M1");
			responsePojo.setRspChin("bankallInter requestPojo or payProperties is null.");
			return responsePojo;
		}

		String url = payProperties.getUrl();
		String merchantCode = payProperties.getMchtId();
		String terminalCode = payProperties.getTermId();

		// Done before dispatch so that subclass implementations of the abstract calls can read
		// appId and appKey.
		initUmsApp(payProperties.getAppId(), payProperties.getAppKey());

		// String.split drops trailing empty fields, so "07&CODE&ORD1&" yields three fields, not
		// four, and fails the sale check below; an empty field in the middle survives as "".
		String[] memo = requestPojo.getTransMemo() == null ? new String[0] : requestPojo.getTransMemo().split("&");
		
		// A missing memo, or one of just "&", gives zero fields, which is why the length is
		// checked before memo[0] is read.
		if(0 >= memo.length || !"07".equals(memo[0])) {
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error.");
			responsePojo.setRspCode("M2");
			responsePojo.setRspChin("TransMemo error.");
			return responsePojo;
		}
		
		// A type not matched by any branch below leaves resStr null and ends in M3.
		String transType = requestPojo.getTransType();
		FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter transType:"+transType);
		// 银联消费
		if (transType != null && "00".equals(transType)) {
			// Sale memo layout is 07&payCode&merchantOrderId&remark, e.g. "07&CODE&ORD1&note".
			if(4 > memo.length) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. sale params < 4 .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. sale params < 4 .");
				return responsePojo;
			}
	        String transactionAmount = requestPojo.getAmount();
	        // The currency code is fixed here and in the pre-authorization branches rather than
	        // taken from the request.
	        String transactionCurrencyCode = "156";
	        String merchantOrderId = memo[2];
	        String merchantRemark = memo[3];
	        // The pay mode is fixed to MANUAL, and payCode comes from the second memo field.
	        String payMode = "MANUAL";
	        String payCode = memo[1];

			// Fields from split are never null, so in practice this rejects empty values, for
			// example "07&&ORD1&x" with an empty payCode.
			if(merchantOrderId == null || "".equals(merchantOrderId) || payCode == null || "".equals(payCode)) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. merchantOrderId or payCode error .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. merchantOrderId or payCode error.");
				return responsePojo;
			}

			resStr = umsPay(url, merchantCode, terminalCode,
		    		transactionAmount, transactionCurrencyCode, merchantOrderId, merchantRemark, payMode, payCode);
		// 消费撤销
		} else if (transType != null && "01".equals(transType)) {
			// Void memo layout is 07&originalOrderId, so two fields are required.
			if(2 > memo.length) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. sale params < 2 .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. sale params < 2.");
				return responsePojo;
			}
			String originalOrderId = memo[1];
			resStr = umsPayVoid(url, merchantCode, terminalCode,
		    		originalOrderId);
		// 消费查询
		} else if (transType != null && "02".equals(transType)) {
			// Query memo layout is 07&merchantOrderId&originalOrderId.
			if(3 > memo.length) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. query params < 3 .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. query params < 3.");
				return responsePojo;
			}
			String merchantOrderId = memo[1];
			String originalOrderId = memo[2];
			resStr = umsPayStatus(url, merchantCode, terminalCode,
		    		merchantOrderId, originalOrderId);
		// 退货
		} else if (transType != null && "03".equals(transType)) {
			// Refund memo layout is 07&originalOrderId&refundRequestId, while the amount comes
			// from the request itself.
			if(3 > memo.length) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. refund params < 3 .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. refund params < 3.");
				return responsePojo;
			}
			String originalOrderId = memo[1];
			String refundRequestId = memo[2];
	        String transactionAmount = requestPojo.getAmount();
	        
	        resStr = umsRefund(url, merchantCode, terminalCode,
	        		originalOrderId, refundRequestId, transactionAmount);
		// 状态查询
		} else if (transType != null && "05".equals(transType)) {
			// State query needs nothing beyond the leading 07 field, so no length check precedes
			// it.
			resStr = accessMPayData(url, merchantCode, terminalCode);
		//银联预授权
		} else if (transType != null && "10".equals(transType)) {
			// Pre-authorization uses the sale layout 07&payCode&merchantOrderId&remark.
			if(4 > memo.length) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. refund params < 4 .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. refund params < 4.");
				return responsePojo;
			}
			
	        String transactionAmount = requestPojo.getAmount();
	        String transactionCurrencyCode = "156";
	        String merchantOrderId = memo[2];
	        String merchantRemark = memo[3];
	        String payMode = "MANUAL";
	        String payCode = memo[1];

			if(merchantOrderId == null || "".equals(merchantOrderId) || payCode == null || "".equals(payCode)) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. merchantOrderId or payCode error .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. merchantOrderId or payCode error.");
				return responsePojo;
			}

			resStr = umsSecure(url, merchantCode, terminalCode,
		    		transactionAmount, transactionCurrencyCode, merchantOrderId, merchantRemark, payMode, payCode);
		//预授权撤销
		} else if (transType != null && "11".equals(transType)) {
			// Layout is 07&authorizationCode&originalTransactionDate; any fields after the third
			// are ignored.
			if(3 > memo.length) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. secureVoid params < 3 .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. secureVoid params < 3.");
				return responsePojo;
			}
			
	        String transactionAmount = requestPojo.getAmount();
	        String transactionCurrencyCode = "156";
	        String authorizationCode = memo[1];
	        String originalTransactionDate = memo[2];
	        // The trace number is fixed in code rather than read from the memo.
	        String originalSystemTraceNum = "123456";

			if(authorizationCode == null || "".equals(authorizationCode) || originalTransactionDate == null || "".equals(originalTransactionDate) || originalSystemTraceNum == null || "".equals(originalSystemTraceNum)) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. secureVoid memo error .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. secureVoid memo error.");
				return responsePojo;
			}

			resStr = umsSecureVoid(url, merchantCode, terminalCode,
		    		transactionAmount, transactionCurrencyCode, authorizationCode, originalTransactionDate, originalSystemTraceNum);
		//预授权完成
		} else if (transType != null && "12".equals(transType)) {
			// Completion uses the same memo layout as pre-authorization void.
			if(3 > memo.length) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. secureComplement params < 3 .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. secureComplement params < 3.");
				return responsePojo;
			}
			
	        String transactionAmount = requestPojo.getAmount();
	        String transactionCurrencyCode = "156";
	        String authorizationCode = memo[1];
	        String originalTransactionDate = memo[2];
	        String originalSystemTraceNum = "123456";

			if(authorizationCode == null || "".equals(authorizationCode) || originalTransactionDate == null || "".equals(originalTransactionDate) || originalSystemTraceNum == null || "".equals(originalSystemTraceNum)) {
				FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter TransMemo error. secureComplement memo error .");
				responsePojo.setRspCode("M2");
				responsePojo.setRspChin("TransMemo error. secureComplement memo error.");
				return responsePojo;
			}

			resStr = umsSecureComplement(url, merchantCode, terminalCode,
		    		transactionAmount, transactionCurrencyCode, authorizationCode, originalTransactionDate, originalSystemTraceNum);
		}

		// Null here covers both an unmatched transaction type and a subclass call that returned
		// null.
		if(resStr == null) {
			FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter resStr == null .");
			responsePojo.setRspCode("M3");
			responsePojo.setRspChin("Trans return error.");
			return responsePojo;
		}

		// Gson fills BscanCResponse by matching JSON member names to its fields.
		resObj = gson.fromJson(resStr, BscanCResponse.class);

		FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter resObj:"+resObj.toString());

		// The response built at the start is replaced by the mapped one, and dealWithNull runs
		// only after every field has been set.
		responsePojo = fromBScanCResponse2ResponsePojo(requestPojo,resObj);
		responsePojo.dealWithNull();

		FileTools.UmsWriteLog(FileTools.getUMSWorkpath(), FileTools.getFileName(),FileTools.getLineNumber(),"bankallInter responsePojo:"+responsePojo.toString());
		return responsePojo;
	}
	

	/**
	 * Copies the fields common to all types, then builds a type-specific memo that starts with
	 * "07&" like the request memo; a null getter result is concatenated as the text "null", so a
	 * missing third-party name gives "07&null".
	 */
	private ResponsePojoInter fromBScanCResponse2ResponsePojo(RequestPojoInter requestPojo, BscanCResponse resObj) {
		ResponsePojoInter resPojo = new ResponsePojoInter();
		
		resPojo.setRspCode(resObj.getErrCode());					//错误代码
		resPojo.setRspChin(resObj.getErrInfo());					//错误信息
		resPojo.setAmount(resObj.getAmount());						//交易金额
		resPojo.setRefNO(resObj.getRetrievalRefNum());				//交易检索参考号
		resPojo.setSettleDate(resObj.getSettlementDate());			//清算日期
		resPojo.setTransDate(resObj.getTransactionDate());			//交易日期
		resPojo.setTransTime(resObj.getTransactionTime());			//交易时间
		resPojo.setAuthNO(resObj.getAuthorizationCode());			//授权号
		
		// With no request the memo stays unset and only the common fields are returned.
		if(null == requestPojo) return resPojo;
		
		// bankallInter reaches this point only after a branch matched transType, so the type is
		// non-null here and equals cannot throw.
		if(requestPojo.getTransType().equals("00")) {				//银联消费
			resPojo.setTransMemo("07&"										//微信/支付宝对账
					+ resObj.getOrderId() + "&"								// 6 收款方订单 M 收款方订单号
					+ resObj.getActualTransactionAmount() + "&"				// 7 实际交易金额 M 实际交易金额
					+ resObj.getMarketingAllianceDiscountInstruction() + "&"// 8 营销联盟优惠说明 M 商户优惠描述
					+ resObj.getThirdPartyDiscountInstruction() + "&"		// 9 第三方优惠说明 M 第三方优惠金额
					+ resObj.getThirdPartyName() + "&"						// 10 第三方名称 M 支付市场:0=微信,1=支付宝;其它支付产品:支付子类型0=微信,1=支付宝,2=手机银联...
					+ resObj.getThirdPartyBuyerUserName()					// 11 第三方消费者用户名 C 第三方账号
					);
		} else if (requestPojo.getTransType().equals("01")) {		//消费撤销
			resPojo.setTransMemo("07&"										//微信/支付宝对账
					+ resObj.getThirdPartyName()							// 6 第三方名称 M 支付市场:0=微信,1=支付宝;其它支付产品:支付子类型0=微信,1=支付宝,2=手机银联...
					);
		} else if (requestPojo.getTransType().equals("02")) {		//消费查询
			resPojo.setTransMemo("07&"										//微信/支付宝对账
					+ resObj.getOriginalTransactionTime() + "&"				// 6 原始交易时间 M 原始交易时间
					+ resObj.getQueryResCode() + "&"						// 7 查询结果代码 M 查询结果代码
					+ resObj.getQueryResDesc() + "&"						// 8 查询结果描述 M 查询结果描述
					+ resObj.getOriginalPayCode() + "&"						// 9 交易码 C 交易码
					+ resObj.getOriginalBatchNo() + "&"						// 10 交易批次号 C 交易批次号
					+ resObj.getOriginalSystemTraceNum() + "&"				// 11 交易流水号 M 交易流水号
					+ resObj.getOrigialRetrievalRefNum() + "&"				// 12 原交易检索参考号 C 原交易检索参考号
					+ resObj.getOriginalTransactionAmount() + "&"			// 13 原交易金额 M 原交易金额
					+ resObj.getRefundAmonunt() + "&"						// 14 已退货金额 C 已退货金额
					+ resObj.getActualTransactionAmount() + "&"				// 15 实际交易金额 M 实际交易金额
					+ resObj.getMarketingAllianceDiscountInstruction() + "&"// 16 营销联盟优惠说明 M 商户优惠描述
					+ resObj.getThirdPartyDiscountInstruction() + "&"		// 17 第三方优惠说明 M 第三方优惠金额
					+ resObj.getThirdPartyName()							// 18 第三方名称 M 支付市场:0=微信,1=支付宝;其它支付产品:支付子类型0=微信,1=支付宝,2=手机银联...
					);
		} else if (requestPojo.getTransType().equals("03")) {		//退货
			resPojo.setTransMemo("07&"										//微信/支付宝对账
					+ resObj.getThirdPartyName()							// 6 第三方名称 M 支付市场:0=微信,1=支付宝;其它支付产品:支付子类型0=微信,1=支付宝,2=手机银联...
					);
		} else if (requestPojo.getTransType().equals("05")) {		//状态查询
		} else if (requestPojo.getTransType().equals("10")) {		//银联预授权
			resPojo.setTransMemo("07&"										//微信/支付宝对账
					+ resObj.getOrderId() + "&"								// 6 收款方订单 M 收款方订单号
					+ resObj.getActualTransactionAmount() + "&"				// 7 实际交易金额 M 实际交易金额
					+ resObj.getMarketingAllianceDiscountInstruction() + "&"// 8 营销联盟优惠说明 M 商户优惠描述
					+ resObj.getThirdPartyDiscountInstruction() + "&"		// 9 第三方优惠说明 M 第三方优惠金额
					+ resObj.getThirdPartyName() + "&"						// 10 第三方名称 M 支付市场:0=微信,1=支付宝;其它支付产品:支付子类型0=微信,1=支付宝,2=手机银联...
					+ resObj.getThirdPartyBuyerUserName()					// 11 第三方消费者用户名 C 第三方账号
					);
		} else if (requestPojo.getTransType().equals("11")) {		//预授权撤销
			resPojo.setTransMemo("07&"										//微信/支付宝对账
					+ resObj.getThirdPartyName()							// 6 第三方名称 M 支付市场:0=微信,1=支付宝;其它支付产品:支付子类型0=微信,1=支付宝,2=手机银联...
					);
		} else if (requestPojo.getTransType().equals("12")) {		//预授权完成
			resPojo.setTransMemo("07&"										//微信/支付宝对账
					+ resObj.getThirdPartyName()	// 6 第三方名称 M 支付市场:0=微信,1=支付宝;其它支付产品:支付子类型0=微信,1=支付宝,2=手机银联...
					);
		}
		
		return resPojo;
	}
	
	/**
	 * Stores the credentials in the protected fields that subclass calls read.
	 */
	private void initUmsApp(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	/*
	 * 优联宝支付
	 * */
	protected abstract String umsPay(String url, String merchantCode, String terminalCode,
									   String transactionAmount, String transactionCurrencyCode, String merchantOrderId, String merchantRemark, String payMode, String payCode);

	protected abstract String umsPayReverse(String url, String merchantCode, String terminalCode,
											  String merchantOrderId, String originalOrderId, String transactionAmount);

	/**
	 * Each abstract call returns the reply as JSON text, which bankallInter parses, or null, which
	 * bankallInter reports as M3.
	 */
	protected abstract String umsPayVoid(String url, String merchantCode, String terminalCode,
										   String originalOrderId);

	/**
	 * For refund, bankallInter passes the request amount as transactionAmount.
	 */
	protected abstract String umsRefund(String url, String merchantCode, String terminalCode,
										  String originalOrderId, String refundRequestId, String transactionAmount);

	protected abstract String umsPayStatus(String url, String merchantCode, String terminalCode,
											 String merchantOrderId, String originalOrderId);

	/**
	 * Called for type 05 with only the endpoint, merchant and terminal codes, since that request
	 * carries no order data.
	 */
	protected abstract String accessMPayData(String url, String merchantCode, String terminalCode);


	// 优联宝预授权
	protected abstract String umsSecure(String url, String merchantCode, String terminalCode,
									   String transactionAmount, String transactionCurrencyCode, String merchantOrderId, String merchantRemark, String payMode, String payCode);
	
	// 优联宝预授权撤销
	protected abstract String umsSecureVoid(String url, String merchantCode, String terminalCode,
										   String transactionAmount, String transactionCurrencyCode, String authorizationCode, String originalTransactionDate, String originalSystemTraceNum);
		
	// 优联宝预授权完成
	protected abstract String umsSecureComplement(String url, String merchantCode, String terminalCode,
											 String transactionAmount, String transactionCurrencyCode, String authorizationCode, String originalTransactionDate, String originalSystemTraceNum);
}
