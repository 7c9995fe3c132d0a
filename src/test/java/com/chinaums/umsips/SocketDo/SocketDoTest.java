package com.chinaums.umsips.SocketDo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chinaums.mis.bank.BankDAO;
import com.chinaums.mis.utils.CopyPemToSDcard;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BankHost;

@RunWith(RobolectricTestRunner.class)
public class SocketDoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final byte[] TPDU = { 0x60, 0x00, 0x03, 0x00, 0x00 };

	private static byte[] message() {
		byte[] text = "0200|01|000000000100|6222021234567890123|000001|000001|898310048990001|10000001"
				.getBytes(StandardCharsets.UTF_8);
		byte[] msg = new byte[TPDU.length + text.length];
		System.arraycopy(TPDU, 0, msg, 0, TPDU.length);
		System.arraycopy(text, 0, msg, TPDU.length, text.length);
		return msg;
	}

	private static String answer(byte[] reply) {
		for (int i = 0; i < TPDU.length; i++) {
			assertEquals(TPDU[i], reply[i]);
		}
		return new String(reply, TPDU.length, reply.length - TPDU.length, StandardCharsets.UTF_8);
	}

	@Test
	public void tlsExchangeTrustsTheCopiedCertificate() throws Exception {
		new BankDAO(RuntimeEnvironment.getApplication()); // loads the TLS link
		String pem = tmp.getRoot() + "/miscert.pem";
		assertEquals(0, new CopyPemToSDcard().copyPemToSD(2, pem));
		try (BankHost host = new BankHost(1000)) {
			byte[] msg = message();
			byte[] reply = new SocketDo().POSSsl_ReadWriteToSrv("127.0.0.1", host.tlsPort(), pem, msg, 5000);
			assertTrue(answer(reply).startsWith("00|"));
			assertNull(new SocketDo().POSSsl_ReadWriteToSrv("127.0.0.1", host.tlsPort(), tmp.getRoot() + "/none.pem",
					msg, 5000));
		}
	}

	@Test
	public void plainExchangeAndNothingListening() throws Exception {
		String work = tmp.getRoot().getPath();
		try (BankHost host = new BankHost(1000)) {
			byte[] reply = new SocketDo().ReadAndWriteToPosServer("127.0.0.1", host.plainPort(), 5000, message(), work);
			assertTrue(answer(reply).startsWith("00|"));
		}
		int port;
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		assertEquals(0, new SocketDo().ReadAndWriteToPosServer("127.0.0.1", port, 5000, message(), work).length);
	}
}
