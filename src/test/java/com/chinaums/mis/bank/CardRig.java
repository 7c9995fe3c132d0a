package com.chinaums.mis.bank;

import android.content.Context;
import android.os.Environment;

import com.chinaums.mis.bean.RequestPojo;
import com.chinaums.mis.bean.TransCfx;
import com.chinaums.umsips.CreateSDcardFile.Filetools;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.BankHost;
import standin.PinPad;
import standin.Pty;

/**
 * What an app does before its first card transaction, with the pad on a pty and the bank host
 * stand-in on loopback.
 */
public class CardRig implements AutoCloseable {
	public static final String MCHT = "898310048990001";
	public static final String TERM = "10000001";
	public static final long LIMIT = 100000;

	public final Context context = RuntimeEnvironment.getApplication();
	public final BankHost host;
	public final PinPad pad;
	public final Pty pty;
	public final BankDAO dao;
	public final List<String> notices = new CopyOnWriteArrayList<String>();

	public CardRig(File dir, boolean messageHeader) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Filetools.initAssets(context);
		host = new BankHost(LIMIT);
		pty = new Pty(dir);
		pad = new PinPad(messageHeader);
		pad.start(pty.in(), pty.out());
		dao = new BankDAO(context);
		dao.getCallBack((code, tips) -> notices.add(code + ":" + tips));
	}

	public TransCfx cfx(int sslOn) {
		return cfx(host, sslOn, pty.path);
	}

	/** Settings for the pad on devPath (a serial port) and the host stand-in's port for sslOn. */
	public static TransCfx cfx(BankHost host, int sslOn, String devPath) {
		TransCfx cfx = new TransCfx();
		cfx.setSsl_on(sslOn);
		cfx.setIp("127.0.0.1");
		cfx.setPort(sslOn == 0 ? host.plainPort() : sslOn == 1 ? host.sdkPort() : host.tlsPort());
		cfx.setTpdu("6000030000");
		cfx.setDevPath(devPath);
		cfx.setBaudRate(9600);
		cfx.setPosConnMode(0);
		cfx.setMchtId(MCHT);
		cfx.setTermId(TERM);
		cfx.setAuthSN("");
		return cfx;
	}

	public static RequestPojo request(String type, String amount, String memo) {
		RequestPojo r = new RequestPojo();
		r.setTransType(type);
		r.setPosId("00000001");
		r.setOperId("00000001");
		r.setAmount(amount);
		r.setTransMemo(memo);
		return r;
	}

	public static String workPath() {
		return FileTools.getSdcardDir() + "/umsips/";
	}

	public static String receipt() throws IOException {
		File f = new File(workPath(), "receipt.txt");
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Override
	public void close() throws Exception {
		pty.close();
		host.close();
	}
}
