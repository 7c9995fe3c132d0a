/*
 * Part of the stand-ins for the PIN pad (a device that is not to be had here): a pseudo terminal that
 * socat links to a TCP socket held here, so that the library opens a real tty and this side reads
 * and writes the other end. This side keeps the tty open too, so that the library closing its own
 * handle does not end the link.
 */
package standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Pty implements Closeable {
	public final String path;
	private final Process socat;
	private final Socket socket;
	private final FileInputStream holder;

	public Pty(File dir) throws IOException {
		path = new File(dir, "ttyPAD").getAbsolutePath();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.setSoTimeout(10000);
			socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + path,
					"tcp:127.0.0.1:" + server.getLocalPort()).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			socket = server.accept();
		}
		holder = new FileInputStream(path);
	}

	public InputStream in() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream out() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public void close() throws IOException {
		socket.close();
		holder.close();
		socat.destroy();
	}
}
