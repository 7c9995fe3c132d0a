package com.chinaums.umsips.mpay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UmsLogTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aLogPastTwentyMegabytesMovesToTodaysFolder() throws Exception {
		File log = new File(tmp.getRoot(), "umsgmc.log");
		long full = 20 * 1024 * 1024 + 1;
		try (RandomAccessFile f = new RandomAccessFile(log, "rw")) {
			f.setLength(full);
		}
		UmsLog.UmsWriteLog(tmp.getRoot().getPath(), "UmsLogTest.java", 1, "after the move");
		File moved = new File(tmp.getRoot(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/umsgmc.log");
		assertEquals(full, moved.length());
		String now = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(now, now.endsWith("|UmsLogTest.java:1|after the move\n") && now.length() < 100);
	}
}
