/*
 * Stand-in for the web servers that the app calls, none of which can be reached from here: the
 * reachability probe (www.baidu.com), the time page (open.baidu.com), the feedback and crash
 * report collectors (data.example, data.mobile.example) and the companion app's download
 * (download.example), and the four share sites: Sina Weibo (api.weibo.com), Qzone (graph.qq.com),
 * Renren (graph.renren.com, api.renren.com) and Tencent Weibo (open.t.qq.com), each with one user
 * of its own, that user's friends and albums, and the pictures uploaded to it. Their sign-in is
 * plain: the sign-in page signs in that user and redirects with a token (or, for Tencent's OAuth 1,
 * a verifier); Renren takes the user's name and password. A wrong password, an unknown token or a
 * bad signature gets the site's error form.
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
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
	/** Answers one request; requests come one at a time. */
	interface Endpoint {
		void answer(HttpExchange exchange) throws IOException;
	}

	/** Sina's user and the friends whom @-suggestions offer; Qzone's registered application and user. */
	static final String SINA_UID = "1850000001", SINA_NAME = "看看微博";
	static final String[] SINA_FRIENDS = { "lily", "liming", "zhangsan" };
	static final String QZONE_APP = "YOUR_QQ_APP_ID", QZONE_OPENID = "A3F0C8E1B2D4", QZONE_NICK = "看看空间";
	/** Renren's registered application and its user, who signs in with a password. */
	static final String RENREN_KEY = "YOUR_RENREN_API_KEY", RENREN_SECRET = "YOUR_RENREN_API_SECRET";
	static final String RENREN_EMAIL = "me@renren.example", RENREN_PASSWORD = "renren-pass",
			RENREN_UID = "300000001", RENREN_NAME = "看看人人";
	/** Tencent's registered application (OAuth 1 consumer) and its user. */
	static final String TENCENT_KEY = "YOUR_CONSUMER_KEY", TENCENT_SECRET = "YOUR_CONSUMER_SECRET",
			TENCENT_NAME = "kankan_user", TENCENT_NICK = "看看腾讯";

	/** An album of a site's user; the first Qzone album is the sticker album that Qzone makes for everyone. */
	static final class Album {
		final String id;
		final String name;
		int pictures;

		Album(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	static final List<Album> QZONE_ALBUMS = new ArrayList<Album>();
	static final List<Album> RENREN_ALBUMS = new ArrayList<Album>();
	static {
		QZONE_ALBUMS.add(new Album("V10ALBUM01", "贴图相册 "));
		RENREN_ALBUMS.add(new Album("4001", "手机相册"));
		RENREN_ALBUMS.add(new Album("4002", "旅行"));
	}

	/** The tokens given out, each to the user it signs in ("site user"); Tencent's with their secrets. */
	static final Map<String, String> TOKENS = new HashMap<String, String>();
	static final Map<String, String> SECRETS = new HashMap<String, String>();
	/** Who follows whom, as "site follower>followed". */
	static final Set<String> FOLLOWS = new HashSet<String>();

	/** The endpoints by host name and path, e.g. "www.baidu.com/". */
	static final Map<String, Endpoint> ENDPOINTS = new HashMap<String, Endpoint>();
	static {
		ENDPOINTS.put("www.baidu.com/", new Probe());
		ENDPOINTS.put("open.baidu.com/static/time/beijingtime.html", new TimePage());
		ENDPOINTS.put("data.example/feedback.php", new KeptQuery("feedback"));
		ENDPOINTS.put("data.mobile.example/debug.php", new KeptQuery("debug"));
		ENDPOINTS.put("download.example/app.apk", new ApkDownload());
		ENDPOINTS.put("api.weibo.com/2/oauth2/authorize", new TokenSignIn("sina", SINA_UID, "&uid=" + SINA_UID));
		ENDPOINTS.put("api.weibo.com/2/users/show.json", new SinaUser());
		ENDPOINTS.put("api.weibo.com/2/search/suggestions/at_users.json", new SinaAtUsers());
		ENDPOINTS.put("api.weibo.com/2/statuses/upload.json", new SinaUpload());
		ENDPOINTS.put("api.weibo.com/2/friendships/show.json", new SinaFriendship());
		ENDPOINTS.put("api.weibo.com/2/friendships/create.json", new SinaFollow());
		ENDPOINTS.put("graph.qq.com/oauth2.0/authorize", new TokenSignIn("qzone", QZONE_OPENID, ""));
		ENDPOINTS.put("graph.qq.com/oauth2.0/me", new QzoneMe());
		ENDPOINTS.put("graph.qq.com/user/get_user_info", new QzoneUser());
		ENDPOINTS.put("graph.qq.com/photo/list_album", new QzoneAlbums());
		ENDPOINTS.put("graph.qq.com/photo/add_album", new QzoneAddAlbum());
		ENDPOINTS.put("graph.qq.com/photo/upload_pic", new QzoneUpload());
		ENDPOINTS.put("graph.renren.com/oauth/token", new RenrenToken());
		ENDPOINTS.put("graph.renren.com/renren_api/session_key", new RenrenSessionKey());
		ENDPOINTS.put("api.renren.com/restserver.do", new RenrenRest());
		ENDPOINTS.put("open.t.qq.com/cgi-bin/request_token", new TencentRequestToken());
		ENDPOINTS.put("open.t.qq.com/cgi-bin/authorize", new TencentAuthorize());
		ENDPOINTS.put("open.t.qq.com/cgi-bin/access_token", new TencentAccessToken());
		ENDPOINTS.put("open.t.qq.com/api/user/info", new TencentApi());
		ENDPOINTS.put("open.t.qq.com/api/t/add_pic", new TencentApi());
		ENDPOINTS.put("open.t.qq.com/api/friends/check", new TencentApi());
		ENDPOINTS.put("open.t.qq.com/api/friends/add", new TencentApi());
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
		// one thread each, as a site serves its callers at once: a request that its caller gave up
		// halfway does not hold up the next
		ExecutorService threads = Executors.newCachedThreadPool();
		http.setExecutor(threads);
		https.setExecutor(threads);
		http.start();
		https.start();
		System.out.println("ready");
		System.out.flush();

		while (System.in.read() != -1) {
		}
		http.stop(0);
		https.stop(0);
		System.exit(0);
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

	/**
	 * The values of a request: its query and its form, URL-encoded or multipart/form-data (UTF-8);
	 * a multipart body's files go into files by part name.
	 */
	static Properties form(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
		Properties values = values(exchange.getRequestURI().getRawQuery(), "UTF-8");
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = body(exchange);
		if (type == null || !type.startsWith("multipart/form-data")) {
			values.putAll(values(new String(body, "ISO-8859-1"), "UTF-8"));
			return values;
		}
		String delimiter = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
		String text = "\r\n" + new String(body, "ISO-8859-1");
		int start = text.indexOf(delimiter);
		while (start >= 0 && !text.startsWith("--", start + delimiter.length())) {
			int data = text.indexOf("\r\n\r\n", start) + 4;
			int end = text.indexOf(delimiter, data);
			String headers = text.substring(start, data);
			int name = headers.indexOf("name=\"") + 6;
			String partName = headers.substring(name, headers.indexOf('"', name));
			byte[] part = Arrays.copyOfRange(body, data - 2, end - 2);
			if (headers.contains("filename=")) {
				files.put(partName, part);
			} else {
				values.setProperty(partName, new String(part, "UTF-8"));
			}
			start = end;
		}
		return values;
	}

	/** Gives a new token that signs in the user of the site. */
	static String issue(String site, String user) {
		String token = site + "." + (TOKENS.size() + 1) + "." + Long.toHexString(System.nanoTime());
		TOKENS.put(token, site + " " + user);
		return token;
	}

	/** The user of the site whom the token signs in, or null. */
	static String user(String site, String token) {
		String user = TOKENS.get(token);
		return user != null && user.startsWith(site + " ") ? user.substring(site.length() + 1) : null;
	}

	/** Keeps an upload: the picture as "<kind>-pic-<n>.jpg" and its values, with the picture's name. */
	static int keepUpload(String kind, Properties values, byte[] picture) throws IOException {
		int number = keep(kind + "-pic", "jpg", picture == null ? new byte[0] : picture);
		values.setProperty("picture", kind + "-pic-" + number + ".jpg");
		return keep(kind, values);
	}

	static void json(HttpExchange exchange, int status, String json) throws IOException {
		reply(exchange, status, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
	}

	/** A JSON string. */
	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Percent-encoding as OAuth 1 defines it (RFC 3986). */
	static String encode(String text) throws IOException {
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * The OAuth 1 HMAC-SHA1 signature of a request (RFC 5849, section 3.4) with the consumer's and
	 * the token's secrets: over the method, the URL and all the request's values but the signature
	 * (and the picture, which Tencent leaves out).
	 */
	static String oauthSignature(String method, String url, Properties values, String tokenSecret)
			throws Exception {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		for (String name : values.stringPropertyNames()) {
			if (!name.equals("oauth_signature") && !name.equals("pic")) {
				sorted.put(encode(name), encode(values.getProperty(name)));
			}
		}
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> value : sorted.entrySet()) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(value.getKey()).append('=').append(value.getValue());
		}
		String base = method + "&" + encode(url) + "&" + encode(normalized.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(TENCENT_SECRET) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("UTF-8")));
	}

	/** Tencent's check of a signed request: the consumer is the app's and the signature is right. */
	static boolean signed(HttpExchange exchange, Properties values, String tokenSecret) throws Exception {
		String url = "https://open.t.qq.com" + exchange.getRequestURI().getPath();
		return TENCENT_KEY.equals(values.getProperty("oauth_consumer_key")) && oauthSignature(
				exchange.getRequestMethod(), url, values, tokenSecret).equals(values.getProperty("oauth_signature"));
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

	/**
	 * An OAuth 2 sign-in page (implicit grant, Sina's and Qzone's): signs in the site's user and
	 * redirects to the app's redirect_uri with a new token in the fragment.
	 */
	static final class TokenSignIn implements Endpoint {
		final String site;
		final String user;
		final String more;

		TokenSignIn(String site, String user, String more) {
			this.site = site;
			this.user = user;
			this.more = more;
		}

		public void answer(HttpExchange exchange) throws IOException {
			Properties query = values(exchange.getRequestURI().getRawQuery(), "UTF-8");
			exchange.getResponseHeaders().set("Location", query.getProperty("redirect_uri")
					+ "#access_token=" + issue(site, user) + "&expires_in=7776000" + more);
			reply(exchange, 302, "text/html; charset=UTF-8", new byte[0]);
		}
	}

	/** Sina's error form: an unknown token is refused with code 21316. */
	static String sinaUser(HttpExchange exchange, Properties values) throws IOException {
		String user = user("sina", values.getProperty("access_token"));
		if (user == null) {
			json(exchange, 401, "{\"error\":\"invalid_access_token\",\"error_code\":21316,\"request\":"
					+ quote(exchange.getRequestURI().getPath()) + "}");
		}
		return user;
	}

	static final class SinaUser implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Properties query = form(exchange, null);
			if (sinaUser(exchange, query) != null) {
				json(exchange, 200, "{\"id\":" + SINA_UID + ",\"screen_name\":" + quote(SINA_NAME) + "}");
			}
		}
	}

	/** The @-suggestions: the user's friends whose name holds the typed text. */
	static final class SinaAtUsers implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Properties query = form(exchange, null);
			if (sinaUser(exchange, query) != null) {
				StringBuilder users = new StringBuilder();
				for (String friend : SINA_FRIENDS) {
					if (friend.contains(query.getProperty("q", ""))) {
						users.append(users.length() == 0 ? "" : ",").append("{\"nickname\":").append(quote(friend)).append("}");
					}
				}
				json(exchange, 200, "[" + users + "]");
			}
		}
	}

	/** A status with a picture (multipart "pic"): kept; answers its id. */
	static final class SinaUpload implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			Properties values = form(exchange, files);
			String user = sinaUser(exchange, values);
			if (user != null) {
				Properties kept = new Properties();
				kept.setProperty("user", user);
				// the app sends the status URL-encoded, as the site's API takes it
				kept.setProperty("status", URLDecoder.decode(values.getProperty("status", ""), "UTF-8"));
				for (String name : new String[] { "lat", "long" }) {
					if (values.getProperty(name) != null) {
						kept.setProperty(name, values.getProperty(name));
					}
				}
				int id = keepUpload("sina", kept, files.get("pic"));
				json(exchange, 200, "{\"id\":" + id + ",\"text\":" + quote(kept.getProperty("status"))
						+ ",\"user\":{\"id\":" + user + ",\"screen_name\":" + quote(SINA_NAME) + "}}");
			}
		}
	}

	static final class SinaFriendship implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Properties query = form(exchange, null);
			if (sinaUser(exchange, query) != null) {
				String source = query.getProperty("source_id"), target = query.getProperty("target_id");
				json(exchange, 200, "{\"source\":{\"id\":" + quote(source) + ",\"following\":"
						+ FOLLOWS.contains("sina " + source + ">" + target) + ",\"followed_by\":"
						+ FOLLOWS.contains("sina " + target + ">" + source) + "}}");
			}
		}
	}

	/** A follow of the user's: kept as "sina-follow". */
	static final class SinaFollow implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Properties values = form(exchange, null);
			String user = sinaUser(exchange, values);
			if (user != null) {
				FOLLOWS.add("sina " + user + ">" + values.getProperty("uid"));
				Properties kept = new Properties();
				kept.setProperty("user", user);
				kept.setProperty("followed", values.getProperty("uid"));
				keep("sina-follow", kept);
				json(exchange, 200, "{\"id\":" + quote(values.getProperty("uid")) + "}");
			}
		}
	}

	/** Qzone's error form: an unknown token or openid is refused with ret 100013. */
	static boolean qzoneUser(HttpExchange exchange, Properties values) throws IOException {
		if (user("qzone", values.getProperty("access_token")) != null
				&& QZONE_OPENID.equals(values.getProperty("openid"))) {
			return true;
		}
		json(exchange, 200, "{\"ret\":100013,\"msg\":\"access token不合法\"}");
		return false;
	}

	/** The openid of the token's user, in Qzone's JSONP form. */
	static final class QzoneMe implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			String user = user("qzone", form(exchange, null).getProperty("access_token"));
			String answer = user == null ? "{\"error\":100016,\"error_description\":\"access token check failed\"}"
					: "{\"client_id\":" + quote(QZONE_APP) + ",\"openid\":" + quote(user) + "}";
			reply(exchange, 200, "text/html; charset=UTF-8", ("callback( " + answer + " );\n").getBytes("UTF-8"));
		}
	}

	static final class QzoneUser implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			if (qzoneUser(exchange, form(exchange, null))) {
				json(exchange, 200, "{\"ret\":0,\"msg\":\"\",\"nickname\":" + quote(QZONE_NICK) + "}");
			}
		}
	}

	static String qzoneAlbum(Album album) {
		return "\"albumid\":" + quote(album.id) + ",\"classid\":100,\"desc\":\"\",\"name\":" + quote(album.name)
				+ ",\"picnum\":" + album.pictures + ",\"priv\":1";
	}

	static final class QzoneAlbums implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			if (qzoneUser(exchange, form(exchange, null))) {
				StringBuilder albums = new StringBuilder();
				for (Album album : QZONE_ALBUMS) {
					albums.append(albums.length() == 0 ? "" : ",").append("{").append(qzoneAlbum(album)).append("}");
				}
				json(exchange, 200, "{\"ret\":0,\"albumnum\":" + QZONE_ALBUMS.size() + ",\"album\":[" + albums + "]}");
			}
		}
	}

	static final class QzoneAddAlbum implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Properties values = form(exchange, new HashMap<String, byte[]>());
			if (qzoneUser(exchange, values)) {
				Album album = new Album("V10ALBUM0" + (QZONE_ALBUMS.size() + 1), values.getProperty("albumname"));
				QZONE_ALBUMS.add(album);
				json(exchange, 200, "{\"ret\":0," + qzoneAlbum(album) + "}");
			}
		}
	}

	/** A picture (multipart "picture") into one of the user's albums: kept. */
	static final class QzoneUpload implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			Properties values = form(exchange, files);
			if (qzoneUser(exchange, values)) {
				for (Album album : QZONE_ALBUMS) {
					if (album.id.equals(values.getProperty("albumid"))) {
						album.pictures++;
						Properties kept = new Properties();
						kept.setProperty("album", album.name);
						kept.setProperty("photodesc", values.getProperty("photodesc", ""));
						kept.setProperty("title", values.getProperty("title", ""));
						int number = keepUpload("qzone", kept, files.get("picture"));
						json(exchange, 200, "{\"ret\":0,\"albumid\":" + quote(album.id) + ",\"lloc\":\"p" + number + "\"}");
						return;
					}
				}
				json(exchange, 200, "{\"ret\":-200,\"msg\":\"相册不存在\"}");
			}
		}
	}

	/** Renren's password sign-in: the user's name and password give a token, else 401. */
	static final class RenrenToken implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Properties query = form(exchange, null);
			if (RENREN_EMAIL.equals(query.getProperty("username"))
					&& RENREN_PASSWORD.equals(query.getProperty("password"))) {
				json(exchange, 200, "{\"access_token\":" + quote(issue("renren-oauth", RENREN_UID))
						+ ",\"expires_in\":2592000,\"scope\":" + quote(query.getProperty("scope", "")) + "}");
			} else {
				json(exchange, 401, "{\"error\":\"invalid_grant\",\"error_description\":\"用户名或密码错误\"}");
			}
		}
	}

	/** The session key for the REST calls, given for an OAuth token. */
	static final class RenrenSessionKey implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			String user = user("renren-oauth", form(exchange, null).getProperty("oauth_token"));
			if (user == null) {
				json(exchange, 401, "{\"error\":\"invalid_token\"}");
			} else {
				json(exchange, 200, "{\"renren_token\":{\"session_key\":" + quote(issue("renren", user))
						+ ",\"session_secret\":\"s" + TOKENS.size() + "\",\"expires_in\":2592000},\"user\":{\"id\":"
						+ user + "}}");
			}
		}
	}

	/**
	 * Renren's REST calls (users.getInfo, photos.getAlbums, photos.upload), signed with sig: the MD5
	 * of the values but sig as "name=value" in name order, then the application's secret.
	 */
	static final class RenrenRest implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			Properties values = form(exchange, files);
			StringBuilder signed = new StringBuilder();
			for (String name : new TreeSet<String>(values.stringPropertyNames())) {
				if (!name.equals("sig")) {
					signed.append(name).append('=').append(values.getProperty(name));
				}
			}
			String user = user("renren", values.getProperty("session_key"));
			String method = values.getProperty("method");
			if (!RENREN_KEY.equals(values.getProperty("api_key"))
					|| !md5(signed + RENREN_SECRET).equals(values.getProperty("sig"))) {
				json(exchange, 200, "{\"error_code\":104,\"error_msg\":\"Incorrect signature\"}");
			} else if (user == null) {
				json(exchange, 200, "{\"error_code\":450,\"error_msg\":\"当前用户session_key已过期，请重新登录\"}");
			} else if ("users.getInfo".equals(method)) {
				json(exchange, 200, "[{\"uid\":" + user + ",\"name\":" + quote(RENREN_NAME) + "}]");
			} else if ("photos.getAlbums".equals(method)) {
				StringBuilder albums = new StringBuilder();
				for (Album album : RENREN_ALBUMS) {
					albums.append(albums.length() == 0 ? "" : ",").append("{\"aid\":").append(album.id)
							.append(",\"url\":\"http://photo.renren.com/album/").append(album.id).append("\",\"uid\":")
							.append(user).append(",\"name\":").append(quote(album.name))
							.append(",\"create_time\":\"2012-05-01 10:00:00\",\"update_time\":\"2012-05-01 10:00:00\"")
							.append(",\"description\":\"\",\"location\":\"\",\"size\":").append(album.pictures)
							.append(",\"visible\":99,\"comment_count\":0,\"type\":1}");
				}
				json(exchange, 200, "[" + albums + "]");
			} else if ("photos.upload".equals(method)) {
				for (Album album : RENREN_ALBUMS) {
					album.pictures += album.id.equals(values.getProperty("aid")) ? 1 : 0;
				}
				Properties kept = new Properties();
				kept.setProperty("aid", values.getProperty("aid", ""));
				kept.setProperty("caption", values.getProperty("caption", ""));
				int pid = keepUpload("renren", kept, files.get("upload"));
				json(exchange, 200, "{\"pid\":" + pid + ",\"aid\":" + quote(kept.getProperty("aid")) + ",\"uid\":"
						+ user + ",\"caption\":" + quote(kept.getProperty("caption")) + "}");
			} else {
				json(exchange, 200, "{\"error_code\":3,\"error_msg\":\"Unknown method\"}");
			}
		}
	}

	static String md5(String text) throws IOException {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	/** Tencent's request token (OAuth 1), signed by the consumer alone; a bad signature gets 401. */
	static final class TencentRequestToken implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Properties query = form(exchange, null);
			try {
				if (signed(exchange, query, "")) {
					String token = Long.toHexString(System.nanoTime());
					SECRETS.put(token, "rs" + token);
					reply(exchange, 200, "text/plain; charset=UTF-8", ("oauth_token=" + token + "&oauth_token_secret=rs"
							+ token + "&oauth_callback_confirmed=true").getBytes("UTF-8"));
				} else {
					reply(exchange, 401, "text/plain; charset=UTF-8", "errcode=1&msg=check sign error".getBytes("UTF-8"));
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * The sign-in page: signs in the user for the request token and, as the callback is "null",
	 * redirects to the page that shows the verifier, whose URL carries it as "&v=".
	 */
	static final class TencentAuthorize implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Properties query = form(exchange, null);
			String token = query.getProperty("oauth_token");
			if (query.getProperty("v") != null) {
				reply(exchange, 200, "text/html; charset=UTF-8", ("<html><body>授权码：" + query.getProperty("v")
						+ "</body></html>").getBytes("UTF-8"));
			} else if (SECRETS.containsKey(token)) {
				// the verifier signs in the user for this request token
				String verifier = String.valueOf(100000 + (System.nanoTime() / 1000) % 900000);
				TOKENS.put(verifier + " " + token, "tencent " + TENCENT_NAME);
				exchange.getResponseHeaders().set("Location", "https://open.t.qq.com/cgi-bin/authorize?oauth_token="
						+ token + "&checkStatus=yes&v=" + verifier);
				reply(exchange, 302, "text/html; charset=UTF-8", new byte[0]);
			} else {
				reply(exchange, 401, "text/plain; charset=UTF-8", "errcode=2&msg=token error".getBytes("UTF-8"));
			}
		}
	}

	/** The access token for a signed-in request token and its verifier, signed with its secret. */
	static final class TencentAccessToken implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Properties query = form(exchange, null);
			String request = query.getProperty("oauth_token", "");
			String user = TOKENS.remove(query.getProperty("oauth_verifier") + " " + request);
			try {
				if (user != null && signed(exchange, query, SECRETS.get(request))) {
					String token = issue("tencent", TENCENT_NAME);
					SECRETS.put(token, "as" + Long.toHexString(System.nanoTime()));
					reply(exchange, 200, "text/plain; charset=UTF-8", ("oauth_token=" + token + "&oauth_token_secret="
							+ SECRETS.get(token) + "&name=" + TENCENT_NAME).getBytes("UTF-8"));
				} else {
					reply(exchange, 401, "text/plain; charset=UTF-8", "errcode=1&msg=check sign error".getBytes("UTF-8"));
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * Tencent's API calls, signed with the access token's secret: user/info, t/add_pic (picture
	 * kept), friends/check and friends/add (kept as "tencent-follow"). A bad signature or token gets
	 * ret 3.
	 */
	static final class TencentApi implements Endpoint {
		public void answer(HttpExchange exchange) throws IOException {
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			Properties values = form(exchange, files);
			String token = values.getProperty("oauth_token");
			String user = user("tencent", token);
			String path = exchange.getRequestURI().getPath();
			try {
				if (user == null || !signed(exchange, values, SECRETS.get(token))) {
					json(exchange, 200, "{\"ret\":3,\"errcode\":1,\"msg\":\"check sign error\",\"data\":null}");
					return;
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
			String data = "null";
			if (path.endsWith("/user/info")) {
				data = "{\"name\":" + quote(user) + ",\"nick\":" + quote(TENCENT_NICK) + "}";
			} else if (path.endsWith("/t/add_pic")) {
				Properties kept = new Properties();
				kept.setProperty("user", user);
				kept.setProperty("content", values.getProperty("content", ""));
				data = "{\"id\":\"" + keepUpload("tencent", kept, files.get("pic")) + "\",\"time\":"
						+ System.currentTimeMillis() / 1000 + "}";
			} else if (path.endsWith("/friends/check")) {
				String name = values.getProperty("names");
				data = "{" + quote(name) + ":" + FOLLOWS.contains("tencent " + user + ">" + name) + "}";
			} else if (path.endsWith("/friends/add")) {
				FOLLOWS.add("tencent " + user + ">" + values.getProperty("name"));
				Properties kept = new Properties();
				kept.setProperty("user", user);
				kept.setProperty("followed", values.getProperty("name"));
				keep("tencent-follow", kept);
			}
			json(exchange, 200, "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\",\"data\":" + data + "}");
		}
	}
}
