/*
 * Runs scan-code trades through BankDAO.bankall, and once through BscanCDaoImpl directly, against
 * an MPayGateway listening at gateway.url(). setUp builds a new gateway and dao for each test, and
 * tearDown closes the gateway. Memos are ampersand-separated and begin with 07. Reply memos are
 * split on "&" to get order ids, wallet names and traces. Tests also read tradelogmpay.txt and
 * receipt.txt from the work path.
 */
package com.chinaums.mis.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.chinaums.mis.bean.ResponsePojo;
import com.chinaums.mis.bean.TransCfxMPay;
import com.chinaums.umsips.CreateSDcardFile.Filetools;
import com.chinaums.umsips.mpay.bscanc.BscanCDao;
import com.chinaums.umsips.mpay.bscanc.BscanCDaoImpl;
import com.chinaums.umsips.mpay.entity.MPayBean;
import com.chinaums.umsips.mpay.entity.RequestPojoInter;
import com.chinaums.umsips.mpay.entity.ResponsePojoInter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.MPayGateway;

@RunWith(RobolectricTestRunner.class)
public class BankDAOMPayTest {
	static final String APPID = "10037e6f66f2d0f901672aa27d690006";
	static final String APPKEY = "47e52ee00ea102ed8caa9e14e8292c6f";
	static final String ALIPAY_CODE = "284512345678901234";
	static final String WECHAT_CODE = "134512345678901234";

	private MPayGateway gateway;
	private BankDAO dao;

	/**
	 * Marks external storage as mounted before initAssets runs and before BankDAO is built from
	 * the application context.
	 */
	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Filetools.initAssets(RuntimeEnvironment.getApplication());
		gateway = new MPayGateway(APPID, APPKEY);
		dao = new BankDAO(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		gateway.close();
	}

