package com.chinaums.umsips.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.chinaums.mis.bank.BankDAO;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Link;
import standin.Pty;

@RunWith(RobolectricTestRunner.class)
public class ComDoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Pty pty;

	@After
	public void tearDown() throws Exception {
		if (pty != null) {
			pty.close();
		}
	}

	/** Reads the ping and answers it count times with the given pack id. */
	private Thread peer(String packId, int count) {
		Thread t = new Thread(() -> {
			try {
				byte[] ping = Link.read(pty.in());
				byte[] answer = Arrays.copyOf(ping, 9);
				System.arraycopy(packId.getBytes("UTF-8"), 0, answer, 2, 6);
				answer[8] = 0x06;
				for (int i = 0; i < count; i++) {
					Link.write(pty.out(), answer);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}

	@Test
	public void pingNeedsAnAckWithItsOwnPackId() throws Exception {
		pty = new Pty(tmp.getRoot());
		String work = tmp.getRoot().getPath();
		ComDo comdo = new ComDo(0);
		int fd = comdo.OpenCom(pty.path, 9600);
		assertTrue(fd >= 0);
		peer("123456", 1);
		assertEquals(0, comdo.Ping_EMVPos(work, (byte) 1, fd, "123456"));
		peer("654321", 30);
		assertEquals(-1, comdo.Ping_EMVPos(work, (byte) 1, fd, "123456"));
		assertEquals(-1, comdo.Ping_EMVPos(work, (byte) 1, fd, "123456"));
		comdo.CloseCom(fd);
		assertEquals(-1, comdo.OpenCom(tmp.getRoot() + "/missing", 9600));
	}

	@Test
	public void bankCancelEndsTheReadThatWaits() throws Exception {
		pty = new Pty(tmp.getRoot());
		ComDo comdo = new ComDo(0);
		int fd = comdo.OpenCom(pty.path, 9600);
		AtomicReference<byte[]> got = new AtomicReference<byte[]>(new byte[1]);
		Thread reader = new Thread(() -> got.set(comdo.RecvFromRs232(fd, 30)));
		long start = System.currentTimeMillis();
		reader.start();
		Thread.sleep(300);
		new BankDAO(RuntimeEnvironment.getApplication()).BankCancel();
		reader.join(5000);
		assertNull(got.get());
		assertTrue(System.currentTimeMillis() - start < 5000);
		comdo.CloseCom(fd);
	}

	@Test
	public void serialPortFinderListsTheTtysSerialOnesFirst() {
		Vector<String> devices = new SerialPortFinder().getDevices();
		File[] files = new File("/dev").listFiles();
		int ttyS = 0;
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().matches("tty[a-zA-Z_]*[0-9]*")) {
				assertTrue(f.getPath(), devices.contains(f.getPath()));
				ttyS += f.getName().startsWith("ttyS") ? 1 : 0;
			}
		}
		for (int i = 0; i < devices.size(); i++) {
			assertEquals(devices.get(i), i < ttyS, devices.get(i).startsWith("/dev/ttyS"));
		}
	}
}
