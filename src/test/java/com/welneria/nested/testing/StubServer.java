package com.welneria.nested.testing;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

/**
 * Runs stubs/server/NestServer.java, the stand-in for the app's server, as a child process on
 * ports 80 and 443 for a test class: call start() from @BeforeClass and stop() from @AfterClass.
 * Each start gives a fresh, empty server. Its output goes to target/nest-server.log.
 */
public final class StubServer {
	private static Process process;

	private StubServer() {
	}

	public static synchronized void start() throws Exception {
		if (process != null) return;
		// Refuses to start if anything already accepts on either port, so tests never talk to
		// another server.
		if (open(80) || open(443)) throw new IllegalStateException("port 80 or 443 is already in use");
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		File log = new File("target", "nest-server.log");
		log.getParentFile().mkdirs();
		// Launches the source file directly, with a path relative to the working directory, so
		// tests must run from the project root.
		process = new ProcessBuilder(java, "stubs/server/NestServer.java")
				.redirectErrorStream(true).redirectOutput(log).start();
		final Process p = process;
		// Ends the child if the JVM exits without stop().
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		long end = System.currentTimeMillis() + 60000;
		// Waits up to a minute for both ports. A dead process or a timeout stops it and fails.
		while (!(open(80) && open(443))) {
			if (!p.isAlive() || System.currentTimeMillis() > end) {
				stop();
				throw new IllegalStateException("NestServer did not start, see " + log);
			}
			Thread.sleep(200);
		}
	}

	public static synchronized void stop() throws InterruptedException {
		if (process == null) return;
		process.destroy();
		// Ten seconds to exit, then a forced kill.
		if (!process.waitFor(10, TimeUnit.SECONDS)) process.destroyForcibly().waitFor();
		// Cleared so that start() can launch a new server.
		process = null;
	}

	/** Holds the server still, its connections left unanswered as on a slow network, or (false) lets it go on. */
	public static synchronized void hold(boolean held) throws Exception {
		// Needs a running server (process is null otherwise) and a Unix kill command.
		new ProcessBuilder("kill", held ? "-STOP" : "-CONT", String.valueOf(process.pid())).inheritIO().start().waitFor();
	}

	private static boolean open(int port) {
		try (Socket s = new Socket()) {
			// 500 ms to connect. Any IOException counts as closed.
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
