package com.welneria.nested.testing;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** The base of the test classes that run against StubServer: a fresh server for each class. */
public abstract class WithStubServer {
	/**
	 * Static, so one server serves every test of a subclass, and state left by one test stays for
	 * the next.
	 */
	@BeforeClass
	public static void startStubServer() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopStubServer() throws Exception {
		StubServer.stop();
	}
}
