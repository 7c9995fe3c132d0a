/*
 * Handles USB bulk communication with a POS device through Android's UsbManager, with integer
 * handles standing for opened devices. connect claims an interface that has bulk IN and OUT
 * endpoints and records its state in static maps under a new handle. send and recv look up that
 * handle to move link frames: STX, two length bytes, data, ETX, then an XOR check byte. disconnect
 * removes the handle and releases its resources. All of this state is static and shared across the
 * singleton returned by getInstance.
 */
package com.chinaums.umsips.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import com.chinaums.mis.utils.Convert;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

public class PaxUsb {
	private static final String TAG = "PaxUsb";
	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;
	private static final int MAX_BUF_SIZE = 10 * 1024;
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, UsbDevice> usbDevices = new HashMap<Integer, UsbDevice>();
	/**
	 * What an open handle needs beside its device: the connection, the claimed interface, its bulk
	 * endpoints and the request that reads the IN endpoint.
	 */
	private static class Opened {
		UsbDeviceConnection connection;
		UsbInterface usbInterface;
		UsbEndpoint in;
		UsbEndpoint out;
		UsbRequest request;
	}

	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Opened> opened = new HashMap<Integer, Opened>();
	/**
	 * Starts at 1 and increases under the class lock, so a handle is never reused or equal to the
	 * -1 failure value.
	 */
	private static int nextHandle = 1;
	private static PaxUsb paxUsb = null;

	private PaxUsb() {
	}

	public static PaxUsb getInstance() {
		if (PaxUsb.paxUsb == null) {
			synchronized (PaxUsb.class) {
				if (PaxUsb.paxUsb == null) {
					PaxUsb.paxUsb = new PaxUsb();
				}
			}
		}
		return PaxUsb.paxUsb;
	}


