/*
 * Checks request and configuration beans by field length and returns a distinct negative code for
 * the first failed check, or 0 when all pass. It also splits a 14-field pipe-delimited response
 * into a ResponsePojo, with text for the response and bank codes looked up in caller-supplied
 * Properties. Smaller helpers read a class field by name through reflection and pick one item of
 * an '&'-separated memo.
 */
package com.chinaums.mis.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import com.chinaums.mis.bean.RequestPojo;
import com.chinaums.mis.bean.ResponsePojo;
import com.chinaums.mis.bean.TransCfx;
import com.chinaums.mis.bean.TransCfxMPay;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.regex.Pattern;

public class Tools {

	private static final String TAG = "tools";

	/**
	 * Checks run in order and the first failure wins: -11 type, -12 terminal, -13 operator, -14
	 * amount, -15 memo. For example, an amount of "100" has length 3, so the method returns -14
	 * before the memo is looked at.
	 */
	public static int CheckRequstIsRule(RequestPojo request) {
		if (request.getTransType().length() != 2) {
			// 交易类型由2个字节组成
			return -11;
		}
		if (request.getPosId().length() != 8) {
			// 终端号为8个字节
			return -12;
		}
		if (request.getOperId().length() != 8) {
			// 操作员号为8个字节
			return -13;
		}
		if (request.getAmount().length() != 12) {
			// 交易金额 12个字节
			return -14;
		}

		String tmpStr = request.getTransMemo();
		String[] tmpStrAry = tmpStr.split("&");
		// The first '&' item only has to match isInteger, so an empty first item also passes.
		if (!Tools.isInteger(tmpStrAry[0])) {
			return -15;
		}
		// 备注项的第一项须为整数
		// 返回 0 表示成功
		return 0;
	}

	/**
	 * Codes -1 to -5 follow the check order. The merchant id must be 15 or 16 chars, the terminal
	 * id 8, both encrypted values exactly 64, and the URL at least 5.
	 */
	public static int checkTransCfxMPayIsRule(TransCfxMPay transCfxMPay) {
		// 校验merchID
		if (transCfxMPay.getMerchID().length() < 15
				|| transCfxMPay.getMerchID().length() > 16) {
			// 商户号固定15位或16位
			return -1;
		}

		// 校验termID
		if (transCfxMPay.getTermID().length() != 8) {
			// 终端号固定8位
			return -2;
		}

		// 校验appidEncrypted
		if (transCfxMPay.getAppidEncrypted().length() != 64) {
			// 固定64位
			return -3;
		}

		// 校验appkeyEncrypted
		if (transCfxMPay.getAppkeyEncrypted().length() != 64) {
			// 固定64位
			return -4;
		}

		// 校验urlMPay
		if (transCfxMPay.getUrlMPay().length() < 5) {
			// 长度不少于5位
			return -5;
		}

		// 返回 0 通过校验
		return 0;
	}

	public static boolean isInteger(String str) { // 判断是否为整数

		// An optional sign is followed by zero or more digits, so "", "+" and "-7" match while
		// "12.5" does not.
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");

		return pattern.matcher(str).matches();

	}

	/**
	 * Only presence is checked. Any of the four fields being null gives -1, and non-null values
	 * are not inspected.
	 */
	public static int initTransCfx(TransCfx poscfx) {
		if (poscfx.getSsl_on() == null) {
			return -1;
		}
		if (poscfx.getIp() == null) {
			return -1;
		}
		if (poscfx.getPort() == null) {// port
			return -1;
		}
		if (poscfx.getTpdu() == null) {// tpdu
			return -1;
		}
		return 0;
	}

	@SuppressLint("NewApi")
	public static ResponsePojo parseResponseStr(String responseStr,
			Properties Respsonse, Properties BankName) {
		ResponsePojo response = new ResponsePojo();
		// String.split drops trailing empty strings. A reply whose last fields are empty therefore
		// yields fewer than 14 parts and is rejected below.
		String[] tmpStrings = responseStr.split("\\|");

		if (tmpStrings.length != 14) {
			Log.e(TAG, "解析字段数目不对");
			return null;
		}

		response.setRspCode(tmpStrings[0]);
		// Both description fields start as "". Properties.getProperty returns null for a missing
		// key, so an unknown code leaves the field null.
		response.setRspChin("");
		response.setCardNo(tmpStrings[1]);
		response.setAmount(tmpStrings[2]);
		response.setBankCode(tmpStrings[3]);

		response.setTraceNo(tmpStrings[4]);
		response.setBatchNo(tmpStrings[5]);
		response.setBankName("");
		response.setRefNo(tmpStrings[6]);
		response.setAuthNo(tmpStrings[7]);

		response.setSettleDate(tmpStrings[8]);
		response.setMerchId(tmpStrings[9]);
		response.setTermId(tmpStrings[10]);
		response.setTradeDate(tmpStrings[11]);
		response.setTradeTime(tmpStrings[12]);
		response.setTransMemo(tmpStrings[13]);

		if ((response.getRspCode() != null && !"".equals(response.getRspCode()
				.trim()))) {
			// The key is the trimmed code with a prefix. For example, " 00 " looks up "RSP_00".
			response.setRspChin(Respsonse.getProperty("RSP_"
					+ response.getRspCode().trim()));
		}

		if ((response.getBankCode() != null && !"".equals(response
				.getBankCode().trim()))) {
			response.setBankName(BankName.getProperty("BANKCODE_"
					+ response.getBankCode().trim()));
		}

		return response;
	}

	/**
	 * The class is loaded by name and the field named by code is read from a fresh no-arg
	 * instance. Any failure is printed and null is returned, as it is when the field's value is
	 * null.
	 */
	public static String codeToChineseDesc(String classname, String code) {
		Object object = null;
		Class cls;
		try {
			cls = Class.forName(classname);
			Field field = cls.getDeclaredField(code);
			field.setAccessible(true);
			object = field.get(cls.newInstance());

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (object != null) {
			return object.toString();
		} else {
			return null;
		}
	}

	/**
	 * 通过Memo分隔符获取Memo字段子串
	 */
	public static String ParseMemoByIndex(String Memo, int index) {
		// The index must exist. For example, "a&b&c" with index 1 gives "b", and index 3 throws
		// ArrayIndexOutOfBoundsException.
		String Memos[] = Memo.split("&");
		return Memos[index];
	}

}
