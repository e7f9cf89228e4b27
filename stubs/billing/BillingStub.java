// A plain stand-in for the billing service (the real one is not rebuilt): a tiny HTTP server on
// 127.0.0.1:8716 that answers every purchase query with "1", unpaid. Only a test's own call
// setPaid(true) makes it answer "0", paid. Start it with: java stubs/billing/BillingStub.java
package billing;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public final class BillingStub
{
	private static boolean paid;

	public static HttpServer start() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8716), 0);
		server.createContext("/", x ->
		{
			byte[] body = (paid ? "0" : "1").getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		return server;
	}

	// for tests only
	public static void setPaid(boolean value)
	{
		paid = value;
	}

	public static void main(String[] args) throws Exception
	{
		start();
		System.out.println("billing stand-in on http://127.0.0.1:8716/ answers unpaid");
	}
}