	/**
	 * Two lower-case hex digits per ASCII character; cfx passes the app id and key through it into
	 * the Encrypted setters.
	 */
	static String hex(String s) {
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes(StandardCharsets.US_ASCII)) {
			b.append(String.format("%02x", c));
		}
		return b.toString();
	}

	/**
	 * The key is a parameter so that refusals can send one that differs from the gateway's.
	 */
	private TransCfxMPay cfx(String appkey) {
		TransCfxMPay cfx = new TransCfxMPay();
		cfx.setMerchID(CardRig.MCHT);
		cfx.setTermID(CardRig.TERM);
		cfx.setAppidEncrypted(hex(APPID));
		cfx.setAppkeyEncrypted(hex(appkey));
		cfx.setUrlMPay(gateway.url());
		cfx.setMerchName("测试商户");
		return cfx;
	}

	private ResponsePojo pay(String type, String amount, String memo) throws Exception {
		return dao.bankall(cfx(APPKEY), CardRig.request(type, amount, memo));
	}

	/**
	 * Returns an empty string when the log is missing, so a failed contains check shows up as an
	 * assertion failure instead of an IOException.
	 */
	private static String tradelog() throws Exception {
		File f = new File(CardRig.workPath(), "tradelogmpay.txt");
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** A sale; gives its order id. */
	private String sale(String payCode, String amount) throws Exception {
		ResponsePojo r = pay("00", amount, "07&" + payCode + "&M" + System.nanoTime() + "&note");
		assertEquals("00", r.getRspCode());
		return r.getTransMemo().split("&")[1];
	}

	@Test
	public void salesWithAlipayAndWeChatCodes() throws Exception {
		ResponsePojo r = pay("00", "000000001000", "07&" + ALIPAY_CODE + "&ORD001&note");
		assertEquals("00", r.getRspCode());
		String[] memo = r.getTransMemo().split("&");
		// Field 5 of a sale's reply memo names the wallet, and the order id in field 1 is written
		// to the trade log.
		assertEquals(MPayGateway.ALIPAY, memo[5]);
		assertTrue(tradelog().contains(memo[1]));
		String receipt = CardRig.receipt();
		assertTrue(receipt, receipt.contains("支付串码：" + ALIPAY_CODE));
		assertTrue(receipt, receipt.contains("银商订单号：" + memo[1]));
		assertTrue(receipt, receipt.contains("金额: 10.00 元"));
		assertEquals(MPayGateway.WECHAT, pay("00", "000000002000", "07&" + WECHAT_CODE + "&ORD002&note")
				.getTransMemo().split("&")[5]);
	}

	@Test
	public void voidOfTheSaleButNotOfAnOrderNotLogged() throws Exception {
		String order = sale(ALIPAY_CODE, "000000001000");
		ResponsePojo r = pay("01", "000000001000", "07&" + order);
		assertEquals("00", r.getRspCode());
		assertTrue(CardRig.receipt().contains("金额: -10.00 元"));
		int calls = gateway.calls();
		// This order was never logged, so the void is refused with ER before any gateway call, as
		// the unchanged call count shows.
		assertEquals("ER", pay("01", "000000001000", "07&20260101000099").getRspCode());
		assertEquals(calls, gateway.calls());
	}

	@Test
	public void queryAndReprintOfTheSale() throws Exception {
		String order = sale(WECHAT_CODE, "000000001000");
		ResponsePojo query = pay("02", "000000000000", "07&x&" + order);
		assertEquals("00", query.getRspCode());
		// For a query the order id goes in memo field 2, and field 2 of the reply memo is "0";
		// field 6 of that memo must match the reprint's trace.
		assertEquals("0", query.getTransMemo().split("&")[2]);
		ResponsePojo reprint = pay("06", "000000000000", "07&x&" + order);
		assertEquals("00", reprint.getRspCode());
		assertEquals(query.getTransMemo().split("&")[6], reprint.getTraceNo());
		assertEquals("07&" + order + "&1000&无&无&" + MPayGateway.WECHAT, reprint.getTransMemo());
		String receipt = CardRig.receipt();
		assertTrue(receipt, receipt.contains("*****重打印*****"));
		assertTrue(receipt, receipt.contains("原交易成功！"));
	}

	@Test
	public void refundOfTheSale() throws Exception {
		String order = sale(ALIPAY_CODE, "000000001000");
		// A refund of 400 fen against the 1000-fen sale, with R1 as the third memo field; the log
		// records transType 03 and the receipt shows -4.00 元.
		assertEquals("00", pay("03", "000000000400", "07&" + order + "&R1").getRspCode());
		assertTrue(tradelog().contains("\"transType\":\"03\""));
		assertTrue(CardRig.receipt().contains("金额: -4.00 元"));
	}

	@Test
	public void activateTerminal() throws Exception {
		assertEquals("00", pay("05", "000000000000", "07").getRspCode());
	}

	@Test
	public void preAuthorisationItsVoidAndItsCompletion() throws Exception {
		// The card number goes in memo field 1. The auth number and trade date from this reply
		// become the memo of the void (11) and of the completion (12).
		ResponsePojo auth = pay("10", "000000005000", "07&6212345678901234&P1&note");
		assertEquals("00", auth.getRspCode());
		ResponsePojo v = pay("11", "000000005000", "07&" + auth.getAuthNo() + "&" + auth.getTradeDate());
		assertEquals("00", v.getRspCode());
		assertEquals(MPayGateway.UNIONPAY, v.getTransMemo().split("&")[1]);
		ResponsePojo again = pay("10", "000000005000", "07&6212345678901234&P2&note");
		ResponsePojo done = pay("12", "000000004000", "07&" + again.getAuthNo() + "&" + again.getTradeDate());
		assertEquals("00", done.getRspCode());
		assertTrue(tradelog().contains("\"transType\":\"12\""));
	}

	@Test
	public void settlementCountsEveryLoggedTradeAndRemovesTheLog() throws Exception {
		sale(ALIPAY_CODE, "000000001000");
		String wechat = sale(WECHAT_CODE, "000000002000");
		pay("01", "000000002000", "07&" + wechat);
		ResponsePojo auth = pay("10", "000000005000", "07&6212345678901234&P1&note");
		pay("12", "000000003000", "07&" + auth.getAuthNo() + "&" + auth.getTradeDate());
		// Sales of 10, 20 and 7 plus the completion of 30 make 4 sales totalling 67.00; minus the
		// 20.00 WeChat void, the total is 47.00.
		sale(WECHAT_CODE, "000000000700");
		assertEquals("00", pay("04", "000000000000", "07").getRspCode());
		String receipt = CardRig.receipt();
		assertTrue(receipt, receipt.contains("消费笔数: 4"));
		assertTrue(receipt, receipt.contains("消费金额: 67.00 元"));
		assertTrue(receipt, receipt.contains("微信钱包消费笔数: 2"));
		assertTrue(receipt, receipt.contains("微信钱包撤销金额: 20.00 元"));
		assertTrue(receipt, receipt.contains("银联扫码消费金额: 30.00 元"));
		assertTrue(receipt, receipt.contains("总计金额: 47.00 元"));
		assertFalse(new File(CardRig.workPath(), "tradelogmpay.txt").exists());
	}

	@Test
	public void detailsPrintOneReceiptPerLoggedTrade() throws Exception {
		sale(ALIPAY_CODE, "000000001000");
		sale(WECHAT_CODE, "000000002000");
		// Deletes the receipt first, so the two "交易明细" sections counted below can only come from
		// the 08 request.
		new File(CardRig.workPath(), "receipt.txt").delete();
		assertEquals("00", pay("08", "000000000000", "07").getRspCode());
		String receipt = CardRig.receipt();
		assertEquals(2, receipt.split("交易明细").length - 1);
		assertTrue(receipt, receipt.contains("金额: 20.00 元"));
	}

	@Test
	public void refusals() throws Exception {
		// A key that differs from the gateway's gives M3, a memo that starts with 00 gives E2, and
		// an amount that is not twelve digits gives E1.
		ResponsePojo wrongKey = dao.bankall(cfx("00000000000000000000000000000000"),
				CardRig.request("00", "000000001000", "07&" + ALIPAY_CODE + "&O1&note"));
		assertEquals("M3", wrongKey.getRspCode());
		assertEquals("E2", pay("00", "000000001000", "00&" + ALIPAY_CODE + "&O1&note").getRspCode());
		assertEquals("E1", pay("00", "1000", "07&" + ALIPAY_CODE + "&O1&note").getRspCode());
	}

	@Test
	public void gatewayCallWithoutBankDAO() throws Exception {
		// MPayBean carries the full pay URL, because BscanCDaoImpl is called here without going
		// through BankDAO.
		MPayBean bean = new MPayBean(APPID, APPKEY, CardRig.MCHT, CardRig.TERM, "",
				gateway.url() + "/v2/poslink/transaction/pay");
		BscanCDao mpay = BscanCDaoImpl.getInstance();
		ResponsePojoInter r = mpay.bankallInter(CardRig.workPath(), bean,
				new RequestPojoInter("00000001", "00000001", "00", "000000001000", "07&" + WECHAT_CODE + "&O1&note"));
		assertEquals("00", r.getRspCode());
		// The direct reply memo ends with the wallet name and the buyer's user name.
		assertTrue(r.getTransMemo().endsWith("&" + MPayGateway.WECHAT + "&buyer1234"));
		int calls = gateway.calls();
		// A memo without the order and note fields, or a null memo, gives M2 before any request is
		// sent, so the gateway call count stays the same.
		assertEquals("M2", mpay.bankallInter(CardRig.workPath(), bean,
				new RequestPojoInter("00000001", "00000001", "00", "000000001000", "07&" + WECHAT_CODE)).getRspCode());
		assertEquals("M2", mpay.bankallInter(CardRig.workPath(), bean,
				new RequestPojoInter("00000001", "00000001", "00", "000000001000", null)).getRspCode());
		assertEquals(calls, gateway.calls());
	}
}
