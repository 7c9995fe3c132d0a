/*
 * Appends timestamped lines to umsgmc.log in a given directory, either as a text message or as a
 * message followed by a hex dump of bytes. Each line records the time, the caller-supplied file
 * name and line number, then the text. Before writing, a file past 20 MiB is moved into a dated
 * subfolder. Both writers print I/O errors to stderr and return 0 whatever happens.
 */
package com.chinaums.umsips.mpay.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UmsLog {
	private static final String UMSLOGFILENAME = "umsgmc.log";

	
	public static String UmsGetTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return  sdf.format(new Date());
	}
	
	public static String UmsGetDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return  sdf.format(new Date());
	}
	
	
	/**
	 * Produces a line like yyyy-MM-dd HH:mm:ss|Name.java:42|message. The FileWriter opens in
	 * append mode and is closed in finally even when writing fails.
	 */
	public static int UmsWriteLog(String workpath,String ClassName, int Line, String LogMSG){
		FileWriter ostream = null;
		StringBuffer sb = new StringBuffer();
		sb.append(UmsLog.UmsGetTime()+"|");// 时间
		sb.append(ClassName+":");// 文件名
		sb.append(Line+"|");// 行号

		sb.append(LogMSG); // 内容
		sb.append("\n");
		
		try {
			File file = new File(workpath + File.separator +UMSLOGFILENAME);
			// Past 20 MiB (20971520 bytes) the file is renamed into a folder named for the current
			// date, made first when missing. The rename result is ignored, so if no rename happens,
			// writing continues in the same file.
			if(file.length() > 20*1024*1024){
				new File(workpath + File.separator + UmsLog.UmsGetDate()).mkdirs();
				file.renameTo(new File(workpath + File.separator+
						UmsLog.UmsGetDate() + File.separator + UMSLOGFILENAME));
			}
			ostream = new FileWriter(file,true);
			ostream.write(sb.toString());
			ostream.flush();


		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (ostream != null) {
				try {
					ostream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ostream = null;
			}
		}
		return 0;
	}
	
	/**
	 * Uses the same header and rotation as UmsWriteLog, then writes the bytes in rows of 16, each
	 * as two lowercase hex digits and a space.
	 */
	public static int UmsWriteDumpLog(String workpath,String ClassName, int Line, byte[] buf, String LogMSG){
		FileWriter ostream = null;
		int i=0;
		int len=0;
		StringBuffer sb = new StringBuffer();
		sb.append(UmsLog.UmsGetTime()+"|");// 时间
		sb.append(ClassName+":");// 文件名
		sb.append(Line+"|");// 行号
		sb.append(LogMSG); // 内容
		sb.append("\n");
		sb.append("-1--2--3--4--5--6--7--8-Hex-2--3--4--5--6--7--8-");
		sb.append("\n");

		
		try {
			File file = new File(workpath + File.separator
					+UMSLOGFILENAME);
			if(file.length() > 20*1024*1024){
				new File(workpath + File.separator + UmsLog.UmsGetDate()).mkdirs();
				file.renameTo(new File(workpath + File.separator+
						UmsLog.UmsGetDate() + File.separator + UMSLOGFILENAME));
			}
			ostream = new FileWriter(file,true);

			len = buf.length;
			// A newline goes before bytes 16, 32 and so on, so 20 bytes give one row of 16 and one
			// row of 4. %02x on a Byte prints negative values unsigned, so -1 appears as ff.
			for (i = 0; i < len; i++) {
				if ((i % 16 == 0) && (i > 0))
					sb.append("\n");

				sb.append(String.format("%02x", buf[i])+" ");
			}
			sb.append("\n");
			ostream.write(sb.toString());
			ostream.flush();
			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();  
			return 0;
		} finally {
			if (ostream != null) {
				try {
					ostream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				ostream = null;
			}
		}
	}

}
