/*
 * Stand-in for the PIN pad (a device that is not to be had here). It speaks the pad's frames inside
 * the link frame on any pair of streams (a pty that socat links here, or Robolectric's USB pipes):
 * it answers pings, reads the card (after cardWaitMs), relays each transaction to the bank host
 * through the library and ends it with ACK or NAK, and answers the record (69), reprint (61) and
 * totals (62) requests from what it approved. It keeps its trace, batch and records.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class PinPad {
	static final byte FS = 0x1C;
	static final byte ACK = 0x06;
	static final byte NAK = 0x15;
	static final Charset GBK = Charset.forName("GBK");
	static final byte[] TPDU = { 0x60, 0x00, 0x03, 0x00, 0x00 };
	static final byte[] MESSAGE_HEADER = { 0x60, 0x31, 0x00, 0x31, 0x00, 0x00 };
	public static final String MERCHANT_NAME = "测试商户";
	public static final String ISSUER = "0102";
	public static final String NOTICE = "请输入密码";

	/** The card the pad reads. */
	public volatile String card = "6222021234567890123";
	/** How long the pad waits for the card before it goes on. */
	public volatile long cardWaitMs = 0;
	/** Memo 2 of the records it gives; null gives the amount. */
	public volatile String memo2 = null;

	private final boolean messageHeader;
	private int trace = 0;
	private int batch = 1;
	private final List<Record> batchRecords = new ArrayList<Record>();
	private final List<Record> allRecords = new ArrayList<Record>();
	private Record last;
	private String[] lastRefusal;
	private String[] settled;
	private List<byte[]> packets;
	private int packetNo;
	/** A ping or command that came while the pad waited for an answer: served next. */
	private byte[] pending;

	private static class Record {
		String type, amount, trace, batch, time, auth, ref, mcht, term;
		boolean voided;
	}

	/**
	 * messageHeader: the host messages carry the 6-byte message header that the public-network
	 * link (ssl_on 1) needs.
	 */
	public PinPad(boolean messageHeader) {
		this.messageHeader = messageHeader;
	}

	public Thread start(final InputStream in, final OutputStream out) {
		Thread thread = new Thread(() -> {
			try {
				serve(in, out);
			} catch (IOException | InterruptedException e) {
				// the link is gone
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	public void serve(InputStream in, OutputStream out) throws IOException, InterruptedException {
		byte[] frame;
		while ((frame = pending != null ? pending : Link.read(in)) != null) {
			pending = null;
			if (frame.length < 9) {
				continue;
			}
			byte[] head = Arrays.copyOf(frame, 8);
			if (frame[0] == 0x01) {
				send(out, head, 0x01, new byte[] { ACK });
				continue;
			}
			if (frame.length < 10) {
				continue;
			}
			String cmd = new String(frame, 8, 2, StandardCharsets.ISO_8859_1);
			String[] fields = fields(frame);
			switch (cmd) {
			case "01":
			case "02":
			case "03":
			case "04":
				transaction(in, out, head, cmd, fields);
				break;
			case "52":
				settle(in, out, head, fields);
				break;
			case "69":
				if (lastRefusal != null) {
					refuse(out, head, lastRefusal[0], lastRefusal[1]);
				} else {
					record(out, head, last);
				}
				break;
			case "61":
				record(out, head, find(fields.length > 4 ? fields[4] : "", false));
				break;
			case "62":
				totals(out, head, fields);
				break;
			default:
				refuse(out, head, "40", "不支持的指令");
			}
		}
	}

	/** The fields after the command, each closed by FS. */
	private static String[] fields(byte[] frame) {
		List<String> fields = new ArrayList<String>();
		int start = -1;
		for (int i = 8; i < frame.length; i++) {
			if (frame[i] == FS) {
				if (start >= 0) {
					fields.add(new String(frame, start, i - start, GBK));
				}
				start = i + 1;
			}
		}
		return fields.toArray(new String[0]);
	}

	private void transaction(InputStream in, OutputStream out, byte[] head, String cmd,
			String[] fields) throws IOException, InterruptedException {
		Thread.sleep(cardWaitMs);
		send(out, head, 0x07, join("TIP", "01", NOTICE));
		// After the TIP frame, any answer from the register that is not a ping or a new command
		// lets the transaction go on, so no PIN is keyed or checked here, where a real PIN pad
		// takes the PIN on the pad itself.
		if (answer(in) == null) {
			return;
		}
		Record original = null;
		String amount = fields[2];
		if ("02".equals(cmd)) {
			original = find(fields.length > 6 ? fields[6] : "", true);
			if (original == null) {
				refused(out, head, "25", "原交易不存在");
				return;
			}
			amount = original.amount;
		}
		String traceNo = String.format("%06d", ++trace);
		String batchNo = String.format("%06d", batch);
		// The host message always carries the card field, so every transaction goes out on that
		// one number, where a real pad sends the card that was presented to it.
		String[] answer = relay(in, out, head, "0200|" + cmd + "|" + amount + "|" + card + "|" + traceNo + "|"
				+ batchNo + "|" + fields[0] + "|" + fields[1]);
		if (answer == null) {
			return;
		}
		if (!"00".equals(answer[0])) {
			refused(out, head, answer[0], answer[3]);
			return;
		}
		Record r = new Record();
		r.type = cmd;
		r.amount = amount;
		r.trace = traceNo;
		r.batch = batchNo;
		r.time = new SimpleDateFormat("MMddHHmmss").format(new Date());
		r.ref = answer[1];
		r.auth = answer[2];
		r.mcht = fields[0];
		r.term = fields[1];
		if (original != null) {
			original.voided = true;
		}
		if (!"04".equals(cmd)) {
			batchRecords.add(r);
			allRecords.add(r);
		}
		last = r;
		lastRefusal = null;
		send(out, head, 0x03, new byte[] { ACK });
	}

	private void settle(InputStream in, OutputStream out, byte[] head, String[] fields)
			throws IOException {
		long saleCount = 0, saleAmount = 0, refundCount = 0, refundAmount = 0;
		for (Record r : batchRecords) {
			if ("01".equals(r.type) && !r.voided) {
				saleCount++;
				saleAmount += Long.parseLong(r.amount);
			} else if ("03".equals(r.type)) {
				refundCount++;
				refundAmount += Long.parseLong(r.amount);
			}
		}
		String batchNo = String.format("%06d", batch);
		String[] answer = relay(in, out, head, "0500|52|" + batchNo + "|" + saleCount + "|" + saleAmount + "|"
				+ refundCount + "|" + refundAmount);
		if (answer == null) {
			return;
		}
		if (!"00".equals(answer[0])) {
			refused(out, head, answer[0], answer[3]);
			return;
		}
		settled = new String[] { batchNo, new SimpleDateFormat("MMddHHmmss").format(new Date()),
				String.valueOf(saleCount), String.valueOf(saleAmount), String.valueOf(refundCount),
				String.valueOf(refundAmount) };
		packets = null;
		if (head[1] == 0x05) {
			packets = slip(fields);
			packetNo = 0;
		}
		batchRecords.clear();
		batch++;
		lastRefusal = null;
		send(out, head, 0x03, new byte[] { ACK });
	}

	/** The settlement slip of app type 05, two lines a packet, then END. */
	private List<byte[]> slip(String[] fields) {
		String[] lines = { "结算单\n", "商户编号:" + fields[0] + "\n", "终端编号:" + fields[1] + "\n",
				"批次号:" + settled[0] + "\n", "消费笔数:" + settled[2] + " 金额(分):" + settled[3] + "\n",
				"退货笔数:" + settled[4] + " 金额(分):" + settled[5] + "\n" };
		List<byte[]> list = new ArrayList<byte[]>();
		for (int i = 0; i < lines.length; i += 2) {
			list.add((lines[i] + lines[i + 1]).getBytes(GBK));
		}
		list.add("END".getBytes(GBK));
		return list;
	}

	private void totals(OutputStream out, byte[] head, String[] fields) throws IOException {
		if (settled == null) {
			refuse(out, head, "25", "无结算数据");
			return;
		}
		if (packets != null) {
			byte[] text = packets.get(Math.min(packetNo, packets.size() - 1));
			packetNo++;
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(join("62", String.format("%02d", packetNo), sha256(text)));
			data.write(text);
			data.write(FS);
			send(out, head, 0x03, data.toByteArray());
			return;
		}
		String[] f = new String[30];
		Arrays.fill(f, "0");
		f[0] = "62";
		f[1] = fields.length > 0 ? fields[0] : "";
		f[2] = fields.length > 1 ? fields[1] : "";
		f[3] = MERCHANT_NAME;
		f[4] = "";
		f[5] = settled[0];
		f[6] = settled[1];
		f[7] = "1";
		f[8] = settled[2];
		f[9] = settled[3];
		f[10] = settled[4];
		f[11] = settled[5];
		f[18] = "1";
		send(out, head, 0x03, joinFrom(f, 1));
	}

	private Record find(String traceNo, boolean sale) {
		if (traceNo.isEmpty() || traceNo.matches("0+")) {
			return sale ? null : last;
		}
		for (Record r : sale ? batchRecords : allRecords) {
			if (r.trace.equals(traceNo) && (!sale || "01".equals(r.type) && !r.voided)) {
				return r;
			}
		}
		return null;
	}

	/** The record in the layout that MisPrint reads: field 2 on, each closed by FS. */
	private void record(OutputStream out, byte[] head, Record r) throws IOException {
		if (r == null) {
			refuse(out, head, "25", "无交易记录");
			return;
		}
		String[] f = new String[40];
		Arrays.fill(f, "");
		f[0] = "69";
		f[2] = r.mcht;
		f[3] = r.term;
		f[4] = MERCHANT_NAME;
		f[6] = "00000301";
		f[7] = ISSUER;
		f[9] = card;
		f[11] = r.type;
		f[12] = "2912";
		f[13] = r.batch;
		f[14] = r.trace;
		f[15] = r.time;
		f[16] = r.auth;
		f[17] = r.ref;
		f[18] = r.amount;
		f[35] = memo2 != null ? memo2 : r.amount;
		f[37] = r.trace;
		f[39] = r.time.substring(0, 4);
		send(out, head, 0x03, joinFrom(f, 2));
	}

	/** Sends the host message and gives the fields of the host's answer, or null. */
	private String[] relay(InputStream in, OutputStream out, byte[] head, String message) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(TPDU);
		if (messageHeader) {
			data.write(MESSAGE_HEADER);
		}
		data.write(message.getBytes(StandardCharsets.UTF_8));
		send(out, head, 0x03, data.toByteArray());
		byte[] reply = answer(in);
		int skip = 8 + TPDU.length + (messageHeader ? MESSAGE_HEADER.length : 0);
		if (reply == null || reply.length < skip) {
			return null;
		}
		return (new String(reply, skip, reply.length - skip, StandardCharsets.UTF_8) + "||||").split("\\|", -1);
	}

	/** The register's answer, or null when it gave up and sent a ping or a new command instead. */
	private byte[] answer(InputStream in) throws IOException {
		byte[] frame = Link.read(in);
		if (frame != null && (frame[0] == 0x01 || frame[0] == 0x03)) {
			pending = frame;
			return null;
		}
		return frame;
	}

	private void refused(OutputStream out, byte[] head, String code, String message) throws IOException {
		lastRefusal = new String[] { code, message };
		refuse(out, head, code, message);
	}

	private void refuse(OutputStream out, byte[] head, String code, String message) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(NAK);
		data.write(FS);
		data.write(join(code, message));
		send(out, head, 0x03, data.toByteArray());
	}

	private static byte[] join(String... parts) {
		return joinFrom(parts, 0);
	}

	/** parts[0], FS, then parts[from..] each closed by FS, in GBK. */
	private static byte[] joinFrom(String[] parts, int from) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] first = parts[0].getBytes(GBK);
		data.write(first, 0, first.length);
		data.write(FS);
		for (int i = Math.max(from, 1); i < parts.length; i++) {
			byte[] b = parts[i].getBytes(GBK);
			data.write(b, 0, b.length);
			data.write(FS);
		}
		return data.toByteArray();
	}

	private static String sha256(byte[] text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text)) {
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized void send(OutputStream out, byte[] head, int path, byte[] data) throws IOException {
		byte[] frame = Arrays.copyOf(head, 8 + data.length);
		frame[0] = (byte) path;
		System.arraycopy(data, 0, frame, 8, data.length);
		Link.write(out, frame);
	}
}
