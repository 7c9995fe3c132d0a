package com.chinaums.mis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.chinaums.mis.bean.RequestPojo;
import com.chinaums.mis.bean.ResponsePojo;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void parseResponseStrLooksUpCodeAndBankNames() {
		Properties rsp = new Properties();
		rsp.setProperty("RSP_00", "交易成功");
		Properties bank = new Properties();
		bank.setProperty("BANKCODE_0102", "中国工商银行");
		ResponsePojo r = Tools.parseResponseStr(
				"00|6222021234567890123|000000001000|0102|000001|000002|100000000001|500001|1216|898310048990001|10000001|1216|101010|00&memo",
				rsp, bank);
		assertEquals("00", r.getRspCode());
		assertEquals("交易成功", r.getRspChin());
		assertEquals("中国工商银行", r.getBankName());
		assertEquals("000001", r.getTraceNo());
		assertEquals("101010", r.getTradeTime());
		assertEquals("00&memo", r.getTransMemo());
		assertNull(Tools.parseResponseStr("00|6222|000000001000", rsp, bank));
	}

	@Test
	public void checkRequstIsRuleNamesTheFirstBadField() {
		assertEquals(0, Tools.CheckRequstIsRule(request("00", "00000001", "00000001", "000000001000", "00")));
		assertEquals(-11, Tools.CheckRequstIsRule(request("0", "00000001", "00000001", "000000001000", "00")));
		assertEquals(-12, Tools.CheckRequstIsRule(request("00", "001", "00000001", "000000001000", "00")));
		assertEquals(-13, Tools.CheckRequstIsRule(request("00", "00000001", "01", "000000001000", "00")));
		assertEquals(-14, Tools.CheckRequstIsRule(request("00", "00000001", "00000001", "1000", "00")));
		assertEquals(-15, Tools.CheckRequstIsRule(request("00", "00000001", "00000001", "000000001000", "ab&1")));
	}

	static RequestPojo request(String type, String posId, String operId, String amount, String memo) {
		RequestPojo r = new RequestPojo();
		r.setTransType(type);
		r.setPosId(posId);
		r.setOperId(operId);
		r.setAmount(amount);
		r.setTransMemo(memo);
		return r;
	}
}
