/*
 * Stand-in for the web servers that the app calls, none of which can be reached from here: the
 * reachability probe (www.baidu.com), the time page (open.baidu.com), the feedback and crash
 * report collectors (data.example, data.mobile.example) and the companion app's download
 * (download.example). The share sites' host names lead here too (see the hosts file beside it).
 *
 *   java -cp target/server StandInServer <received folder> <PKCS12 keystore> <store password>
 *
 * It answers HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 with the key and certificate of the
 * keystore (made by the build with keytool), prints "ready" once both listen and stops when its
 * standard input closes. Each answer is computed from the request and from what the server has
 * kept. What it receives is kept in the received folder (emptied at start) as numbered files,
 * "<kind>-<n>.<extension>"; values are kept as a UTF-8 properties file.
 *
 * An endpoint is a small Endpoint, listed in ENDPOINTS under its host name and path.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
	/** Answers one request; requests come one at a time. */
	interface Endpoint {
		void answer(HttpExchange exchange) throws IOException;
	}

	/** The endpoints by host name and path, e.g. "www.baidu.com/". */
	static final Map<String, Endpoint> ENDPOINTS = new HashMap<String, Endpoint>();
	static {
		ENDPOINTS.put("www.baidu.com/", new Probe());
		ENDPOINTS.put("open.baidu.com/static/time/beijingtime.html", new TimePage());
		ENDPOINTS.put("data.example/feedback.php", new KeptQuery("feedback"));
		ENDPOINTS.put("data.mobile.example/debug.php", new KeptQuery("debug"));
		ENDPOINTS.put("download.example/app.apk", new ApkDownload());
	}

	static File received;
	/** How many things of each kind have been kept. */
	static final Map<String, Integer> keptCounts = new HashMap<String, Integer>();

	public static void main(String[] args) throws Exception {
		received = new File(args[0]);
		File[] old = received.listFiles();
		if (old != null) {
			for (File file : old) {
				file.delete();
			}
		}
		received.mkdirs();

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(args[1]);
		try {
			keyStore.load(in, args[2].toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, args[2].toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		HttpHandler dispatcher = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') >= 0) {
					host = host.substring(0, host.indexOf(':'));
				}
				String key = host + exchange.getRequestURI().getPath();
				System.err.println(exchange.getRequestMethod() + " " + key);
				Endpoint endpoint = ENDPOINTS.get(key);
				try {
					if (endpoint == null) {
						reply(exchange, 404, "text/plain; charset=UTF-8", ("no endpoint " + key).getBytes("UTF-8"));
					} else {
						endpoint.answer(exchange);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
				}
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", dispatcher);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", dispatcher);
		http.start();
		https.start();
		System.out.println("ready");
		System.out.flush();

		while (System.in.read() != -1) {
		}
		http.stop(0);
		https.stop(0);
	}

	/** Sends a whole answer. */
	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The request's body. */
	static byte[] body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			body.write(buffer, 0, n);
		}
		return body.toByteArray();
	}

	/** The values of a query string or form body ("a=1&b=2"), decoded in the given charset. */
	static Properties values(String encoded, String charset) throws IOException {
		Properties values = new Properties();
		if (encoded != null && encoded.length() > 0) {
			for (String pair : encoded.split("&")) {
				int equals = pair.indexOf('=');
				String name = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				values.setProperty(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
			}
		}
		return values;
	}

	/** Keeps data as the next file of its kind; returns its number. */
	static int keep(String kind, String extension, byte[] data) throws IOException {
		Integer count = keptCounts.get(kind);
		int number = count == null ? 1 : count.intValue() + 1;
		keptCounts.put(kind, Integer.valueOf(number));
		OutputStream out = new FileOutputStream(new File(received, kind + "-" + number + "." + extension));
		try {
			out.write(data);
		} finally {
			out.close();
		}
		return number;
	}

	/** Keeps values as the next properties file of its kind; returns its number. */
	static int keep(String kind, Properties values) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(data, "UTF-8");
		values.store(writer, kind);
		writer.close();
		return keep(kind, "properties", data.toByteArray());
	}

	/** The reachability probe: any page that answers. */
	static final class Probe implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			String page = "<html><head><title>" + exchange.getRequestHeaders().getFirst("Host")
					+ "</title></head><body>" + exchange.getRequestMethod() + " "
					+ exchange.getRequestURI() + "</body></html>";
			reply(exchange, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
		}
	}

	/** The Beijing time page; the app reads the time from its Date header, which every answer has. */
	static final class TimePage implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			SimpleDateFormat beijing = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			beijing.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			String page = "<html><head><title>北京时间</title></head><body>" + beijing.format(new Date())
					+ "</body></html>";
			reply(exchange, 200, "text/html; charset=UTF-8", page.getBytes("UTF-8"));
		}
	}

	/**
	 * A collector whose values come in the query string, URL-encoded in GBK (feedback, crash
	 * report): keeps them and answers with their number.
	 */
	static final class KeptQuery implements Endpoint {
		final String kind;

		KeptQuery(String kind) {
			this.kind = kind;
		}

		public void answer(HttpExchange exchange) throws IOException {
			int number = keep(kind, values(exchange.getRequestURI().getRawQuery(), "GBK"));
			reply(exchange, 200, "text/plain; charset=UTF-8", (kind + " " + number + " kept").getBytes("UTF-8"));
		}
	}

	/** The companion app: a small package made for each request. */
	static final class ApkDownload implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(apk);
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(("Manifest-Version: 1.0\r\nCreated-By: StandInServer for "
					+ exchange.getRequestURI() + "\r\n").getBytes("UTF-8"));
			zip.closeEntry();
			zip.close();
			reply(exchange, 200, "application/vnd.android.package-archive", apk.toByteArray());
		}
	}
}
