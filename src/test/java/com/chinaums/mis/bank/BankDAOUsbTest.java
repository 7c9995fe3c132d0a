package com.chinaums.mis.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Parcelable;

import com.chinaums.mis.bean.ResponsePojo;
import com.chinaums.mis.bean.TransCfx;
import com.chinaums.umsips.CreateSDcardFile.Filetools;
import com.chinaums.umsips.com.PaxUsb;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import standin.BankHost;
import standin.PinPad;

@RunWith(RobolectricTestRunner.class)
public class BankDAOUsbTest {
	static final String DEVICE = "/dev/bus/usb/001/002";

	private final Context context = RuntimeEnvironment.getApplication();
	private final PinPad pad = new PinPad(false);
	private BankHost host;
	private Thread bridge;
	private BankDAO dao;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Filetools.initAssets(context);
		host = new BankHost(CardRig.LIMIT);
		attachPad();
		dao = new BankDAO(context);
		dao.getCallBack((code, tips) -> { });
	}

	@After
	public void tearDown() throws Exception {
		if (bridge != null) {
			bridge.interrupt();
		}
		host.close();
	}

	/** A device with one interface with a bulk IN and a bulk OUT endpoint, attached with permission. */
	private void attachPad() throws Exception {
		UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
		UsbInterface usbInterface = new UsbInterface(0, 0, "pad", 255, 0, 0);
		usbInterface.setEndpoints(new Parcelable[] { in, out });
		UsbConfiguration configuration = new UsbConfiguration(1, "pad", 0, 0);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		UsbDevice device = new UsbDevice.Builder(DEVICE, 0x1234, 0x5678, 0, 0, 0, "stand-in", "pad", "1.0",
				new UsbConfiguration[] { configuration }, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		shadowOf(manager).addOrUpdateUsbDevice(device, true);
		bridge = new Thread(this::serveEachConnection);
		bridge.setDaemon(true);
		bridge.start();
	}

	/** Serves the pipes of each connection that PaxUsb opens with the PIN pad stand-in. */
	private void serveEachConnection() {
		Set<Object> served = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
		try {
			Field opened = PaxUsb.class.getDeclaredField("opened");
			opened.setAccessible(true);
			while (!Thread.currentThread().isInterrupted()) {
				for (Object o : new ArrayList<Object>(((Map<?, ?>) opened.get(null)).values())) {
					Field f = o.getClass().getDeclaredField("connection");
					f.setAccessible(true);
					UsbDeviceConnection connection = (UsbDeviceConnection) f.get(o);
					if (served.add(connection)) {
						ShadowUsbDeviceConnection shadow = shadowOf(connection);
						pad.start(shadow.getOutgoingDataStream(), new OutputStream() {
							@Override
							public void write(int b) {
								write(new byte[] { (byte) b }, 0, 1);
							}

							@Override
							public void write(byte[] b, int off, int len) {
								shadow.writeIncomingData(Arrays.copyOfRange(b, off, off + len));
							}
						});
					}
				}
				Thread.sleep(5);
			}
		} catch (InterruptedException e) {
			// done
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private TransCfx cfx(String devPath) {
		TransCfx cfx = CardRig.cfx(host, 0, devPath);
		cfx.setPosConnMode(1);
		return cfx;
	}

	@Test
	public void saleOverUsbGivesWhatTheSerialPortGives() throws Exception {
		ResponsePojo r = dao.bankall(cfx(DEVICE), CardRig.request("00", "000000001000", "00"));
		assertEquals("00", r.getRspCode());
		assertEquals("000001", r.getTraceNo());
		assertEquals("000000100001", r.getRefNo());
		assertEquals("中国工商银行", r.getBankName());
		assertTrue(CardRig.receipt().contains("卡号: 622202*********0123"));
	}

	@Test
	public void testConnectionOverUsbAndADeviceNotAttached() throws Exception {
		assertEquals("00", dao.bankall(cfx(DEVICE), CardRig.request("99", "000000000000", "00")).getRspCode());
		assertEquals("Y5", dao.bankall(cfx("/dev/bus/usb/009/009"), CardRig.request("99", "000000000000", "00"))
				.getRspCode());
	}
}
