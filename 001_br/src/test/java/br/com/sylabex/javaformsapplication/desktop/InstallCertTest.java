/*
 * Checks InstallCert.install against a running StandIns server and against a port with nothing
 * listening. install is expected to write a keystore named KEYSTORE_NAME into the given folder and
 * to point the javax.net.ssl.trustStore property at it, so that property is saved and put back
 * around each test.
 */
package br.com.sylabex.javaformsapplication.desktop;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import br.com.sylabex.stubs.StandIns;

/** FormsDesktop's start: InstallCert fetches the HTTPS stand-in's certificate into the user's folder. */
class InstallCertTest {

	@TempDir
	File folder;

	/**
	 * Read when JUnit builds the test instance, before any test changes it; null means the
	 * property was unset and must be cleared again.
	 */
	private String trustStore = System.getProperty("javax.net.ssl.trustStore");

	@AfterEach
	void restoreTrustStore() {
		if (trustStore == null)
			System.clearProperty("javax.net.ssl.trustStore");
		else
			System.setProperty("javax.net.ssl.trustStore", trustStore);
	}

	@Test
	void storesTheStandInCertificate() throws Exception {
		StandIns standIns = new StandIns(0, 0, folder);
		try {
			assertTrue(InstallCert.install("127.0.0.1", standIns.getHttpsPort(), folder.getPath()));
		} finally {
			// Stopped in finally so the server's ports are released even when install fails.
			standIns.stop();
		}
		File file = new File(folder, InstallCert.KEYSTORE_NAME);
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyStore standIn = KeyStore.getInstance("PKCS12");
		try (InputStream in = StandIns.class.getResourceAsStream("/stubdata/standin.p12")) {
			standIn.load(in, "changeit".toCharArray());
		}
		Certificate cert = standIn.getCertificate("standin");
		// getCertificateAlias finds an alias only if the written keystore holds this exact
		// certificate from the bundled PKCS12 file.
		assertNotNull(ks.getCertificateAlias(cert));
		assertEquals(file.getAbsolutePath(), System.getProperty("javax.net.ssl.trustStore"));
	}

	@Test
	void unreachableHostIsSkippedQuietly() throws Exception {
		int port;
		// Binding port 0 takes a free port, and closing the socket right away leaves that port
		// with no listener.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		assertFalse(InstallCert.install("127.0.0.1", port, folder.getPath()));
		assertFalse(new File(folder, InstallCert.KEYSTORE_NAME).exists());
	}
}
