/*
 * Copies a file tree into an "umsips" directory, taking it either from a filesystem directory or
 * from the app's bundled "umsips" assets into external storage. Each initAssets creates the target
 * root, then sends each top-level entry to copyFile or to the recursive copyDirectiory of the same
 * source kind. Exceptions are printed and swallowed at every level, so a failed copy can leave a
 * partial tree and the caller gets no signal.
 */
package com.chinaums.umsips.CreateSDcardFile;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Filetools {

	/**
	 * Log tag used when each copied entry name is logged.
	 */
	private static String TAG = "FileTools";
	
	/**
	 * 将rootPath下的内容复制到sdcardPath下的umsips目录
	 * 
	 * @param sdcardPath
	 * @param rootPath
	 */
	public static void initAssets(String sdcardPath,String rootPath){
		
		// If rootPath is not a listable directory, listFiles returns null and the exception from
		// the loop is caught below, so nothing is copied.
		try {
		    File file=new File(sdcardPath+File.separator+"umsips");
			file.mkdirs();
			File f=new File(rootPath);
			// FileOutputStream truncates existing targets, so files already under umsips are
			// overwritten.
			for(File ff:f.listFiles()){
				if(ff.isDirectory()){
					copyDirectiory(ff, sdcardPath+File.separator+"umsips"+File.separator+ff.getName());	
				}else{
					copyFile(ff, sdcardPath+File.separator+"umsips"+File.separator+ff.getName());	
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		
	}

	public static void initAssets(Context context) {
		try {
			File file = new File(
					Environment.getExternalStorageDirectory() + File.separator
							+ "umsips");
			file.mkdirs();
			String dirName = "umsips";
			// The names listed are relative to the "umsips" assets folder, which is why dirName is
			// prefixed again for each entry.
			String[] testDir = context.getAssets().list(dirName);

			for (String dir : testDir) {
				// Asset names carry no file or directory flag, so a name with a dot is copied as a
				// file and one without a dot is handled as a directory. For example, "a.cfg" is
				// copied while "res" is recursed into.
				if (dir.contains(".")) // 文件直接复制
				{
					copyFile(context, dirName + File.separator + dir,
							Environment.getExternalStorageDirectory()
									+ File.separator + "umsips"
									+ File.separator + dir); // 复制，dir表示文件名称
				} else
				// 如果是目录，那么建立文件夹并复制
				{
					copyDirectiory(context, dirName + File.separator + dir,
							Environment.getExternalStorageDirectory()
									+ File.separator + "umsips"
									+ File.separator + dir);
				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 复制文件
	 * 
	 * @param sourceFile
	 * @param targetFile
	 */
	public static void copyFile(Context context, String sourceFile,
			String targetFile) {

		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(context.getResources().getAssets()
					.open(sourceFile));
			out = new BufferedOutputStream(new FileOutputStream(targetFile));

			// The buffer is 1 KB and only len bytes are written. For example, a 2500-byte asset is
			// written as 1024, 1024 and 452.
			int len = -1;
			byte[] b = new byte[1024];
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The two streams are closed separately, so a failure closing one still closes the
			// other. A null stream means opening it failed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 复制文件
	 * 
	 * @param sourceFile
	 * @param targetFile
	 */
	public static void copyFile(File sourceFile, String targetFile) {

		// The copy loop and close order are the same as in the asset version, with the source read
		// from disk.
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(sourceFile));
			out = new BufferedOutputStream(new FileOutputStream(targetFile));

			int len = -1;
			byte[] b = new byte[1024];
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			out.flush();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 复制整个文件夹的内容
	 * 
	 * @param sourceDir
	 *            表示源文件夹
	 * @param targetDir
	 *            目标文件夹
	 */
	public static void copyDirectiory(File sourceDir, String targetDir) {
		// 新建目标目录
		(new File(targetDir)).mkdirs();
		// 获取源文件夹当前下的文件或目录
		File[] file;
		try {
			// Subdirectories recurse with targetDir/name. Files are written under the canonical
			// form of targetDir.
			file = sourceDir.listFiles();
			for (File ff : file) {
				if (ff.isDirectory()) {
					Log.i(TAG, ff.getName());
					copyDirectiory(ff, targetDir + File.separator + ff.getName());
				} else {
					Log.i(TAG, ff.getName());
					copyFile(ff, new File(targetDir).getCanonicalPath()
							+ File.separator + ff.getName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 
	 * @param context
	 * @param sourceDir 源路径
	 * @param targetDir 目标路径
	 */
	public static void copyDirectiory(Context context, String sourceDir,
			String targetDir) {
		(new File(targetDir)).mkdirs();
		try {
			// The same dot rule as initAssets decides between file copy and recursion at every
			// depth.
			String[] file = context.getResources().getAssets().list(sourceDir);
			for (String ff : file) {
				if (ff.contains(".")) {
					Log.i(TAG, ff);
					copyFile(context, sourceDir + File.separator + ff,
							new File(targetDir).getCanonicalPath()
									+ File.separator + ff);
				} else {
					Log.i(TAG, ff);
					copyDirectiory(context, sourceDir + File.separator + ff,
							targetDir + File.separator + ff);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
