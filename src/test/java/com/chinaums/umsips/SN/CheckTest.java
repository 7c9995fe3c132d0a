package com.chinaums.umsips.SN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckTest {

	@Test
	public void licenceCheckRefuses() {
		assertFalse(new CheckSN().Check_SN("898310048990001",
				"0000000000000000000000000000000000000000000000000000000000000000"));
	}

	@Test
	public void getAppDecodesHexOfWholeBlocksOnly() {
		CheckAPP check = new CheckAPP();
		assertEquals("0123456789abcdef0123456789ABCDEF", check.Get_APP(
				"3031323334353637383961626364656630313233343536373839414243444546"));
		assertEquals("", check.Get_APP("616263"));
		assertEquals("", check.Get_APP("zz707069"));
	}
}
