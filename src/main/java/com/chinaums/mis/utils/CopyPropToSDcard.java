/*
 * Copies a classpath resource to a file: copyPropToSD keeps a target that already exists, while
 * copy always overwrites it.
 */
package com.chinaums.mis.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a resource packed with the library to the work directory.
 */
public class CopyPropToSDcard {

	/**
	 * Copies resource name to target only when target is missing, so a file that was changed
	 * there (ComDo saves the port it found) is kept. 0 when target is there, -1 on failure.
	 */
	public int copyPropToSD(String name, String target) {
		if (new File(target).exists()) {
			return 0;
		}
		return copy(name, target);
	}

	static int copy(String name, String target) {
		try (InputStream in = CopyPropToSDcard.class.getClassLoader().getResourceAsStream(name)) {
			// A resource that is not on the classpath returns -1 before any directory or file is
			// created.
			if (in == null) {
				return -1;
			}
			// Missing parent directories are created first, because FileOutputStream does not
			// create them.
			new File(target).getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(target)) {
				byte[] buf = new byte[4096];
				int len;
				// Copies in 4096-byte chunks until read returns -1.
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			}
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
