/*
 * Verifies an authorization code against a merchant id. It either compares the code directly with
 * the first 64 chars of the native GetSN result, or first builds an FS-separated request, sends it
 * over serial through ComDo and takes the merchant id from field 5 of the reply. The native
 * library loads when the class initializes, and sent and received frames are logged through
 * FileTools.
 */
package com.chinaums.umsips.SN;

import android.annotation.SuppressLint;
import android.util.Log;

import com.chinaums.mis.bank.FileTools;
import com.chinaums.umsips.com.ComDo;

import java.io.UnsupportedEncodingException;

@SuppressLint("SimpleDateFormat")
public class CheckSN {
	
	/**
	 * 加载本地库
	 */
	static{
		 System.loadLibrary("umsmis");
	}
	
	/**
	 * Separator byte placed after each field of the request built in the serial Check_SN.
	 */
	private byte FS =(byte) 0x1C;

	private String TAG="CheckSN";

	public native byte[] GetSN(String randNum);	
	
	/**
	 * Each byte becomes two lowercase hex digits. For example, {0x0A, 0xFF} gives "0aff", and null
	 * or empty input gives null.
	 */
	public static String bytesToHexString(byte[] src){   
		StringBuilder stringBuilder = new StringBuilder("");   
		if (src == null || src.length <= 0)   
		{     
			return null;   
		}   
		for (int i = 0; i < src.length; i++)   
		{    
			// The mask stops sign extension: byte -1 would otherwise print as "ffffffff".
			int v = src[i] & 0xFF;     
			String hv = Integer.toHexString(v);     
			if (hv.length() < 2) 
			{        
				stringBuilder.append(0);    
			}     
			stringBuilder.append(hv);   
		} 
			return stringBuilder.toString(); 
		}
	
	public Boolean Check_SN(String mechid,String SN){
		byte[] snBytes = new byte[129];
		snBytes=GetSN(mechid);
		if(snBytes==null){
			Log.i(TAG,"snBytes == null");
			return false;
		}
		// The decoded native result must be at least 64 chars long, or substring throws.
		String RetSN = new String(snBytes).substring(0,64);
		Log.i(TAG, "配置的加密的值是="+SN);
		if(RetSN.equals(SN))
			return true;
		else
			return false;
	}
		
	/*
	 * SN校验
	 * @param workPath 工作路径
	 * @param comdo 串口操作对象
	 * @param comprot 端口
	 * @param SSIDnum 报文流水号，取前6个字节
	 * @param transactionType 报文类型
	 * @param merchant 商户号
	 * @param terminal 终端号
	 * @param sn 未使用
	 * @param snCode 授权码
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public Boolean Check_SN(String workPath,ComDo comdo,int comprot,String SSIDnum,byte transactionType,String merchant,String terminal,String sn,String snCode) throws UnsupportedEncodingException{
		String CMDstr="";
		byte[] RecvMSG = null;
		//生成请求报文
		byte Pack_Path=0x03;
		// %6.6s forces SSIDnum to exactly 6 chars, so "1234" becomes "  1234" and "12345678"
		// becomes "123456". The type and 0x03 bytes go in as single chars, and each following
		// field ends with FS.
		CMDstr =String.format("%c%c%6.6s%s%c%s%c%s%c%s%c%s%c",Pack_Path,transactionType,SSIDnum,"57",FS,merchant,FS,terminal,FS,"",FS,"",FS);					
		
		FileTools.WriteLog_Data(workPath, FileTools.getFileName(),FileTools.getLineNumber(), CMDstr.getBytes("UTF-8"), 2);

		//发送报文				
		comdo.SendToRS232(CMDstr.getBytes(),CMDstr.getBytes().length,comprot);
		//接收报文
		RecvMSG=comdo.RecvFromRs232(comprot, 10);
		// Received data is logged only when something arrived.
		if(RecvMSG!=null)FileTools.WriteLog_Data(workPath, FileTools.getFileName(),FileTools.getLineNumber(), RecvMSG, 1);
				
		Log.i(TAG,"Check SN 返回的MSG="+bytesToHexString(RecvMSG));
		if(RecvMSG==null) return false;
		//如果收到了NAK，则返回
		if(RecvMSG[8]==0x15){
			FileTools.WriteLog_MSG(workPath, FileTools.getFileName(),FileTools.getLineNumber(), "recv NAK");
			return false;
		}
		// The merchant id returned by the device, not the one sent, is what the authorization code
		// is checked against.
		String Ret_merchid=ComDo.GetField(RecvMSG, 5);
		Log.i(TAG,"从pos机返回的 merchid是="+Ret_merchid);
		if(Check_SN(Ret_merchid,snCode)) return true;
		else return false;
	}
	
	
}
