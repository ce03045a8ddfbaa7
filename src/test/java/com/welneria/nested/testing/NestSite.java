package com.welneria.nested.testing;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * A site on the running StubServer as the tests need it: signs an owner up, stores the login
 * where the app reads it, and puts files, images, content and visits on the server the way the
 * app's other parts (or the site's visitors) would.
 */
public final class NestSite {
	/**
	 * Only pass has a value. owner and user stay null until createAccount, and post or upload
	 * before that fails.
	 */
	public static String owner, user, pass = "Secret1";
	private static final String BASE = "https://api-host.example/nest/";

	private NestSite() {
	}

	/** Signs a new owner up on the server, as the sign-up page would. */
	public static void createAccount(String name) throws Exception {
		owner = name;
		user = name + "@site.example";
		post("user.php", "req_no", "1");
	}

	/** Signs a new owner up on the server and signs the app in as it. */
	public static void signIn(String name) throws Exception {
		createAccount(name);
		AppDriver.preferences().edit().putString("App_Owner", owner).putString("App_User", user).putString("App_Pass", pass).commit();
	}

	/** A form POST to a script with the owner's login and the given fields; the reply's text. */
	public static String post(String script, String... fields) throws Exception {
		// owner and pass are sent unencoded, so they must hold no '&', '=' or '%'. user is encoded
		// because it holds '@'.
		StringBuilder body = new StringBuilder("owner=" + owner + "&username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + pass);
		// fields holds name/value pairs. An odd count throws ArrayIndexOutOfBoundsException, and
		// names are sent unencoded.
		for (int i = 0; i < fields.length; i += 2) {
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return send(BASE + script, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A multipart POST with the login, req_no and one file part, as upload.php and image.php take. */
	public static String upload(String script, String part, String filename, byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String[] fields = { "owner", owner, "username", user, "password", pass, "req_no", "1" };
		for (int i = 0; i < fields.length; i += 2) {
			// Each part opens with the boundary "--b", which must match the Content-Type given at
			// the end of this method.
			out.write(("--b\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--b\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + filename + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(data);
		// "--b--" closes the body.
		out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		return send(BASE + script, "multipart/form-data; boundary=b", out.toByteArray());
	}

	/** A visit to the owner's published site from a country, as the statistics count them. */
	public static void visit(String country) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + owner + ".sitehost.example/").openConnection();
		c.setRequestProperty("X-Country", country);
		// The reply is read in full and dropped. The country goes only in the X-Country header.
		c.getInputStream().readAllBytes();
	}

	/** What the server holds at a URL (a stored image, as a part of the app fetches it), or null when it has nothing there. */
	public static byte[] download(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	private static String send(String url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body);
		}
		// getInputStream throws for an error status, so a failed reply fails the test rather than
		// returning text.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A small picture, as the site's images are stored. */
	public static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8x8 image that is never drawn on, so it stays black.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** A picture of noise, which JPEG can't shrink: a large one takes more than one of the image store's chunks. */
	public static byte[] noiseJpeg(int width, int height) throws Exception {
		BufferedImage noise = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// The fixed seed gives the same bytes, and so the same size, on every run.
		Random r = new Random(1);
		for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) noise.setRGB(x, y, r.nextInt());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(noise, "jpg", out);
		return out.toByteArray();
	}
}
