/*
 * Runs card trades through BankDAO.bankall against a CardRig, which supplies the dao, a host, a
 * pad, a serial pty and the list of pad notices. Each test must call rig first, because the
 * helpers read the rig field, and tearDown closes whatever rig was built. Requests come from
 * CardRig.request with a type, a twelve-digit amount in fen and a memo. Assertions read the
 * ResponsePojo and the receipt text from CardRig.receipt.
 */
package com.chinaums.mis.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinaums.mis.bean.ResponsePojo;
import com.chinaums.mis.bean.TransCfx;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BankDAOCardTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by rig and used by tearDown; it stays null if a test fails before building one, and
	 * tearDown then skips the close.
	 */
	private CardRig rig;

	/**
	 * The messageHeader flag is passed through to CardRig; only saleOverThePublicNetworkSdk sets
	 * it true.
	 */
	private CardRig rig(boolean messageHeader) throws Exception {
		rig = new CardRig(tmp.getRoot(), messageHeader);
		return rig;
	}

	@After
	public void tearDown() throws Exception {
		if (rig != null) {
			rig.close();
		}
	}

	@Test
	public void saleIsApprovedOverThePlainLink() throws Exception {
		rig(false);
		rig.host.pauseMs = 300; // the answer comes in two segments
		// "000000001000" is 1000 fen, which the receipt asserts below as "10.00 元".
		ResponsePojo r = rig.dao.bankall(rig.cfx(0), CardRig.request("00", "000000001000", "00"));
		assertEquals("00", r.getRspCode());
		assertEquals("000000001000", r.getAmount());
		assertEquals("000001", r.getTraceNo());
		assertEquals("000000100001", r.getRefNo());
		assertEquals("中国工商银行", r.getBankName());
		String receipt = CardRig.receipt();
		assertTrue(receipt, receipt.contains("卡号: 622202*********0123"));
		assertTrue(receipt, receipt.contains("发卡行: 中国工商银行"));
		assertTrue(receipt, receipt.contains("金额: 10.00 元"));
		assertTrue(rig.notices.contains("01:请刷卡或请插卡"));
		// The pad's notices are recorded as code:text, so this checks that the pad's own notice
		// reached the notice list.
		assertTrue(rig.notices.contains("NN:" + standin.PinPad.NOTICE));
	}

	/**
	 * Shortcut that builds the request with CardRig.request and sends it through the current rig's
	 * dao.
	 */
	private ResponsePojo bankall(TransCfx cfx, String type, String amount, String memo) throws Exception {
		return rig.dao.bankall(cfx, CardRig.request(type, amount, memo));
	}

	@Test
	public void saleAboveTheHostLimitGivesThePadsRefusal() throws Exception {
		rig(false);
		// 200000 fen is 2000.00 元; the host's 51 and its Chinese text come back unchanged in the
		// ResponsePojo.
		ResponsePojo r = bankall(rig.cfx(0), "00", "000000200000", "00");
		assertEquals("51", r.getRspCode());
		assertEquals("余额不足", r.getRspChin());
	}

	@Test
	public void saleOverThePublicNetworkSdk() throws Exception {
		rig(true);
		ResponsePojo r = bankall(rig.cfx(1), "00", "000000001000", "00");
		assertEquals("00", r.getRspCode());
		assertEquals("000001", r.getTraceNo());
	}

	@Test
	public void saleOverTls() throws Exception {
		rig(false);
		rig.host.pauseMs = 500; // longer than the frame's length in ms, well within SocketTimeOut
		ResponsePojo r = bankall(rig.cfx(2), "00", "000000001000", "00");
		assertEquals("00", r.getRspCode());
		assertEquals("000001", r.getTraceNo());
	}

	@Test
	public void voidOfTheSaleAndAVoidWithoutItsTrace() throws Exception {
		rig(false);
		assertEquals("00", bankall(rig.cfx(0), "00", "000000001000", "00").getRspCode());
		// The memo "00&000001" carries the original trace after the ampersand; the void gets the
		// next trace, 000002, and its receipt shows the amount as negative.
		ResponsePojo r = bankall(rig.cfx(0), "01", "000000001000", "00&000001");
		assertEquals("00", r.getRspCode());
		assertEquals("000002", r.getTraceNo());
		assertTrue(CardRig.receipt().contains("交易类型: 消费撤销"));
		assertTrue(CardRig.receipt().contains("金额: -10.00 元"));
		// With no trace after the memo's first field, the void is refused with 05.
		assertEquals("05", bankall(rig.cfx(0), "01", "000000001000", "00").getRspCode());
	}

	@Test
	public void settlementPrintsTheTotalsOfTheTradesDone() throws Exception {
		rig(false);
		bankall(rig.cfx(0), "00", "000000001000", "00");
		bankall(rig.cfx(0), "00", "000000002000", "00");
		// Trace 000002 is the 20.00 sale, so after this void only the 10.00 sale is left: 1 sale,
		// 10.00 元 in total.
		bankall(rig.cfx(0), "01", "000000002000", "00&000002");
		assertEquals("00", bankall(rig.cfx(0), "04", "000000000000", "00").getRspCode());
		String receipt = CardRig.receipt();
		assertTrue(receipt, receipt.contains("消费笔数: 1 "));
		assertTrue(receipt, receipt.contains("消费金额: 10.00 元"));
		assertTrue(receipt, receipt.contains("批次号: 000001"));
		assertTrue(receipt, receipt.contains("总金额: 10.00 元"));
		// This trade comes after the first settlement, and the next total is -25.00 rather than
		// -15.00, so the totals start again after each settlement and type 03 counts as negative.
		bankall(rig.cfx(0), "03", "000000002500", "00");
		assertEquals("00", bankall(rig.cfx(0), "04", "000000000000", "00").getRspCode());
		assertTrue(CardRig.receipt(), CardRig.receipt().contains("总金额: -25.00 元"));
	}

	@Test
	public void settlementUnderAppType05PrintsThePacketSlip() throws Exception {
		rig(false);
		// A memo of 05 makes the settlement print the packet slip, which ends in "\n\ncutpaper\n",
		// instead of the lined receipt.
		assertEquals("00", bankall(rig.cfx(0), "00", "000000001000", "05").getRspCode());
		assertEquals("00", bankall(rig.cfx(0), "04", "000000000000", "05").getRspCode());
		String receipt = CardRig.receipt();
		assertTrue(receipt, receipt.contains("结算单\n商户编号:" + CardRig.MCHT));
		assertTrue(receipt, receipt.contains("消费笔数:1 金额(分):1000\n"));
		assertTrue(receipt, receipt.endsWith("\n\ncutpaper\n"));
	}

	@Test
	public void twoInARowThenReprintOfTheLast() throws Exception {
		rig(false);
		// Under memo 05 the reply memo is "05&000000000000&" even though the sale was for 1000
		// fen.
		assertEquals("05&000000000000&", bankall(rig.cfx(0), "00", "000000001000", "05").getTransMemo());
		ResponsePojo second = bankall(rig.cfx(0), "00", "000000003000", "00");
		assertEquals("00", second.getRspCode());
		assertEquals("000002", second.getTraceNo());
		assertEquals("00&000000003000", second.getTransMemo());
		// Reprint (type 06) is sent with a zero amount yet returns trace 000002 and 3000 fen, the
		// values of the last trade.
		ResponsePojo reprint = bankall(rig.cfx(0), "06", "000000000000", "00");
		assertEquals("00", reprint.getRspCode());
		assertEquals("000002", reprint.getTraceNo());
		assertEquals("000000003000", reprint.getAmount());
		assertTrue(CardRig.receipt().endsWith("金额: 30.00 元 \r\n备注: \r\n持卡人签名:\r\n"));
	}

	@Test
	public void appType05SaleAndReprintWithAnEmptyMemo2() throws Exception {
		rig(false);
		// With an empty memo2 on the pad, the 05 memo is still "05&000000000000&" for both the
		// sale and its reprint.
		rig.pad.memo2 = "";
		assertEquals("05&000000000000&", bankall(rig.cfx(0), "00", "000000001000", "05").getTransMemo());
		ResponsePojo reprint = bankall(rig.cfx(0), "06", "000000001000", "05");
		assertEquals("00", reprint.getRspCode());
		assertEquals("05&000000000000&", reprint.getTransMemo());
	}

	@Test
	public void testConnectionByPortByIniAndAMissingPort() throws Exception {
		rig(false);
		assertEquals("00", bankall(rig.cfx(0), "99", "000000000000", "00").getRspCode());
		TransCfx byIni = rig.cfx(0);
		// With no devPath, the port and baud rate are read from serialport.ini in the work path.
		byIni.setDevPath(null);
		Files.write(Paths.get(CardRig.workPath(), "serialport.ini"),
				("PINCOM=" + rig.pty.path + "\nBAUND=9600\n").getBytes(StandardCharsets.UTF_8));
		assertEquals("00", bankall(byIni, "99", "000000000000", "00").getRspCode());
		TransCfx missing = rig.cfx(0);
		missing.setDevPath(tmp.getRoot() + "/ttyNONE");
		// A device path that does not exist gives Y5 rather than an exception.
		assertEquals("Y5", bankall(missing, "99", "000000000000", "00").getRspCode());
	}

	@Test
	public void bankCancelWhileThePadWaitsForTheCardButNotAfterItsAck() throws Exception {
		rig(false);
		assertEquals("00", bankall(rig.cfx(0), "00", "000000001000", "00").getRspCode());
		// With no trade waiting for a card, BankCancel returns -1.
		assertEquals(-1, rig.dao.BankCancel());
		// The pad holds the card prompt for 3000 ms, so the cancel sent after 1000 ms arrives
		// while the sale is still waiting.
		rig.pad.cardWaitMs = 3000;
		AtomicReference<ResponsePojo> result = new AtomicReference<ResponsePojo>();
		Thread sale = new Thread(() -> {
			try {
				result.set(bankall(rig.cfx(0), "00", "000000001000", "00"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		sale.start();
		Thread.sleep(1000);
		assertEquals(0, rig.dao.BankCancel());
		sale.join(2000);
		assertEquals("Y5", result.get().getRspCode());
		// 1000 + 2500 ms outlasts the pad's 3000 ms wait. The next sale then gets trace 000002,
		// which shows the cancelled sale used up no trace number.
		Thread.sleep(2500);
		rig.pad.cardWaitMs = 0;
		ResponsePojo next = bankall(rig.cfx(0), "00", "000000003000", "00");
		assertEquals("00", next.getRspCode());
		assertEquals("000002", next.getTraceNo());
		assertTrue(CardRig.receipt().contains("金额: 30.00 元"));
	}
}
