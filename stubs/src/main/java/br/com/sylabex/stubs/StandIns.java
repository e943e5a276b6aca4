/*
 * Stand-in for: the outside servers the forms desktop and the Updater talk to, started together
 * in one process listening on 127.0.0.1 only:
 *   - the account web service (SOAP 1.1, see AccountService), the document vault service (see
 *     DocumentService) and the download site of the program jar (see FileServer) on the plain
 *     HTTP port (default 8090);
 *   - the MLS proxy service (see MlsService) on the plain HTTP port;
 *   - the same, behind a self-signed certificate, on the HTTPS port (default 8443): the port the
 *     desktop's InstallCert fetches its certificate from (in place of the e-signature hosts), with
 *     the Signix service (see Signix) under /signix/ and DocuSign (see DocuSign) under /docusign/;
 *   - on the HTTP port also the account service's OAuth proxy for DocuSign (DocuSign.proxy).
 *
 * Mail and faxes that the services are asked to send are written into the outbox folder (see Outbox).
 *
 * Start: java -jar stubs/target/stubs-1.0-all.jar [httpPort] [httpsPort] [folder served under /files/] [outbox folder]
 * The vault keeps its documents in the sub-folder vault/ of the files folder, Signix the PDFs sent to it in
 * signix/, DocuSign its envelopes in docusign/ (the file server serves none of them).
 */
package br.com.sylabex.stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StandIns {

	public static final int DEFAULT_HTTP_PORT = 8090;
	public static final int DEFAULT_HTTPS_PORT = 8443;
	public static final String DEFAULT_FILES = "stubs" + File.separator + "files";

	/** path of the account service on both ports */
	public static final String ACCOUNT_PATH = "/zfows/ZipFormService.asmx";
	/** where the vendor publishes a revised form (AccountService.publish) */
	public static final String PUBLISH_PATH = "/zfows/publish";
	/** path of the file server on both ports */
	public static final String FILES_PATH = "/files/";
	/** path of the document vault service (the WebServices.ServerPath of the docmanager bundle) */
	public static final String DOCUMENTS_PATH = "/docmanager/DocManagerService.asmx";
	/** path of the Signix service and its pages (HTTPS only) */
	public static final String SIGNIX_PATH = "/signix/";
	/** path of DocuSign (HTTPS only), and of the account service's OAuth proxy for it (HTTP) */
	public static final String DOCUSIGN_PATH = "/docusign/";
	public static final String DOCUSIGN_PROXY_PATH = "/zfows/DocusignOAuth.ashx";
	/** path of the MLS proxy service (search and update below it, as the mls-config bundle names them) */
	public static final String MLS_PATH = "/mls/";

	private static final String KEYSTORE = "/stubdata/standin.p12";
	private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

	private HttpServer _http;
	private HttpsServer _https;
	private AccountService _account;
	private DocumentService _documents;
	private Outbox _outbox;
	private Signix _signix;
	private DocuSign _docusign;

	/**
	 * Starts the stand-ins; port 0 takes a free port (tests). The outbox is stubs/outbox.
	 */
	public StandIns(int httpPort, int httpsPort, File filesFolder) throws IOException {
		this(httpPort, httpsPort, filesFolder, new File(Outbox.DEFAULT_FOLDER));
	}

	public StandIns(int httpPort, int httpsPort, File filesFolder, File outboxFolder) throws IOException {
		InetAddress local = InetAddress.getByName("127.0.0.1");
		_outbox = new Outbox(outboxFolder);
		_account = new AccountService();
		_account.setOutbox(_outbox);
		FileServer files = new FileServer(filesFolder);
		_documents = new DocumentService(new File(filesFolder, "vault"), _outbox);
		_account.setDocuments(_documents);

		_http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		_http.createContext(ACCOUNT_PATH, _account);
		_http.createContext(PUBLISH_PATH, _account::publish);
		_http.createContext(FILES_PATH, files);
		_http.createContext(DOCUMENTS_PATH, _documents);
		_http.createContext(MLS_PATH, new MlsService());

		_https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
		_https.setHttpsConfigurator(new HttpsConfigurator(createSslContext()));
		_https.createContext(ACCOUNT_PATH, _account);
		_https.createContext(FILES_PATH, files);
		_signix = new Signix(new File(filesFolder, "signix"));
		_https.createContext(SIGNIX_PATH, _signix);
		_docusign = new DocuSign(new File(filesFolder, "docusign"));
		_https.createContext(DOCUSIGN_PATH, _docusign);
		_http.createContext(DOCUSIGN_PROXY_PATH, _docusign::proxy);

		_http.start();
		_https.start();
	}

	private static SSLContext createSslContext() throws IOException {
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = StandIns.class.getResourceAsStream(KEYSTORE);
			try {
				ks.load(in, KEYSTORE_PASSWORD);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot load the stand-in certificate: " + e.getMessage(), e);
		}
	}

	public int getHttpPort() {
		return _http.getAddress().getPort();
	}

	public int getHttpsPort() {
		return _https.getAddress().getPort();
	}

	/** base URL of the plain port, e.g. http://127.0.0.1:8090 */
	public String getHttpUrl() {
		return "http://127.0.0.1:" + getHttpPort();
	}

	public AccountService getAccountService() {
		return _account;
	}

	public DocumentService getDocumentService() {
		return _documents;
	}

	public Outbox getOutbox() {
		return _outbox;
	}

	public Signix getSignix() {
		return _signix;
	}

	public DocuSign getDocuSign() {
		return _docusign;
	}

	public void stop() {
		_http.stop(0);
		_https.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_HTTP_PORT;
		int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTPS_PORT;
		File folder = new File(args.length > 2 ? args[2] : DEFAULT_FILES);
		File outbox = new File(args.length > 3 ? args[3] : Outbox.DEFAULT_FOLDER);
		StandIns standIns = new StandIns(httpPort, httpsPort, folder, outbox);
		System.out.println("Account service: " + standIns.getHttpUrl() + ACCOUNT_PATH
				+ " and https://127.0.0.1:" + standIns.getHttpsPort() + ACCOUNT_PATH);
		System.out.println("Document vault: " + standIns.getHttpUrl() + DOCUMENTS_PATH);
		System.out.println("Signix: https://127.0.0.1:" + standIns.getHttpsPort() + SIGNIX_PATH + "sdddc");
		System.out.println("DocuSign: https://127.0.0.1:" + standIns.getHttpsPort() + DOCUSIGN_PATH + ", its OAuth proxy "
				+ standIns.getHttpUrl() + DOCUSIGN_PROXY_PATH);
		System.out.println("MLS proxy: " + standIns.getHttpUrl() + MLS_PATH + "search and " + MLS_PATH + "update");
		System.out.println("Files from " + folder.getAbsolutePath() + ": " + standIns.getHttpUrl() + FILES_PATH);
		System.out.println("Outbox: " + outbox.getAbsolutePath());
		System.out.println("Users: " + standIns.getAccountService().getUserNames());
	}
}
