/*
 * Sends a message to a server and returns its reply, with a two-byte big-endian length header
 * added before sending and stripped after receiving. One path passes the framed message to a
 * native method and checks the header of what comes back, giving null on any fault. The other path
 * opens a plain TCP socket, retries the connect once on a fresh socket, writes the frame, then
 * reads the header and exactly that many body bytes into a 2048-byte buffer. That path returns an
 * empty array on any I/O failure and records it through FileTools.
 */
package com.chinaums.umsips.SocketDo;

import android.util.Log;

import com.chinaums.mis.bank.FileTools;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketDo {
	/**
	 * Log tag shared by both exchange paths.
	 */
	private String TAG = "SocketDo";

	// 字节数组转十六进制字符串, 空数组返回null
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking gives 0..255, so a negative byte such as 0xFF becomes "ff" and not an
			// eight-digit sign-extended value.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			// Single-digit values are padded, e.g. 0x0A gives "a", written as "0a", so each byte
			// takes exactly two characters.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * Wraps the native exchange: adds the length header, hands over the framed bytes, and strips
	 * the reply's header. Returns null when the reply is null, shorter than two bytes, or declares
	 * more body bytes than it holds.
	 */
	public byte[] POSSsl_ReadWriteToSrv(String HostName, int Port,
			String RootPath, byte[] TOPosCenterMSG, int WaitTimeOut) {
		// High byte is length/256 and low byte is length%256, e.g. 300 bytes give 0x01, 0x2C.
		byte HLen = (byte) ((TOPosCenterMSG.length) / 256);
		byte LLen = (byte) ((TOPosCenterMSG.length) % 256);
		byte[] AddLen2TOPOS = new byte[2 + TOPosCenterMSG.length];
		AddLen2TOPOS[0] = HLen;
		AddLen2TOPOS[1] = LLen;
		for (int i = 0; i < TOPosCenterMSG.length; i++) {
			AddLen2TOPOS[2 + i] = TOPosCenterMSG[i];
		}
		byte[] ResultStr = POSSslReadWriteToSrv(HostName, Port, RootPath,
				AddLen2TOPOS, WaitTimeOut);

		if (ResultStr == null) {
			Log.e(TAG, "null == ResultStr." );
			return null;
		}
		if (ResultStr.length < 2) {
			Log.e(TAG, "ResultStr too short.");
			return null;
		}
		int sHLen;
		int sLLen;
		int Len;
		sHLen = ResultStr[0] & 0xFF;// 将字节型转化成整型
		sLLen = ResultStr[1] & 0xFF;// 同上
		// Decodes the big-endian header, e.g. 0x01, 0x2C gives 1*256+44 = 300.
		Len = sHLen * 256 + sLLen;
		Log.i(TAG, "报文内容的长度是" + Len);
		// Copying Len bytes from offset 2 needs at least Len+2 bytes; any bytes after the body are
		// dropped.
		if (Len > ResultStr.length - 2) {
			Log.e(TAG, "ResultStr length field exceeds data.");
			return null;
		}
		// 提取去掉报文头的报文内容
		byte[] RetByte = new byte[Len];
		for (int i = 0; i < Len; i++) {
			RetByte[i] = ResultStr[2 + i];
		}
		return RetByte;

	}

	/**
	 * Called by POSSsl_ReadWriteToSrv with the message already framed; the wrapper expects the
	 * reply to carry the same two-byte header.
	 */
	public native byte[] POSSslReadWriteToSrv(String HostName, int Port,
			String RootPath, byte[] TOPosCenterMSG, int WaitTimeOut);

	/**
	 * Returns the reply body, or an empty array when both connects fail or the write or read
	 * fails. An unresolvable host throws UnknownHostException before any connect. The timeout is
	 * used in milliseconds for both the connect and each read.
	 */
	public byte[] ReadAndWriteToPosServer(String ServerHost, int Port,
			int timeout, byte[] SendMSG, String workpath)
			throws UnsupportedEncodingException, UnknownHostException {
		// 生成报文
		// 将要发送的报文长度转换成字节处理两个字节。
		// ＝＝＝＝＝＝＝＝发送报文的生成＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
		byte HLen = (byte) ((SendMSG.length) / 256);
		byte LLen = (byte) ((SendMSG.length) % 256);
		byte[] TOPosCenterMSG = new byte[2 + SendMSG.length];
		TOPosCenterMSG[0] = HLen;
		TOPosCenterMSG[1] = LLen;
		for (int i = 0; i < SendMSG.length; i++) {
			TOPosCenterMSG[2 + i] = SendMSG[i];
		}
		Log.i(TAG, "发送给pos中心的报文是" + bytesToHexString(SendMSG));
		// ＝＝＝＝＝＝＝＝＝＝＝发送报文生成完成＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
		Socket socket = new Socket();
		// Resolved once and reused by both connect attempts.
		InetAddress addr = InetAddress.getByName(ServerHost);// 将主机名或者IP地址解析成InetAddress
		Log.i(TAG, "ServerHost IP 地址是:" + ServerHost);
		try {
			// On failure control moves into the catch, which runs the whole second exchange itself
			// and never returns here.
			socket.connect(new InetSocketAddress(addr, Port), timeout);
		} catch (IOException e0) {
			FileTools.WriteLog_MSG(workpath, FileTools.getFileName(),
					FileTools.getLineNumber(),
					"ReadAndWriteToPosServer First Connection failed!Beign Second Connection...");
			try {
				// 重新新套接字，再连接
				socket = new Socket();
				Log.i(TAG, "ServerHost IP 地址是:" + ServerHost);
				socket.connect(new InetSocketAddress(addr, Port), timeout);
				Log.e(TAG, "socket.isConnected()是:" + socket.isConnected());
				// Without a read timeout, readFully could block for ever on a silent server; with
				// it, a SocketTimeoutException (an IOException) leads to the empty-array return.
				socket.setSoTimeout(timeout);
				OutputStream out = socket.getOutputStream();
				out.write(TOPosCenterMSG);
				out.flush();
				// ＝＝＝＝＝＝＝＝＝＝＝发送报文完成＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
				// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝报文接收＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
				byte[] ResultStr = new byte[2048];
				int sHLen;
				int sLLen;
				int Len;
				DataInputStream in = new DataInputStream(socket.getInputStream());
				// readFully blocks until both header bytes arrive, or throws EOFException if the
				// peer closes first.
				in.readFully(ResultStr, 0, 2);
				Log.i(TAG, "接受的报文是" + bytesToHexString(ResultStr));

				sHLen = ResultStr[0] & 0xFF;// 将字节型转化成整型
				sLLen = ResultStr[1] & 0xFF;// 同上
				Len = sHLen * 256 + sLLen;
				Log.i(TAG, "报文内容的长度是" + Len);
				// The header can declare up to 65535 bytes, but only 2046 fit; a longer reply
				// becomes an IOException and so an empty result.
				if (Len > ResultStr.length - 2) {
					socket.close();
					throw new IOException("response length exceeds buffer");
				}
				in.readFully(ResultStr, 2, Len);
				// 提取去掉报文头的报文内容
				byte[] RetByte = new byte[Len];
				for (int i = 0; i < Len; i++) {
					RetByte[i] = ResultStr[2 + i];
				}
				Log.i(TAG, "去掉多余的后的 报文内容" + bytesToHexString(RetByte));
				// ＝＝＝＝＝＝＝＝＝＝＝报文接收完成＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
				// 关闭socket
				socket.close();
				return RetByte;
			} catch (IOException e1) {
				FileTools.WriteLog_MSG(workpath, FileTools.getFileName(),
						FileTools.getLineNumber(),
						"ReadAndWriteToPosServer Second Connection failed!");

				// Failure is an empty array, not null; a reply whose header declares length 0
				// yields the same empty array.
				return new byte[0];
			}

		}
		// Reached only when the first connect succeeded.
		Log.e(TAG, "socket.isConnected()是:" + socket.isConnected());
		try {
			socket.setSoTimeout(timeout);
			OutputStream out = socket.getOutputStream();
			out.write(TOPosCenterMSG);
			out.flush();
			// ＝＝＝＝＝＝＝＝＝＝＝发送报文完成＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
			// ＝＝＝＝＝＝＝＝＝＝＝＝＝＝报文接收＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
			byte[] ResultStr = new byte[2048];
			int sHLen;
			int sLLen;
			int Len;
			DataInputStream in = new DataInputStream(socket.getInputStream());
			in.readFully(ResultStr, 0, 2);
			Log.i(TAG, "接受的报文是" + bytesToHexString(ResultStr));

			sHLen = ResultStr[0] & 0xFF;// 将字节型转化成整型
			sLLen = ResultStr[1] & 0xFF;// 同上
			Len = sHLen * 256 + sLLen;
			Log.i(TAG, "报文内容的长度是" + Len);
			if (Len > ResultStr.length - 2) {
				socket.close();
				throw new IOException("response length exceeds buffer");
			}
			in.readFully(ResultStr, 2, Len);
			// 提取去掉报文头的报文内容
			byte[] RetByte = new byte[Len];
			for (int i = 0; i < Len; i++) {
				RetByte[i] = ResultStr[2 + i];
			}
			Log.i(TAG, "去掉多余的后的 报文内容" + bytesToHexString(RetByte));
			// ＝＝＝＝＝＝＝＝＝＝＝报文接收完成＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
			// 关闭socket
			socket.close();
			return RetByte;

		} catch (IOException e2) {
			FileTools
					.WriteLog_MSG(workpath, FileTools.getFileName(),
							FileTools.getLineNumber(),
							"ReadAndWriteToPosServer First Connection Succ,Write Or Read Failed!");

			// Same empty-array failure value as the retry path.
			return new byte[0];
		}

	}
}
