/*
 * NestServer: a stand-in for the app's server, written for this project (the real one can't be
 * had). It answers the PHP scripts that the app calls under /nest/ and /api/ on its *.example host
 * names, over http and https (a request that carries a password only over https), in the reply
 * formats that the app's callers parse. It keeps what the
 * app sends in memory: accounts, each owner's content by key, a version counter, images, domains,
 * uploaded files and the visits to the owner's site (Host <owner>.sitehost.example). Style lists
 * and previews come from stubs/server/appearance/<folder>/.
 *
 * Run from the project root: java stubs/server/NestServer.java (ports 80 and 443).
 * The app's JVM reaches it with -Djdk.net.hosts.file=stubs/server/hosts and
 * -Djavax.net.ssl.trustStore=stubs/server/nest.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NestServer {

	/** One site: its owner (site name), login, content by key, images, files, domains, visits. */
	static class Account {
		String owner, username, password;
		int version;
		Map<String, String> content = new LinkedHashMap<>();
		Map<String, byte[]> images = new LinkedHashMap<>();
		Map<String, byte[]> files = new LinkedHashMap<>();
		List<String> domains = new ArrayList<>();
		List<String> visits = new ArrayList<>(); // "yyyy-mm-dd#Country"
	}

	static final Map<String, Account> accounts = new LinkedHashMap<>();
	static final File dir = new File("stubs/server");
	static final long quota = 50L * 1024 * 1024;
	static final String SITE_HOST = ".sitehost.example";

	public static void main(String[] args) throws Exception {
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpServer plain = HttpServer.create(new InetSocketAddress(lo, 80), 50);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
		secure.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "nest.p12"), "changeit".toCharArray())));
		for (HttpServer s : new HttpServer[] { plain, secure }) {
			s.createContext("/", NestServer::handle);
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("NestServer: http 80, https 443");
	}

	static SSLContext sslContext(File p12, char[] pass) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(p12)) { ks.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ------------------------------------------------------------------ routing

	static void handle(HttpExchange ex) {
		try {
			Request r = new Request(ex);
			Reply reply;
			synchronized (NestServer.class) {
				reply = r.params.containsKey("password") && !(ex instanceof HttpsExchange)
						? new Reply(403, "text/plain", "a password is taken over https only".getBytes(StandardCharsets.UTF_8)) : route(r);
			}
			byte[] b = reply.body;
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.code, b.length == 0 ? -1 : b.length);
			if (b.length > 0) ex.getResponseBody().write(b);
		} catch (Exception e) {
			e.printStackTrace();
			try { ex.sendResponseHeaders(500, -1); } catch (IOException ignored) {}
		} finally {
			ex.close();
		}
	}

	static Reply route(Request r) throws IOException {
		if (r.host.endsWith(SITE_HOST)) return site(r, r.host.substring(0, r.host.length() - SITE_HOST.length()));
		String[] seg = r.path.replaceAll("^/+", "").split("/");
		if (seg.length == 2 && seg[0].equals("stats") && seg[1].endsWith(".php")) return plain(state(accounts.get(r.p("action"))));
		boolean script = seg.length == 2 && (seg[0].equals("nest") || seg[0].equals("api"));
		if (script) {
			switch (seg[1]) {
			case "user.php": return user(r);
			case "content.php": return content(r);
			case "getver.php": return getver(r);
			case "image.php": return image(r);
			case "getstate.php": return plain(state(accounts.get(r.p("owner"))));
			case "mydomains.php": return mydomains(r);
			case "adddomain.php": return adddomain(r);
			case "deldomain.php": return deldomain(r);
			case "storage.php": return storage(r);
			case "upload.php": return upload(r);
			}
		}
		if (seg.length == 4 && seg[0].equals("nest") && seg[1].equals("files") && accounts.containsKey(seg[2]) && accounts.get(seg[2]).files.containsKey(seg[3]))
			return new Reply(200, "application/octet-stream", accounts.get(seg[2]).files.get(seg[3]));
		if (seg.length == 5 && seg[0].equals("nest") && seg[1].equals("websites") && seg[2].equals("appearance"))
			return appearance(seg[3], seg[4]);
		// stored images: /<p>/websites/<owner>/img/<id>.jpg and /<p>/<owner>/<user>/<id>.jpg
		String last = seg[seg.length - 1];
		if (last.endsWith(".jpg") && seg[0].matches("nest|app|files")) {
			String owner = null;
			if (seg.length == 5 && seg[1].equals("websites") && seg[3].equals("img")) owner = seg[2];
			else if (seg.length == 4) owner = seg[1];
			Account a = accounts.get(owner);
			if (a != null && seg.length == 4 && !a.username.equals(seg[2])) a = null;
			byte[] img = a == null ? null : a.images.get(last.substring(0, last.length() - 4));
			if (img != null) return new Reply(200, "image/jpeg", img);
		}
		return notFound();
	}

	// ------------------------------------------------------------------ scripts

	/** user.php: req 0 verify (%%verify%%1/0), req 1 sign-up (###owner###, ###username###, ###done###). */
	static Reply user(Request r) {
		String owner = r.p("owner"), username = r.p("username"), password = r.p("password");
		if (r.p("req_no").equals("0")) return wrap("%%verify%%" + (auth(r) != null ? 1 : 0) + "%%verify%%");
		if (!r.p("req_no").equals("1")) return error(6);
		if (owner.isEmpty() || accounts.containsKey(owner)) return wrap("###owner###");
		for (Account a : accounts.values())
			if (a.username.equalsIgnoreCase(username)) return wrap("###username###");
		if (username.isEmpty() || password.isEmpty()) return wrap("###username###");
		Account a = new Account();
		a.owner = owner;
		a.username = username;
		a.password = password;
		accounts.put(owner, a);
		return wrap("###done###");
	}

	/** content.php: req 1 store link=content, req 2 read link, req 6 version. */
	static Reply content(Request r) {
		Account a = auth(r);
		if (a == null) return error(4);
		String link = r.p("link"), value = r.p("content");
		switch (r.p("req_no")) {
		case "1":
			String old = a.content.get(link);
			if (over(a, utf8(link) + utf8(value) - (old == null ? 0 : utf8(link) + utf8(old)))) return error(5);
			a.content.put(link, value);
			a.version++;
			return error(old == null ? 8 : 7);
		case "2":
			String data = a.content.get(link);
			return wrap("%%content%%" + (data == null ? "" : data) + "%%content%%");
		case "6":
			return wrap("%%info%%" + a.version + "%%info%%");
		}
		return error(6);
	}

	/** getver.php: the owner's version as %%eror%%N%%eror%% (owner only, no login). */
	static Reply getver(Request r) {
		Account a = accounts.get(r.p("owner"));
		return a == null ? error(4) : wrap("%%eror%%" + a.version + "%%eror%%");
	}

	/** image.php: req 1 multipart img=<id>.jpg upload, req 3 delete img_name or link (<id> or <id>.jpg). */
	static Reply image(Request r) {
		Account a = auth(r);
		if (a == null) return error(4);
		if (r.p("req_no").equals("1")) {
			Part img = r.files.get("img");
			if (img == null) return error(6);
			String id = stripJpg(img.filename);
			byte[] old = a.images.get(id);
			if (over(a, img.data.length - (old == null ? 0 : old.length))) return error(5);
			a.images.put(id, img.data);
			a.version++;
			return error(11);
		}
		if (r.p("req_no").equals("3")) {
			String id = stripJpg(r.p("img_name").isEmpty() ? r.p("link") : r.p("img_name"));
			// deleting an id that is not held leaves the same state: the image is gone
			if (a.images.remove(id) != null) a.version++;
			return error(12);
		}
		return error(6);
	}

	/** mydomains.php: plain "##@##dom1##@##dom2" ("##@##" when there are none). */
	static Reply mydomains(Request r) {
		Account a = accounts.get(r.p("owner"));
		StringBuilder sb = new StringBuilder();
		if (a != null) for (String d : a.domains) sb.append("##@##").append(d);
		return plain(sb.length() == 0 ? "##@##" : sb.toString());
	}

	/** adddomain.php: plain 1 added, 2 already taken (by any site), 0 failed. */
	static Reply adddomain(Request r) {
		Account a = accounts.get(r.p("owner"));
		String d = r.p("domain").trim().toLowerCase();
		if (a == null || d.isEmpty() || d.contains("##")) return plain("0");
		for (Account o : accounts.values())
			if (o.domains.contains(d)) return plain("2");
		a.domains.add(d);
		return plain("1");
	}

	/** deldomain.php: plain 1 removed, 0 failed. */
	static Reply deldomain(Request r) {
		Account a = accounts.get(r.p("owner"));
		if (a == null || !a.domains.remove(r.p("domain").trim().toLowerCase())) return plain("0");
		return plain("1");
	}

	/** storage.php: ##storage##TOTAL##size##USED##size##OTHER##size##PICTURES##size##FILES##size##DATABASE##storage## */
	static Reply storage(Request r) {
		Account a = auth(r);
		if (a == null) return error(4);
		long[] s = sizes(a);
		return plain("##storage##" + quota + "##size##" + (s[0] + s[1] + s[2] + s[3]) + "##size##" + s[0] + "##size##"
				+ s[1] + "##size##" + s[2] + "##size##" + s[3] + "##storage##");
	}

	/** upload.php: req 6 list (%%content%%##@##link##@##link%%content%%, each file's link under
	 *  /nest/files/<owner>/), req 3 delete file_name, req 1 store a multipart file part by its file name. */
	static Reply upload(Request r) {
		Account a = auth(r);
		if (a == null) return error(4);
		switch (r.p("req_no")) {
		case "6":
			StringBuilder sb = new StringBuilder("%%content%%");
			for (String name : a.files.keySet()) sb.append("##@##http://").append(r.host).append("/nest/files/").append(a.owner).append('/').append(name);
			return wrap(sb.append("%%content%%").toString());
		case "3":
			if (a.files.remove(r.p("file_name")) == null) return error(6);
			return error(9);
		case "1":
			Part f = r.files.isEmpty() ? null : r.files.values().iterator().next();
			if (f == null) return error(6);
			String name = f.filename.substring(f.filename.lastIndexOf('/') + 1).trim();
			if (name.isEmpty() || name.contains("body") || name.contains("##@##")) return error(6);
			byte[] old = a.files.get(name);
			if (over(a, f.data.length - (old == null ? 0 : old.length))) return error(5);
			a.files.put(name, f.data);
			return error(old == null ? 8 : 7);
		}
		return error(6);
	}

	/** fileslist.php: ##$##a.png<br>b.png<br>##$## from appearance/<folder>/; other names: the file. */
	static Reply appearance(String folder, String name) throws IOException {
		File d = new File(new File(dir, "appearance"), folder);
		if (!d.isDirectory()) return notFound();
		if (name.equals("fileslist.php")) {
			String[] names = d.list();
			Arrays.sort(names);
			StringBuilder sb = new StringBuilder("##$##");
			for (String n : names) sb.append(n).append("<br>");
			return plain(sb.append("##$##").toString());
		}
		File f = new File(d, name);
		return f.isFile() ? new Reply(200, "image/png", Files.readAllBytes(f.toPath())) : notFound();
	}

	/** GET http://<owner>.sitehost.example/[page]: the page's cards as text; each page GET is one visit. */
	static Reply site(Request r, String owner) {
		Account a = accounts.get(owner);
		String page = r.path.replaceAll("^/+|/+$", "");
		if (page.isEmpty()) page = "Home";
		if (a == null || (!page.equals("Home") && !a.content.containsKey(page))) return notFound();
		String country = r.header("X-Country").replaceAll("[#@\\s]", "");
		if (country.isEmpty() || !Character.isLetter(country.charAt(0))) country = "Unknown";
		country = Character.toUpperCase(country.charAt(0)) + country.substring(1);
		a.visits.add(LocalDate.now() + "#" + country);
		String text = a.content.getOrDefault(page, "");
		text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("##^##", "<hr>").replace("##$##", "<br>");
		return new Reply(200, "text/html; charset=utf-8", ("<html><head><title>" + owner + "</title></head><body><h1>"
				+ page + "</h1>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** getstate.php / stats: "N#d1@..@N#d31@N#m1@..@N#m12@N#YYYY@..@N#Country" from the recorded visits. */
	static String state(Account a) {
		LocalDate now = LocalDate.now();
		int[] days = new int[31], months = new int[12];
		Map<Integer, Integer> years = new TreeMap<>();
		Map<String, Integer> countries = new LinkedHashMap<>();
		years.put(now.getYear(), 0);
		for (String v : a == null ? Collections.<String>emptyList() : a.visits) {
			String[] p = v.split("#", 2);
			LocalDate d = LocalDate.parse(p[0]);
			if (d.getYear() == now.getYear()) {
				months[d.getMonthValue() - 1]++;
				if (d.getMonthValue() == now.getMonthValue()) days[d.getDayOfMonth() - 1]++;
			}
			years.merge(d.getYear(), 1, Integer::sum);
			countries.merge(p[1], 1, Integer::sum);
		}
		StringJoiner j = new StringJoiner("@");
		for (int i = 0; i < 31; i++) j.add(days[i] + "#d" + (i + 1));
		for (int i = 0; i < 12; i++) j.add(months[i] + "#m" + (i + 1));
		years.forEach((y, n) -> j.add(n + "#" + y));
		countries.forEach((c, n) -> j.add(n + "#" + c));
		return j.toString();
	}

	// ------------------------------------------------------------------ helpers

	static Account auth(Request r) {
		Account a = accounts.get(r.p("owner"));
		return a != null && a.username.equals(r.p("username")) && a.password.equals(r.p("password")) ? a : null;
	}

	/** {other, pictures, files, database} in bytes. */
	static long[] sizes(Account a) {
		long other = utf8(a.owner) + utf8(a.username) + utf8(a.password), pics = 0, files = 0, db = 0;
		for (String d : a.domains) other += utf8(d);
		for (String v : a.visits) other += utf8(v);
		for (byte[] b : a.images.values()) pics += b.length;
		for (byte[] b : a.files.values()) files += b.length;
		for (Map.Entry<String, String> e : a.content.entrySet()) db += utf8(e.getKey()) + utf8(e.getValue());
		return new long[] { other, pics, files, db };
	}

	static boolean over(Account a, long growth) {
		long[] s = sizes(a);
		return growth > 0 && s[0] + s[1] + s[2] + s[3] + growth > quota;
	}

	static long utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8).length;
	}

	static String stripJpg(String s) {
		s = s.trim();
		return s.endsWith(".jpg") ? s.substring(0, s.length() - 4) : s;
	}

	static Reply wrap(String payload) {
		return plain("<html><body>" + payload + "</body></html>");
	}

	static Reply error(int code) {
		return wrap("%%error%%" + code + "%%error%%");
	}

	static Reply plain(String text) {
		return new Reply(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** The 404 page, which getappstate reads as "nothing there". */
	static Reply notFound() {
		return new Reply(404, "text/html; charset=utf-8",
				"<html><head><title>404 Not Found</title></head><body>Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	static class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	static class Part {
		String filename;
		byte[] data;
	}

	/** A request's host, path and fields: query string, then form or multipart fields over it. */
	static class Request {
		final HttpExchange ex;
		final String path, host;
		final Map<String, String> params = new HashMap<>();
		final Map<String, Part> files = new LinkedHashMap<>();

		Request(HttpExchange ex) throws IOException {
			this.ex = ex;
			path = ex.getRequestURI().getPath();
			host = header("Host").replaceAll(":\\d+$", "").toLowerCase();
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = header("Content-Type");
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (type.startsWith("multipart/form-data") && b.find()) multipart(body, b.group(1));
			else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1));
		}

		String header(String name) {
			String v = ex.getRequestHeaders().getFirst(name);
			return v == null ? "" : v.trim();
		}

		String p(String name) {
			return params.getOrDefault(name, "");
		}

		void form(String s) {
			if (s == null) return;
			for (String kv : s.split("&")) {
				if (kv.isEmpty()) continue;
				int i = kv.indexOf('=');
				String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
				try {
					params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
				} catch (IllegalArgumentException e) {
					params.put(k, v); // an unencoded query such as owner=a%b
				}
			}
		}

		void multipart(byte[] body, String boundary) {
			byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
			while (pos >= 0) {
				int start = pos + delim.length - 2;
				if (start + 2 > body.length || body[start] == '-') break; // closing "--boundary--"
				start += 2; // CRLF after the boundary
				int end = indexOf(body, delim, start);
				if (end < 0) break;
				int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (hdrEnd < 0 || hdrEnd > end) break;
				String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, end);
				Matcher n = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"").matcher(headers);
				Matcher f = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
				if (n.find()) {
					if (f.find()) {
						Part p = new Part();
						p.filename = f.group(1);
						p.data = data;
						files.put(n.group(1), p);
					} else {
						params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
					}
				}
				pos = end + 2;
			}
		}

		static int indexOf(byte[] hay, byte[] needle, int from) {
			outer:
			for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
				for (int j = 0; j < needle.length; j++)
					if (hay[i + j] != needle[j]) continue outer;
				return i;
			}
			return -1;
		}
	}
}
