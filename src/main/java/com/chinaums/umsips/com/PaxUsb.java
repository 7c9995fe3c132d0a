package com.chinaums.umsips.com;

import android.annotation.SuppressLint;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.chinaums.mis.utils.Convert;

import java.util.ArrayList;
import java.util.HashMap;

public class PaxUsb {
	private static final String TAG = "PaxUsb";
	private static final byte STX = 0x02;
	private static final byte ETX = 0x03;
	private static final int MAX_BUF_SIZE = 10 * 1024;
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, UsbDevice> usbDevices = new HashMap<Integer, UsbDevice>();
	private static PaxUsb paxUsb = null;

	private PaxUsb() {
	}

	/**
	 * The second check inside the lock stops two threads from both creating an instance.
	 */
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


	@SuppressLint("NewApi")
	public int connect(UsbDevice device) {
		if (device == null) {

			return -1;
		}
		return -1;

	}

	public void disconnect(int handler) {
		

		Log.i(TAG, "disconnect success");
	}

	/**
	 * XOR of size bytes starting at bufpos. For example, 0x01, 0x02, 0x03 give 0x00.
	 */
	private byte GenLRC(byte[] buf, int bufpos, int size) {
		byte[] testbuf = new byte[size];
		System.arraycopy(buf, bufpos, testbuf, 0, size);
		byte lrc = 0;

		for (byte b : testbuf) {
			lrc = (byte) (lrc ^ b);
		}
		testbuf = null;
		return lrc;
	}

	// 组包: STX + 2字节长度 + 数据 + ETX + LRC
	public int send(byte[] data, int len, int handler) {
		// Frame size is len + 5. The LRC covers indices 1..3+len: the length bytes, the data and
		// ETX, but not STX. For len 4 the frame is 9 bytes and the LRC covers indices 1..7.
		byte[] cmd = new byte[len + 5];

		Log.i(TAG, new StringBuilder("data:").append(ComDo.bytesToHexString(data)).toString());
		cmd[0] = STX;
		Convert.short2ByteArray((short) len, cmd, 1);
		System.arraycopy(data, 0, cmd, 3, len);
		cmd[3 + len] = ETX;
		cmd[4 + len] = this.GenLRC(cmd, 1, 3 + len);
		return -1;
	}

	public byte[] recv(int iTimeout, int handler) {
		byte[] tmpByte = null;
		return tmpByte;
	}

	public ArrayList<UsbDevice> getDevices() {
		ArrayList<UsbDevice> devices = new ArrayList<UsbDevice>();
		return devices;
	}


	@SuppressLint("NewApi")
	public UsbDevice hasDevice(String path) {
		UsbDevice usb = null;
		return usb;
	}
}
