package br.com.sylabex.javaformsapplication.desktop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Fetches the certificate chain of a host and adds it to the keystore "jssecacerts" in the
 * user's folder (started from a copy of the JDK's cacerts), then makes that keystore the
 * trust store of the program, so later HTTPS calls to the host are trusted.
 */
public class InstallCert {

	public static final String KEYSTORE_NAME = "jssecacerts";

	private static final char[] PASSPHRASE = "changeit".toCharArray();

	private static final int TIMEOUT = 10000;

	/**
	 * @return true when the keystore in folder trusts the host; false when the host cannot be
	 *         reached or the keystore cannot be written (quietly)
	 */
	public static boolean install(String host, int port, String folder) {
		try {
			// no program folder yet (first start): the user's home
			File file = new File(folder.trim().length() > 0 ? folder : System.getProperty("user.home"), KEYSTORE_NAME);
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			File source = file.isFile() ? file
					: new File(System.getProperty("java.home") + File.separator + "lib" + File.separator + "security", "cacerts");
			InputStream in = new FileInputStream(source);
			try {
				ks.load(in, PASSPHRASE);
			} finally {
				in.close();
			}

			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SavingTrustManager tm = new SavingTrustManager((X509TrustManager) tmf.getTrustManagers()[0]);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { tm }, null);

			boolean trusted = false;
			SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket();
			try {
				socket.connect(new InetSocketAddress(host, port), TIMEOUT);
				socket.setSoTimeout(TIMEOUT);
				socket.startHandshake();
				trusted = true;
			} catch (SSLException e) {
				// not trusted yet: the trust manager kept the chain
			} finally {
				socket.close();
			}
			if (tm.chain == null)
				return false;

			if (!trusted)
				for (int i = 0; i < tm.chain.length; i++)
					ks.setCertificateEntry(host + "-" + (i + 1), tm.chain[i]);
			if (!trusted || !file.isFile()) {
				OutputStream out = new FileOutputStream(file);
				try {
					ks.store(out, PASSPHRASE);
				} finally {
					out.close();
				}
				System.out.println("InstallCert: the certificate of " + host + ":" + port + " is in " + file);
			}
			System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSPHRASE));
			return true;
		} catch (Exception e) {
			System.out.println("InstallCert: cannot install the certificate of " + host + ":" + port + " - " + e.getMessage());
			return false;
		}
	}

	/**
	 * Keeps the chain the server presents, then checks it as the keystore would
	 */
	private static class SavingTrustManager implements X509TrustManager {

		private final X509TrustManager tm;
		private X509Certificate[] chain;

		SavingTrustManager(X509TrustManager tm) {
			this.tm = tm;
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			throw new UnsupportedOperationException();
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			this.chain = chain;
			tm.checkServerTrusted(chain, authType);
		}
	}
}