	private static UsbManager usbManager() {
		// Needs the Context held by ContextCom to reach the USB system service.
		return (UsbManager) ContextCom.getContext().getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Opens the device and claims its interface with a bulk IN and a bulk OUT endpoint. Gives the
	 * handle, or -1 for no device, no permission, or a device that won't open.
	 */
	@SuppressLint("NewApi")
	public int connect(UsbDevice device) {
		if (device == null) {

			return -1;
		}
		UsbManager manager = usbManager();
		if (!manager.hasPermission(device)) {
			Log.e(TAG, "no permission for " + device.getDeviceName());
			return -1;
		}
		Opened o = new Opened();
		// Stops at the first interface that has both a bulk IN and a bulk OUT endpoint. The
		// endpoints are reset for each interface, so endpoints from different interfaces are never
		// paired.
		for (int i = 0; i < device.getInterfaceCount() && (o.in == null || o.out == null); i++) {
			o.usbInterface = device.getInterface(i);
			o.in = null;
			o.out = null;
			for (int j = 0; j < o.usbInterface.getEndpointCount(); j++) {
				UsbEndpoint ep = o.usbInterface.getEndpoint(j);
				if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
						o.in = ep;
					} else {
						o.out = ep;
					}
				}
			}
		}
		if (o.in == null || o.out == null) {
			return -1;
		}
		// The device is opened only after a suitable interface is found, so an unsuitable device
		// is never opened.
		o.connection = manager.openDevice(device);
		if (o.connection == null) {
			return -1;
		}
		o.request = new UsbRequest();
		// Forced claiming detaches any kernel driver bound to the interface; the request is bound
		// to the IN endpoint that read uses. On failure the connection is closed, and no handle is
		// issued.
		if (!o.connection.claimInterface(o.usbInterface, true) || !o.request.initialize(o.connection, o.in)) {
			o.connection.close();
			return -1;
		}
		// Handle allocation and both map inserts happen under one lock, so the maps always hold
		// the same handles.
		synchronized (PaxUsb.class) {
			int handler = nextHandle++;
			usbDevices.put(handler, device);
			opened.put(handler, o);
			return handler;
		}
	}

	/**
	 * An unknown handle releases nothing but still logs success; known handles free the request,
	 * then the interface, then the connection.
	 */
	public void disconnect(int handler) {
		Opened o;
		synchronized (PaxUsb.class) {
			usbDevices.remove(handler);
			o = opened.remove(handler);
		}
		if (o != null) {
			o.request.close();
			o.connection.releaseInterface(o.usbInterface);
			o.connection.close();
		}

		Log.i(TAG, "disconnect success");
	}

	/**
	 * XOR of size bytes from bufpos. For example, 00 02 41 42 03 gives 02, then 43, then 01, then
	 * 02.
	 */
	private byte GenLRC(byte[] buf, int bufpos, int size) {
		byte lrc = 0;

		for (int i = bufpos; i < bufpos + size; i++) {
			lrc = (byte) (lrc ^ buf[i]);
		}
		return lrc;
	}

	// 组包: STX + 2字节长度 + 数据 + ETX + LRC
	public int send(byte[] data, int len, int handler) {
		// The frame is len+5 bytes; data must hold at least len bytes, and recv reads the length
		// high byte first.
		byte[] cmd = new byte[len + 5];

		Log.i(TAG, "data:" + ComDo.bytesToHexString(data));
		cmd[0] = STX;
		Convert.short2ByteArray((short) len, cmd, 1);
		System.arraycopy(data, 0, cmd, 3, len);
		cmd[3 + len] = ETX;
		// The check byte covers the length bytes, the data and ETX, but not STX.
		cmd[4 + len] = this.GenLRC(cmd, 1, 3 + len);
		Opened o = opened.get(handler);
		if (o == null) {
			return -1;
		}
		// Succeeds with 0 only when the whole frame goes out in one transfer within 5000 ms.
		return o.connection.bulkTransfer(o.out, cmd, cmd.length, 5000) == cmd.length ? 0 : -1;
	}

	/**
	 * Reads one link frame and gives its data; null on time-out or a bad frame.
	 */
	public byte[] recv(int iTimeout, int handler) {
		byte[] tmpByte = null;
		Opened o = opened.get(handler);
		if (o == null) {
			return tmpByte;
		}
		// iTimeout is treated as milliseconds here, and one deadline covers both the header read
		// and the body read.
		long deadline = System.currentTimeMillis() + iTimeout;
		byte[] head = read(o, 3, deadline);
		if (head == null || head[0] != STX) {
			return tmpByte;
		}
		// For example, a header of 02 00 0A gives len 10, so 12 more bytes are read: data, ETX and
		// the check byte.
		int len = (head[1] & 0xFF) << 8 | head[2] & 0xFF;
		byte[] rest = read(o, len + 2, deadline);
		if (rest == null) {
			return tmpByte;
		}
		byte[] frame = new byte[len + 5];
		System.arraycopy(head, 0, frame, 0, 3);
		System.arraycopy(rest, 0, frame, 3, len + 2);
		// A frame is rejected unless ETX sits right after the data and the check byte matches one
		// recomputed over the same span send uses.
		if (frame[3 + len] != ETX || frame[4 + len] != GenLRC(frame, 1, 3 + len)) {
			Log.e(TAG, "bad frame");
			return tmpByte;
		}
		tmpByte = new byte[len];
		System.arraycopy(frame, 3, tmpByte, 0, len);
		return tmpByte;
	}

	/**
	 * n bytes from the IN endpoint, queued on the handle's request; null on time-out.
	 */
	@SuppressLint("NewApi")
	private byte[] read(Opened o, int n, long deadline) {
		// Loops because a request can complete with fewer bytes than queued; each queue continues
		// from the buffer's current position.
		ByteBuffer buffer = ByteBuffer.allocate(n);
		try {
			while (buffer.hasRemaining()) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0 || !o.request.queue(buffer, buffer.remaining())) {
					return null;
				}
				// Fails if requestWait returns a request other than this handle's request.
				if (o.connection.requestWait(left) != o.request) {
					return null;
				}
			}
		} catch (TimeoutException e) {
			// The timed-out request is cancelled so it is not left queued on the endpoint.
			o.request.cancel();
			return null;
		}
		return buffer.array();
	}

	/**
	 * The attached devices.
	 */
	public ArrayList<UsbDevice> getDevices() {
		ArrayList<UsbDevice> devices = new ArrayList<UsbDevice>();
		devices.addAll(usbManager().getDeviceList().values());
		return devices;
	}

	/**
	 * The attached device whose name is path, else null.
	 */
	@SuppressLint("NewApi")
	public UsbDevice hasDevice(String path) {
		UsbDevice usb = null;
		// No match leaves the result null.
		for (UsbDevice device : getDevices()) {
			if (device.getDeviceName().equals(path)) {
				usb = device;
			}
		}
		return usb;
	}
}
