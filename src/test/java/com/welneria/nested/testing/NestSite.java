package com.welneria.nested.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.welneria.anna.DeskActivity;
import com.welneria.nested.R;
import com.welneria.nested.pages.DatabaseHandler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A site on the running StubServer as the management, statistics and send tests need it: signs
 * an owner up, stores the login where the app reads it, and puts files, images, content and
 * visits on the server the way the app's other parts (or the site's visitors) would.
 */
public final class NestSite {
	public static String owner, user, pass = "Secret1";
	private static final String BASE = "http://api-host.example/nest/";

	private NestSite() {
	}

	/** The desk is what opens these screens; they take its theme colour, which it also stores. */
	public static void deskOpen() {
		DeskActivity.instance = Robolectric.buildActivity(DeskActivity.class).get();
		DeskActivity.instance.theme_color = Color.parseColor("#3F51B5");
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		db.open();
		db.setinitilize();
		db.changeContant("SYS18_Theme", "##^##theme_color##@###3F51B5");
	}

	/** Signs a new owner up on the server and signs the app in as it. */
	public static void signIn(String name) throws Exception {
		owner = name;
		user = name + "@site.example";
		post("user.php", "req_no", "1");
		RuntimeEnvironment.getApplication().getSharedPreferences("shared_preferences_test", Context.MODE_PRIVATE).edit()
				.putString("App_Owner", owner).putString("App_User", user).putString("App_Pass", pass).commit();
	}

	/** A form POST to a script with the owner's login and the given fields; the reply's text. */
	public static String post(String script, String... fields) throws Exception {
		StringBuilder body = new StringBuilder("owner=" + owner + "&username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + pass);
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
			out.write(("--b\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--b\r\nContent-Disposition: form-data; name=\"" + part + "\"; filename=\"" + filename + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
		return send(BASE + script, "multipart/form-data; boundary=b", out.toByteArray());
	}

	/** A visit to the owner's published site from a country, as the statistics count them. */
	public static void visit(String country) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + owner + ".sitehost.example/").openConnection();
		c.setRequestProperty("X-Country", country);
		c.getInputStream().readAllBytes();
	}

	private static String send(String url, String type, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", type);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body);
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (the app's tasks post their results to it). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (done.call()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The text of the last toast (the app's toasts show toast_layout's R.id.text). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		return t == null || t.getView() == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}
}
