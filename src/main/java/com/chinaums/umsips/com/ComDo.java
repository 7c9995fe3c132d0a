/*
 * Provides serial-port I/O to a POS device, routing open, close, send and receive either to native
 * methods or to a USBDo singleton, depending on the mode given at construction. Ping_EMVPos builds
 * a ping packet, sends it and reads replies until one carries the same pack ID, then treats an ACK
 * byte as success. autoFindEmvposCom uses that ping to locate the device: first with the caller's
 * port and baud, then with the port and baud in serialport.ini copied into the work path, and
 * finally by scanning every tty device at 9600 and then 115200 baud. A port found by scanning is
 * written back into the ini file, so the next search can use it straight away. GetField cuts
 * FS-separated fields out of a received packet.
 */
package com.chinaums.umsips.com;

import android.util.Log;

import com.chinaums.mis.bank.FileTools;
import com.chinaums.mis.configProperties.LoadPropertiesFile;
import com.chinaums.mis.utils.CopyPropToSDcard;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

/**
 * 串口操作类
 * 
 */
public class ComDo {
	private int PackHead = 8;
	private String TAG = "ComDo";
	/**
	 * Packet type, path and ID are overwritten by each Ping_EMVPos call; the ID is read back to
	 * match replies.
	 */
	private byte PACK_TYPE;
	private byte PACK_PATH;
	private String PACK_ID;

	/**
	 * Text placed after the pack ID in each ping command.
	 */
	private static String TEST = "99";
	/**
	 * Field separator that GetField splits on.
	 */
	private static byte FS = 0x1C;
	/**
	 * Terminates the ping command string.
	 */
	private static byte GS = 0x1D;
	/**
	 * A reply byte at offset 8 equal to this value means the ping succeeded.
	 */
	private static byte ACK = 0x06;
	private static byte NAK = 0x07;

	private USBDo usbDo = null;
	/**
	 * Only the value 1 routes calls to USB; every other value uses the native serial methods.
	 */
	private Integer comMode = -1;// 0:com;1:usb
	private String serialPortIniFileName = "serialport.ini";
	private LoadPropertiesFile properiesFactory = new LoadPropertiesFile();

	static {
		// Loaded when the class initialises, so the native methods below can be resolved on first
		// call.
		System.loadLibrary("umsmis");
	}

	/**
	 * usbDo is fetched only for mode 1, so it stays null whenever the USB branches cannot run. A
	 * null mode throws NullPointerException when unboxed in the comparison.
	 */
	public ComDo(Integer mode) {

		comMode = mode;
		if (1 == mode) {
			usbDo = USBDo.getInstance();
		}

	}

	/**
	 * group 1 串口初始化 串口的使用一定要初始化 @param comFile 串口文件路径 @param comBaund 串口波特率
	 * @return 成功: 返回串口句柄; 失败: -1
	 **/
	public native int OpenComSo(String comFile, int comBaund);

	/**
	 * Both branches return a handle, with -1 meaning failure, per the native method's contract.
	 */
	public int OpenCom(String comFile, int comBaund) {
		if (comMode == 1) {
			Log.i(TAG, "OpenCom usb");
			return usbDo.OpenCom_USB(comFile, comBaund);
		} else {
			Log.i(TAG, "OpenCom com");
			return this.OpenComSo(comFile, comBaund);
		}

	}

	/**
	 * group 9 串口关闭 串口使用结束后,一定要关闭串口 @param comPort 串口句柄，由OpenCom()产生
	 * @return 0: 成功 -1: 失败
	 **/
	public native int CloseComSo(int comPort);

	public int CloseCom(int handle) {

		if (comMode == 1) {
			return usbDo.CloseCom_USB(handle);
		} else {
			return this.CloseComSo(handle);
		}

	}

