/*
 * Stand-in for the promo server (an ad service): a MINA acceptor with the app's text-line codec at
 * the address of the app's setting. A show request (method 100) gets the promo list of the JSON
 * file given to start, as one line, or "none" when that list is empty or when a hide request
 * (method 200) came earlier from the same pack and xid; a hide request gets "ok". The list's
 * folder is served over HTTP at HTTP_PORT, so that its image, page and file addresses load.
 */
package stubs;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import app.util.NetworkRequestThread;
import app.util.ResourceUtil;

public class PromoServerStandIn extends IoHandlerAdapter {
	public static final int HTTP_PORT = 47311;

	private final String promos;
	private final Set<String> hidden = ConcurrentHashMap.newKeySet();
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	private HttpServer http;

	private PromoServerStandIn(String promos) {
		this.promos = promos;
	}

	public static PromoServerStandIn start(Context context, File promoList) throws IOException {
		JsonArray list = JsonParser.parseString(
				new String(Files.readAllBytes(promoList.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		PromoServerStandIn server = new PromoServerStandIn(list.size() == 0 ? "none" : list.toString());
		server.acceptor.setReuseAddress(true);
		server.acceptor.getFilterChain().addLast("codec", NetworkRequestThread.codec());
		server.acceptor.setHandler(server);
		server.acceptor.bind(ResourceUtil.getServerAddress(context));
		server.http = HttpServer.create(new InetSocketAddress("localhost", HTTP_PORT), 0);
		File folder = promoList.getAbsoluteFile().getParentFile();
		server.http.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.http.start();
		return server;
	}

	public void messageReceived(IoSession session, Object message) {
		JsonObject request = JsonParser.parseString((String) message).getAsJsonObject();
		JsonObject who = request.getAsJsonObject("object");
		String key = who.get("pack").getAsString() + "/" + (who.has("xid") ? who.get("xid").getAsString() : "");
		if (request.get("method").getAsInt() == 200) {
			hidden.add(key);
			session.write("ok");
		} else {
			session.write(hidden.contains(key) ? "none" : promos);
		}
	}

	public void stop() {
		acceptor.dispose(true);
		http.stop(0);
	}
}
