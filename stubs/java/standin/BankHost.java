/*
 * Stand-in for the bank host (a server that is not to be had here). It listens on three loopback
 * ports, one for each link mode of TransCfx.ssl_on: plain TCP (0), the public-network SDK, whose
 * messages carry a 6-byte message header after the TPDU (1), and TLS with the key in stubs/ (2).
 * Each message comes behind a 2-byte length; the answer goes back the same way, behind the TPDU
 * (and header) it came with. It approves, or declines with 51 above the limit it was started with,
 * and gives reference and authorisation numbers.
 */
package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BankHost implements Closeable {
	public static final String KEY = "stubs/host-key.pem";
	private final long limit;
	private final ServerSocket plain;
	private final ServerSocket sdk;
	private final ServerSocket tls;
	private int serial = 0;
	/** How long the host waits between the answer's length and the rest of it (two segments). */
	public volatile long pauseMs = 0;

	/** limit: the largest amount, in fen, that the host approves. */
	public BankHost(long limit) throws Exception {
		this.limit = limit;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		plain = listen(new ServerSocket(0, 50, loopback), 0);
		sdk = listen(new ServerSocket(0, 50, loopback), 6);
		tls = listen(tlsContext().getServerSocketFactory().createServerSocket(0, 50, loopback), 0);
	}

	public int plainPort() {
		return plain.getLocalPort();
	}

	public int sdkPort() {
		return sdk.getLocalPort();
	}

	public int tlsPort() {
		return tls.getLocalPort();
	}

	private static SSLContext tlsContext() throws Exception {
		String pem = new String(Files.readAllBytes(Paths.get(KEY)), StandardCharsets.US_ASCII);
		byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		Certificate cert;
		try (InputStream in = BankHost.class.getClassLoader().getResourceAsStream("miscert.pem")) {
			cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("host", key, new char[0], new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, new char[0]);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private ServerSocket listen(ServerSocket server, int headerLen) {
		Thread thread = new Thread(() -> {
			while (!server.isClosed()) {
				try (Socket socket = server.accept()) {
					answer(socket, headerLen);
				} catch (IOException | InterruptedException e) {
					// next connection
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
		return server;
	}

	private void answer(Socket socket, int headerLen) throws IOException, InterruptedException {
		socket.setSoTimeout(10000);
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] body = new byte[in.readUnsignedShort()];
		in.readFully(body);
		int prefix = Math.min(body.length, 5 + headerLen);
		String[] request = new String(body, prefix, body.length - prefix, StandardCharsets.UTF_8).split("\\|");
		String reply = reply(request);
		byte[] text = reply.getBytes(StandardCharsets.UTF_8);
		// length and answer in one write, or in two with pauseMs between them
		int len = prefix + text.length;
		byte[] out = new byte[2 + len];
		out[0] = (byte) (len >> 8);
		out[1] = (byte) len;
		System.arraycopy(body, 0, out, 2, prefix);
		System.arraycopy(text, 0, out, 2 + prefix, text.length);
		int sent = 0;
		if (pauseMs > 0) {
			socket.getOutputStream().write(out, 0, 2);
			socket.getOutputStream().flush();
			Thread.sleep(pauseMs);
			sent = 2;
		}
		socket.getOutputStream().write(out, sent, out.length - sent);
		socket.getOutputStream().flush();
	}

	/**
	 * "0200|type|amount|..." (a transaction) or "0500|..." (settlement); the answer is
	 * "code|reference|auth|message".
	 */
	private synchronized String reply(String[] request) {
		if ("0200".equals(request[0]) && request.length > 2 && Long.parseLong(request[2]) > limit) {
			return "51|||余额不足";
		}
		if (!"0200".equals(request[0]) && !"0500".equals(request[0])) {
			return "30|||报文格式错误";
		}
		serial++;
		return "00|" + String.format("%012d", 100000 + serial) + "|" + String.format("%06d", 500000 + serial)
				+ "|交易成功";
	}

	@Override
	public void close() throws IOException {
		plain.close();
		sdk.close();
		tls.close();
	}
}
