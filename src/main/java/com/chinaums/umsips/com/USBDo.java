/*
 * Offers serial-port style open, close, send and receive calls backed by one shared USB helper and
 * handed out as a lazily created singleton; receive also logs any data as hex.
 */
package com.chinaums.umsips.com;

import android.annotation.SuppressLint;
import android.util.Log;

/**
 * 通讯接口实现类
 */
@SuppressLint("NewApi")
public class USBDo {
	private final static String TAG = "USBDo";

	private PaxUsb paxUsb = PaxUsb.getInstance();

	private USBDo() {
		Log.i(TAG, "new " + TAG);
	}
	
	private static USBDo usbDo = null;
	/**
	 * Creation happens inside a lock on the class, and the null test is repeated there because
	 * another thread may have built the instance while this one waited.
	 */
	public static USBDo getInstance(){
		if(usbDo == null){
			synchronized (USBDo.class) {
				if(usbDo == null){
					usbDo = new USBDo();
				}
			}
		}
		
		return usbDo;
		
	}
	
	@SuppressLint("NewApi")
	public int OpenCom_USB(String port, int baud){
		Log.d(TAG, "OpenCom_USB");
		return paxUsb.connect(paxUsb.hasDevice(port));
	}
	
	public int CloseCom_USB(int nComNumber){
		Log.d(TAG, "CloseCom_USB");
		paxUsb.disconnect(nComNumber);
		return 0;
	}
	
	public int SendToRS232_USB(byte[] sendbuf, int sendlen, int nComNumber){
		return paxUsb.send(sendbuf, sendlen, nComNumber);
	}
	
	public byte[] RecvFromRs232_USB(int nComNumber, int nWaitSec) {
        String tmpStr = " ";
        // The wait arrives in seconds and is passed on in milliseconds, so 3 becomes 3000.
        byte[] recvbuf = paxUsb.recv(nWaitSec * 1000, nComNumber);
        if (recvbuf != null && recvbuf.length > 0) {
            tmpStr = ComDo.bytesToHexString(recvbuf);
        }

        Log.i(TAG, "recv succ!lenth[" + (recvbuf == null ? 0 : recvbuf.length) + "]"

                + "tmpStr[" + tmpStr + "]");

        return recvbuf;
    }
	public static void main(String[] args) {
	}
	
}
