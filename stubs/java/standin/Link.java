/*
 * Part of the stand-ins for the PIN pad (a device that is not to be had here): the link frame that
 * the pad and the library speak on any byte stream, serial and USB alike.
 * STX 0x02, data length high/low, data, ETX 0x03, LRC = XOR of the length bytes, data and ETX.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Link {
	public static final byte STX = 0x02;
	public static final byte ETX = 0x03;

	private Link() {
	}

	public static byte[] frame(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(STX);
		out.write(data.length >> 8);
		out.write(data.length);
		out.write(data, 0, data.length);
		out.write(ETX);
		byte lrc = 0;
		byte[] f = out.toByteArray();
		for (int i = 1; i < f.length; i++) {
			lrc ^= f[i];
		}
		out.write(lrc);
		return out.toByteArray();
	}

	public static void write(OutputStream out, byte[] data) throws IOException {
		out.write(frame(data));
		out.flush();
	}

	/**
	 * The data of the next good frame; null at the end of the stream. Bytes before STX and frames
	 * with a bad ETX or LRC are skipped.
	 */
	public static byte[] read(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		try {
			while (true) {
				int b;
				while ((b = in.read()) != STX) {
					if (b < 0) {
						return null;
					}
				}
				int len = in.readUnsignedShort();
				byte[] data = new byte[len];
				in.readFully(data);
				int etx = in.readUnsignedByte();
				byte lrc = (byte) (len >> 8 ^ len ^ ETX);
				for (byte d : data) {
					lrc ^= d;
				}
				if (etx == ETX && in.readByte() == lrc) {
					return data;
				}
			}
		} catch (EOFException e) {
			return null;
		}
	}
}
