package com.chinaums.mis.Print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.chinaums.mis.bean.AllBean;
import com.chinaums.umsips.com.ComDo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Queue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the pad's answers make of MisPrint's record and slip reads, the pad played by a queue. */
@RunWith(RobolectricTestRunner.class)
public class MisPrintTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Answers each ping and gives the queued frames in turn, then null as a time-out does. */
	private static class QueuedPad extends ComDo {
		final Queue<byte[]> answers = new ArrayDeque<byte[]>();

		QueuedPad() {
			super(0);
		}

		@Override
		public int Ping_EMVPos(String workPath, byte type, int com, String id) {
			return 0;
		}

		@Override
		public int SendToRS232(byte[] field, int len, int com) {
			return len;
		}

		@Override
		public byte[] RecvFromRs232(int com, int timeout) {
			return answers.poll();
		}
	}

	/** A slip packet: header, "62", packet number, SHA-256 of the text, text, each closed by FS. */
	private static byte[] packet(int no, String text) throws Exception {
		byte[] body = text.getBytes(StandardCharsets.US_ASCII);
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(body)) {
			hash.append(String.format("%02X", b & 0xFF));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("\u0003\u0005123456" + "62\u001c" + String.format("%02d", no) + "\u001c" + hash + "\u001c")
				.getBytes(StandardCharsets.US_ASCII));
		out.write(body);
		out.write(0x1C);
		return out.toByteArray();
	}

	@Test
	public void packetSlipLongerThanFourKilobytesIsWrittenWhole() throws Exception {
		QueuedPad pad = new QueuedPad();
		StringBuilder slip = new StringBuilder();
		for (int no = 1; no <= 3; no++) {
			StringBuilder text = new StringBuilder();
			while (text.length() < 2000) {
				text.append("packet ").append(no).append(" line ").append(text.length()).append('\n');
			}
			pad.answers.add(packet(no, text.toString()));
			slip.append(text);
		}
		pad.answers.add(packet(4, "END"));
		String work = tmp.getRoot().getPath();
		assertEquals(0, new MisPrint().ParseSettleInformation_sha256(work, "62", 1, pad, "123456", (byte) 5));
		assertEquals(slip + "\n\ncutpaper\n",
				new String(Files.readAllBytes(new File(work, "receipt.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void recordOrTotalsThatNeverComeFailTheParse() throws Exception {
		AllBean allBean = new AllBean();
		allBean.setMchtId("898310048990001");
		allBean.setTermId("10000001");
		String work = tmp.getRoot().getPath();
		MisPrint misPrint = new MisPrint();
		assertFalse(misPrint.ParsePrintInformation(work, "69", 1, new QueuedPad(), "123456", (byte) 1, allBean,
				"20261216102200000001").getIS_ParseOK());
		assertFalse(misPrint.ParseSettleInformation(work, "62", 1, new QueuedPad(), "123456", (byte) 1)
				.getIS_ParseOK());
	}
}
