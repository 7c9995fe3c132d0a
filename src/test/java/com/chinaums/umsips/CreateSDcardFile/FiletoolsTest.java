package com.chinaums.umsips.CreateSDcardFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FiletoolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void initAssetsCopiesThePackedTreeFoldersIncluded() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Filetools.initAssets(RuntimeEnvironment.getApplication());
		File umsips = new File(Environment.getExternalStorageDirectory(), "umsips");
		assertTrue(new File(umsips, "mpay.properties").isFile());
		assertTrue(new File(umsips, "AppType/Card.properties").isFile());
		assertTrue(new File(umsips, "TransType/Card/Sale.properties").isFile());
	}

	@Test
	public void initAssetsCopiesAFolderUnderUmsips() throws Exception {
		File root = tmp.newFolder("root");
		new File(root, "sub").mkdirs();
		Files.write(new File(root, "sub/a.txt").toPath(), "nested".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(root, "b.txt").toPath(), "top".getBytes(StandardCharsets.UTF_8));
		File sdcard = tmp.newFolder("sdcard");
		Filetools.initAssets(sdcard.getPath(), root.getPath());
		assertEquals("nested", new String(Files.readAllBytes(new File(sdcard, "umsips/sub/a.txt").toPath()), "UTF-8"));
		assertEquals("top", new String(Files.readAllBytes(new File(sdcard, "umsips/b.txt").toPath()), "UTF-8"));
	}
}
