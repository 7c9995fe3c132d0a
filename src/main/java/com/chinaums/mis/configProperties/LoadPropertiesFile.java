/*
 * Resolves a properties file against external storage when its path is relative, then reads or
 * writes it as UTF-8 text. I/O errors are printed and swallowed, so a failed write simply leaves
 * no file behind.
 */
package com.chinaums.mis.configProperties;

import com.chinaums.mis.bank.FileTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * Reads and writes the UTF-8 properties files of the work directory. A missing or unreadable file
 * gives an empty Properties.
 */
public class LoadPropertiesFile {

	/**
	 * Reads path/name; a relative path counts from external storage.
	 */
	public Properties load(String path, String name) {
		Properties properties = new Properties();
		// An explicit UTF-8 reader is needed because Properties.load on a raw stream decodes it as
		// ISO-8859-1.
		try (Reader reader = new InputStreamReader(new FileInputStream(file(path, name)), "UTF-8")) {
			properties.load(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * Reads external storage/dir/name.
	 */
	public Properties loadUmsips(String dir, String name) {
		return load(FileTools.getSdcardDir() + File.separator + dir, name);
	}

	public void writeData(String path, String name, Properties properties) {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file(path, name)), "UTF-8")) {
			// The whole file is replaced, and even with a null comment Properties.store still
			// writes its timestamp line.
			properties.store(writer, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File file(String path, String name) {
		File dir = new File(path);
		// A relative path "umsips" with name "a.properties" resolves to
		// <storage>/umsips/a.properties; an absolute path is kept as it is.
		if (!dir.isAbsolute()) {
			dir = new File(FileTools.getSdcardDir(), path);
		}
		return new File(dir, name);
	}
}
