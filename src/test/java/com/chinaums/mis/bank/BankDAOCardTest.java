package com.chinaums.mis.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinaums.mis.bean.ResponsePojo;
import com.chinaums.mis.bean.TransCfx;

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
	private CardRig rig;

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
		assertTrue(rig.notices.contains("NN:" + standin.PinPad.NOTICE));
	}
}
