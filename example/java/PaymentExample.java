/*
 * Builds the device side first (mounted storage, a pty with a PinPad on its streams, a BankHost
 * and an MPayGateway), then drives BankDAO as an app would: a card sale, then a scan-code sale,
 * then it prints the receipt file. All three resources sit in one try-with-resources, so they stay
 * open for both bankall calls and close in reverse order afterwards.
 */
import android.content.Context;
import android.os.Environment;

import com.chinaums.mis.bank.BankDAO;
import com.chinaums.mis.bean.RequestPojo;
import com.chinaums.mis.bean.TransCfx;
import com.chinaums.mis.bean.TransCfxMPay;
import com.chinaums.umsips.CreateSDcardFile.Filetools;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BankHost;
import standin.MPayGateway;
import standin.PinPad;
import standin.Pty;

/**
 * One card sale and one scan-code sale, as a cash-register app makes them. Robolectric plays the
 * device; the stand-ins in stubs/ play the PIN pad, the bank host and the MPay gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {
	static final String APPID = "10037e6f66f2d0f901672aa27d690006";
	static final String APPKEY = "47e52ee00ea102ed8caa9e14e8292c6f";

	@Test
	public void run() throws Exception {
		// The device's part: external storage, the pad on a serial port, the host, the gateway.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try (BankHost host = new BankHost(100000);
				Pty pty = new Pty(Files.createTempDirectory("pad").toFile());
				MPayGateway gateway = new MPayGateway(APPID, APPKEY)) {
			// The pad is running on the pty's streams before the first bankall, which reaches it
			// through pty.path below.
			new PinPad(false).start(pty.in(), pty.out());
			Context context = RuntimeEnvironment.getApplication();

			// The app's part.
			Filetools.initAssets(context);
			BankDAO dao = new BankDAO(context);
			// Each notice arrives as its two-character code and its text and is printed.
			dao.getCallBack((code, tips) -> System.out.println("notice " + code + ": " + tips));

			TransCfx card = new TransCfx();
			// By TransCfx's field notes, ssl_on 0 is the dedicated-line mode and posConnMode 0 is
			// the serial port, which is why the host's plain port and the pty's path are given.
			card.setSsl_on(0);
			card.setIp("127.0.0.1");
			card.setPort(host.plainPort());
			// Ten hex digits, the form TransCfx notes for tpdu.
			card.setTpdu("6000030000");
			card.setDevPath(pty.path);
			card.setBaudRate(9600);
			card.setPosConnMode(0);
			card.setMchtId("898310048990001");
			card.setTermId("10000001");
			// 000000001000 is 1000 fen, that is 10.00, and memo "00" has only field 0.
			System.out.println(dao.bankall(card, request("00", "000000001000", "00")));

			TransCfxMPay mpay = new TransCfxMPay();
			mpay.setMerchID("898310048990001");
			mpay.setTermID("10000001");
			// hex doubles the length, so each 32-character credential becomes the 64 characters
			// TransCfxMPay's fields note.
			mpay.setAppidEncrypted(hex(APPID));
			mpay.setAppkeyEncrypted(hex(APPKEY));
			mpay.setUrlMPay(gateway.url());
			mpay.setMerchName("测试商户");
			// The amount is 2000 fen, that is 20.00; the memo's field 0 is "07", followed by three
			// more '&' fields.
			System.out.println(dao.bankall(mpay, request("00", "000000002000", "07&284512345678901234&ORDER-1&demo")));

			// Files.readAllBytes throws when receipt.txt is absent, so the test fails if no
			// receipt was written under umsips.
			System.out.println(new String(Files.readAllBytes(
					Paths.get(Environment.getExternalStorageDirectory().getPath(), "umsips", "receipt.txt")),
					StandardCharsets.UTF_8));
		}
	}

	/**
	 * POS and operator numbers are fixed at eight digits each, as RequestPojo notes; only the
	 * type, amount and memo vary per call.
	 */
	static RequestPojo request(String transType, String amount, String memo) {
		RequestPojo request = new RequestPojo();
		request.setTransType(transType);
		request.setPosId("00000001");
		request.setOperId("00000001");
		request.setAmount(amount);
		request.setTransMemo(memo);
		return request;
	}

	/** The gateway's credentials as the stand-in for their decryption reads them: hex. */
	static String hex(String s) {
		// Each ASCII byte becomes two lowercase hex digits, so "ab" gives "6162".
		StringBuilder b = new StringBuilder();
		for (byte c : s.getBytes(StandardCharsets.US_ASCII)) {
			b.append(String.format("%02x", c));
		}
		return b.toString();
	}
}
