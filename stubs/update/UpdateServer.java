// Stand-in for HostnameX's update server, which cannot be reached here. Started with
// "java stubs/update/UpdateServer.java PORT VERSION", it answers every request with VERSION on one
// line and prints each request's URL. The hosts reach it as their HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the plugin's URLs stay as they are.
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
	public static void main(String[] args) throws IOException {
		byte[] version = (args[1] + "\n").getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			System.out.println(exchange.getRequestURI());
			exchange.sendResponseHeaders(200, version.length);
			exchange.getResponseBody().write(version);
			exchange.close();
		});
		server.start();
		System.out.println("Update server on port " + args[0] + ", newest version " + args[1]);
	}
}