	/**
	 * group 2 串口写 向指定串口发送指定域字节内容 @param field 要发送的域的内容，不包含FS @param
	 * fieldLen 域的内容字节长度，包含FS域头字节 @param comHandle 串口句柄，由OpenCom()产生 @return
	 * 非负整数: 发送的字节长度 -1: 失败
	 **/
	public native int SendToRS232So(byte[] field, int fieldLen, int comHandle);

	public int SendToRS232(byte[] field, int fieldLen, int comHandle) {

		if (comMode == 1) {
			return usbDo.SendToRS232_USB(field, fieldLen, comHandle);
		} else {
			return this.SendToRS232So(field, fieldLen, comHandle);
		}

	}

	/**
	 * group 3 串口读 串口读取 @param comPort 串口句柄，由OpenCom()产生 @param iTimeOut
	 * 接收超时处理时间 单位：s @return 返回接收到的报文字节数组
	 **/
	public native byte[] RecvFromRs232So(int comPort, int iTimeOut);

	public byte[] RecvFromRs232(int comHandle, int iTimeOut) {

		if (comMode == 1) {
			return usbDo.RecvFromRs232_USB(comHandle, iTimeOut);
		} else {
			return this.RecvFromRs232So(comHandle, iTimeOut);
		}

	}

	/**
	 * group 10 ping 监测claypos通道 @param workPath EMV应用程序工作路径，后必带"/"
	 * @param Pack_type 报文类型，与claypos报文协议"包类型"字段相同 @param comPort 串口句柄，由OpenCom()产生
	 * @param Pack_id 包序列号 @return 0: 有应答 -1: 无应答
	 **/
	public int Ping_EMVPos(String workPath, byte Pack_type, int comPort,
			String Pack_id) throws UnsupportedEncodingException {
		PACK_TYPE = Pack_type;
		PACK_PATH = 0x01;/* 数据包 */
		PACK_ID = Pack_id;
		Log.i(TAG, "PACK_ID=" + PACK_ID);
		String CMDStr = String
				.format("%c%c%6.6s%s%c", PACK_PATH, PACK_TYPE, PACK_ID, TEST,
						GS);
		Log.i(TAG, "CMDStr=" + CMDStr);
		FileTools.WriteLog_Data(workPath, FileTools.getFileName(),
				FileTools.getLineNumber(), CMDStr.getBytes( "UTF-8"), 2);
		int iRet = SendToRS232(CMDStr.getBytes(), CMDStr.getBytes().length,
				comPort);
		Log.i(TAG, "sendtors232 iRet=" + iRet);
		// Up to 30 reads, each with a timeout of 5 (seconds, per the native receive's contract);
		// only replies with a different pack ID use up a retry.
		int iRetryNum = 1;
		while (iRetryNum <= 30) {
			byte[] ResultStr = RecvFromRs232(comPort, 5);
			// A null read ends the ping at once with no further retries.
			if (ResultStr == null) {
				return -1;
			}
			if(ResultStr !=null)
				FileTools.WriteLog_Data(workPath, FileTools.getFileName(),
						FileTools.getLineNumber(), ResultStr, 1);
			Log.i(TAG, "ping return msg:" + bytesToHexString(ResultStr));
			// The reply is examined only when the send succeeded (a byte count, not -1). A failed
			// send returns -1.
			if (iRet >= 0) {
				// The reply needs at least 9 bytes: pack ID at offsets 2..7 and status at offset
				// 8; a shorter reply throws ArrayIndexOutOfBoundsException.
				byte[] PackID = new byte[6];
				for (int i = 0; i < 6; i++) {
					PackID[i] = ResultStr[2 + i];
				}
				String Str_PackID = new String(PackID, "UTF-8");
				// A reply carrying another pack ID is skipped and another read made.
				if (!(Str_PackID.equals(PACK_ID))) {
					iRetryNum++;
					continue;
				}
				// Any status byte other than ACK counts as no answer.
				if (ResultStr[8] == ACK) {
					return 0;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		}

		// Reached after 30 replies with non-matching IDs.
		return -1;

	}

	// 字节数组转十六进制字符串, 空数组返回null
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * group 11 获取报文指定域内容(String类型) @param pack 报文字节数组，后的FS转换成ASCII字符 @param index
	 * 域索引，从1开始 @return 指定域内容，String类型
	 **/
	public static String GetField(byte[] pack, int index) {

		ArrayList<Integer> Field = new ArrayList<Integer>();
		// 查找每个dataField的起始位置
		int Start_index = 0;
		int End_index = 0;
		index -= 1;
		for (int i = 0; i < pack.length; i++) {
			if (pack[i] == FS)
				Field.add(i);
		}

		Start_index = Field.get(index - 1) + 1;

		End_index = Field.get(index) - 1;

		// Two adjacent FS bytes give start = end + 1, so the length is 0 and the result is an
		// empty string.
		byte[] retstr = new byte[End_index - Start_index + 1];
		for (int i = 0; i < retstr.length; i++) {
			retstr[i] = pack[Start_index + i];
		}
		String ret = null;
		try {
			// UTF-8 must be supported on every Java platform, so this catch is not reached in
			// practice.
			ret = new String(retstr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		}
	    return(ret);
	}

	/**
	 * group 11 获取报文指定域内容(String类型) @param pack 报文字节数组，后的FS转换成ASCII字符 @param index
	 * 域索引，从1开始 @param StringType 0: UTF-8, 其他: GBK @return 指定域内容，String类型
	 **/
	public static String GetField(byte[] pack, int index, int StringType) {

		ArrayList<Integer> Field = new ArrayList<Integer>();
		// 查找每个dataField的起始位置
		int Start_index = 0;
		int End_index = 0;
		index -= 1;
		for (int i = 0; i < pack.length; i++) {
			if (pack[i] == FS)
				Field.add(i);
		}

		Start_index = Field.get(index - 1) + 1;

		End_index = Field.get(index) - 1;

		byte[] retstr = new byte[End_index - Start_index + 1];
		for (int i = 0; i < retstr.length; i++) {
			retstr[i] = pack[Start_index + i];
		}
		
		String ret = null;
		try {
			if (StringType == 0) {
				ret = new String(retstr, "UTF-8");
			} else {
				ret = new String(retstr, "GBK");
			}
		} catch (UnsupportedEncodingException e) {
			 e.printStackTrace();
		}
	  return(ret);
	}

	/**
	 * On success the port is left open and its handle returned for the caller to use and later
	 * close. A failed ping closes the port before returning -1.
	 */
	private int openAndPingEmvpos(String workPath, byte Pack_Type,
			String Pack_ID, String comNum, int baund)
			throws UnsupportedEncodingException {

		int com = -1, iRet = -1;
		com = this.OpenCom(comNum, baund);
		if (com != -1) {
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
					FileTools.getLineNumber(), "OpenCom succ com:" + com);
			iRet = this.Ping_EMVPos(workPath, Pack_Type, com, Pack_ID);
			if (iRet == 0) {
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
						FileTools.getLineNumber(), "ping emv succ！");
				return com;
			} else {
				this.CloseCom(com);
				return -1;
			}
		} else {
			return -1;
		}

	}

	/**
	 * With a non-blank path and a baud of 9600 or 115200, that port's result is final, even -1,
	 * with no fallback. A non-blank path with a null baud throws NullPointerException on unboxing.
	 * Otherwise the search tries the ini settings, then a full scan.
	 */
	public int autoFindEmvposCom(String workPath, byte Pack_Type,
			String Pack_ID, String ini_comPath, Integer ini_BAUND)
			throws UnsupportedEncodingException, NumberFormatException {
		int com = -1;
		int iRet = -1;
		if (ini_comPath != null && ini_comPath.trim().length() > 0
				&& (ini_BAUND == 9600 || ini_BAUND == 115200)) {

			com = openAndPingEmvpos(workPath, Pack_Type, Pack_ID, ini_comPath,
					ini_BAUND);
			if (com != -1) {
				FileTools
						.WriteLog_MSG(
								workPath,
								FileTools.getFileName(),
								FileTools.getLineNumber(),
								"openAndPingEmvpos succ by params comPath and baund . com:"
										+ com);
				return com;
			} else {
				return com;
			}
		}
		/** 1.copy ini file to workPath begin **/
		iRet = new CopyPropToSDcard().copyPropToSD(serialPortIniFileName,
				workPath + serialPortIniFileName);
		if (iRet != 0) {
			FileTools
					.WriteLog_MSG(workPath, FileTools.getFileName(),
							FileTools.getLineNumber(),
							"serialPortIni file write to SDCard error,iRet="
									+ iRet);
			return -1;
		}
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
				FileTools.getLineNumber(), "begin read serial ini.");
		/** 1.copy ini file to workPath end **/
		String serialPortIniStr = workPath + serialPortIniFileName;
		File serialFile = new File(serialPortIniStr);
		if (!(serialFile.exists())) {
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
					FileTools.getLineNumber(),
					"serialPortIniStr does not exists!");
			return -1;
		}
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
				FileTools.getLineNumber(), "begin read iniPath:"
						+ serialPortIniStr);
		Properties serialProperties = properiesFactory.load(workPath,
				serialPortIniFileName);
		String comPath = serialProperties.getProperty("PINCOM");
		String BAUND = serialProperties.getProperty("BAUND");
		// A missing or non-numeric BAUND entry makes parseInt throw NumberFormatException, which
		// this method declares.
		int ini_BAUNDInt = Integer.parseInt(BAUND);
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
				FileTools.getLineNumber(), "PINCOM:" + comPath + " BAUND:"
						+ ini_BAUNDInt);
		com = openAndPingEmvpos(workPath, Pack_Type, Pack_ID, comPath,
				ini_BAUNDInt);
		if (com != -1) {
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
					FileTools.getLineNumber(), "openAndPingEmvpos succ com:"
							+ com);
			return com;
		} else {
			// Reached only when the ini port failed to answer.
			SerialPortFinder serialPortFinder = new SerialPortFinder();
			Vector<String> serialPortsVectorStr = serialPortFinder.getDevices();
			if (serialPortsVectorStr == null || serialPortsVectorStr.size() < 1) {
				FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
						FileTools.getLineNumber(),
						"serialPortsVectorStr size < 1");
				return -1;
			}
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
					FileTools.getLineNumber(),
					"begin iterate serialPortsVectorStr size :"
							+ serialPortsVectorStr.size());
			// 依次用9600和115200波特率尝试所有串口
			for (int i = 0; i < 2; i++) {
				if (i == 0) {
					ini_BAUNDInt = 9600;
				} else {
					ini_BAUNDInt = 115200;
				}
				for (String comPathVectorStr : serialPortsVectorStr) {
					// Device names are logged only on the first pass, since the second pass
					// repeats the same list.
					if (i == 0) {
						FileTools.WriteLog_MSG(workPath,
								FileTools.getFileName(),
								FileTools.getLineNumber(), "comPathVectorStr :"
										+ comPathVectorStr);
					}
					com = openAndPingEmvpos(workPath, Pack_Type, Pack_ID,
							comPathVectorStr, ini_BAUNDInt);
					if (com != -1) {
						FileTools
								.WriteLog_MSG(workPath,
										FileTools.getFileName(),
										FileTools.getLineNumber(),
										"openAndPingEmvpos succ com:" + com);
						// The answering port and baud are saved, so a later call finds the device
						// through the ini step without scanning.
						serialProperties.setProperty("PINCOM", comPathVectorStr);
						serialProperties.setProperty("BAUND",
								String.valueOf(ini_BAUNDInt ));

						properiesFactory.writeData(workPath,
								serialPortIniFileName, serialProperties);
						return com;
					} 
				}
			}
		}
		// Every device failed at both baud rates.
		FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),
				FileTools.getLineNumber(), "end iterate !");

		return -1;
	}
}
