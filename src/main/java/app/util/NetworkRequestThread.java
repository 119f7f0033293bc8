/*
 * Runs one request-reply exchange over MINA on its own thread. run builds a connector with the
 * text-line codec, connects, writes the JSON as one line and waits until the session closes,
 * leaving the closing to the handler. codec is static and public, so any side can build the same
 * line framing.
 */
package app.util;

import java.net.SocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Sends one JSON line to the promo server; the handler takes the reply and closes the session,
 * which ends the thread. A failed connect ends it without a reply.
 */
public class NetworkRequestThread extends Thread {
	/** Long enough for a promo list on one line. */
	private static final int MAX_LINE_LENGTH = 1024 * 1024;

	private final SocketAddress address;
	private final String json;
	private final IoHandler handler;

	public NetworkRequestThread(SocketAddress address, String json, IoHandler handler) {
		this.address = address;
		this.json = json;
		this.handler = handler;
	}

	/** The UTF-8 text-line codec that the app and the promo server speak. */
	public static ProtocolCodecFilter codec() {
		TextLineCodecFactory factory = new TextLineCodecFactory(Charset.forName("UTF-8"));
		// Decoding and encoding get the same limit, so a line the app can send, the app can also
		// read back; a longer line fails in the codec.
		factory.setDecoderMaxLineLength(MAX_LINE_LENGTH);
		factory.setEncoderMaxLineLength(MAX_LINE_LENGTH);
		return new ProtocolCodecFilter(factory);
	}

	public void run() {
		NioSocketConnector connector = new NioSocketConnector();
		try {
			connector.getFilterChain().addLast("codec", codec());
			connector.setHandler(handler);
			ConnectFuture future = connector.connect(address);
			// The wait cannot be cut short by an interrupt, so the thread always learns whether
			// the connect succeeded.
			future.awaitUninterruptibly();
			if (!future.isConnected()) {
				return;
			}
			IoSession session = future.getSession();
			session.write(json);
			// Blocks until the handler or the peer closes the session; a handler that never closes
			// it keeps this thread alive.
			session.getCloseFuture().awaitUninterruptibly();
		} finally {
			// Runs on every path, the failed connect's early return included, so the connector's
			// I/O resources are always released.
			connector.dispose();
		}
	}
}
