/*
 * Calls a SOAP 1.1 web service: callers set the public server, path, namespace and method fields,
 * queue named parameters, then call a send method. sendRequest wraps the parameters in an
 * envelope, POSTs it with HttpURLConnection, reads the whole reply as text and passes it to
 * processResponse. processResponse parses the reply into a DOM and returns the single
 * <MethodName>Result element, or null. sendRequestBool, sendRequestString and sendRequestBase64
 * turn that element's first child into a boolean, a string or gunzipped text. Queued parameters
 * persist across calls until resetParams.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.util.Base64;
import br.com.sylabex.components.HiPerfInfiniteProgressPanel;
import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.swing.JRootPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;


public class SoapClientProtocol {
	
	/**
	 * When true, sendRequest prints memory use and processResponse writes each reply to
	 * soap<MethodName>.xml in the working directory.
	 */
	public static boolean _DEBUG = false;

	protected DocumentBuilderFactory factory;
	public String sServer = "";
	public String WebServicePath = "";
	public String SoapAction = "";
	public String MethodName = "";
	public String XmlNamespace = "";

	/**
	 * ParamNames and ParamData are parallel lists: element t of each forms one parameter, so they
	 * must grow and clear together, as AddParameter and resetParams do.
	 */
	private Vector<String> ParamNames = new Vector<String>();
	private Vector<String> ParamData = new Vector<String>();

	public Frame frameOwner;

	public JRootPane rootShowFormWait;

	HiPerfInfiniteProgressPanel fwait;

	public SoapClientProtocol(Frame owner) {
		frameOwner = owner;
		fwait = new HiPerfInfiniteProgressPanel(false);
		factory = DocumentBuilderFactory.newInstance();
		// Responses come from the network: do not resolve external entities or DTDs
		try {
			// All three features share one try, so if the parser rejects one, the trace is printed
			// and the features after it stay unset.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parameters are emitted in the order added, and adding a name twice yields two elements. Name
	 * is inserted unescaped as an element name, so it must already be a valid XML name; Data is
	 * escaped when the envelope is built.
	 */
	public void AddParameter(String Name, String Data) {
		ParamNames.addElement(Name);
		ParamData.addElement(Data);
	}

	public void AddParameter(String Name, boolean data) {
		AddParameter(Name, String.valueOf(data));
	}

	public Node sendRequest() throws RemoteCallFailure {
		String retval = null;

		Node node = null;
		// Recomputed on every call: namespace "ns" and method "GetItem" give "ns/GetItem"; any
		// value assigned to the field beforehand is overwritten.
		SoapAction = XmlNamespace + "/" + MethodName;
		System.out.println("Calling: " + MethodName);

		// set the glass panel on the form of rootShowFormWait
		if (rootShowFormWait != null) {
			rootShowFormWait.setGlassPane(fwait);
			fwait.setVisible(true);
		}

		OutputStream out = null;
		InputStreamReader isr = null;
		BufferedReader bufferedreader = null;

		try {
			// Server and path are joined with no separator, so one of them must supply the slash.
			URL url = new URL(sServer + WebServicePath);
			HttpURLConnection httpConn = (HttpURLConnection) url
					.openConnection();

			String sXMLEnvelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
			sXMLEnvelope = sXMLEnvelope
					+ "\n<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
			sXMLEnvelope = sXMLEnvelope + "\n<soap:Body>";
			sXMLEnvelope = sXMLEnvelope + "\n<" + MethodName + " xmlns=\""
					+ XmlNamespace + "\">";
			for (int t = 0; t < ParamNames.size(); t++) {
				String name = ParamNames.elementAt(t);
				String data = ParamData.elementAt(t);
				sXMLEnvelope = sXMLEnvelope + "\n<" + name + ">" + escapeXml(data) + "</"
						+ name + ">";
			}
			sXMLEnvelope = sXMLEnvelope + "\n</" + MethodName + ">";
			sXMLEnvelope = sXMLEnvelope + "\n</soap:Body>";
			sXMLEnvelope = sXMLEnvelope + "\n</soap:Envelope>";

			// Content-Length counts UTF-8 bytes, not characters: a value "é" adds one char but two
			// bytes.
			byte[] envelopeBytes = sXMLEnvelope.getBytes("UTF-8");
			httpConn.setRequestProperty("Content-Length",
					String.valueOf(envelopeBytes.length));
			httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			httpConn.setRequestProperty("SOAPAction", SoapAction);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);

			out = httpConn.getOutputStream();
			out.write(envelopeBytes);

			// Asking for the response code completes the request; any status other than 200,
			// including other 2xx codes, fails with code 0 and the body is not read.
			int rc = httpConn.getResponseCode();
			if (rc != 200) {
				throw new RemoteCallFailure(0);
			}

			isr = new InputStreamReader(httpConn.getInputStream(), "UTF-8");

			StringBuffer buffer = new StringBuffer();
			bufferedreader = new BufferedReader(isr);
			String line;
			// readLine strips line terminators and each line gets "\r\n" back, so the text ends
			// with one extra CRLF whatever line endings the server used.
			while ((line = bufferedreader.readLine()) != null) {
				buffer.append(line);
				buffer.append("\r\n");
			}
			retval = buffer.toString();
			if (_DEBUG) {
				System.out.println(
						"memory: " + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().freeMemory()));
			}

			httpConn = null;
		} catch (RemoteCallFailure e) {
			// Passed on unchanged so a non-200 reply reaches the caller with code 0, not the code
			// 1 used below for URL, I/O and other errors.
			throw e;
		} catch (Exception e) {
			String msg = "Error: " + e.getMessage() + "\nMethod Name: "
					+ MethodName + "\nSoapAction: " + SoapAction + "\nServer: "
					+ sServer;
			System.out.println(msg);
			throw new RemoteCallFailure(1);
		} finally {
			try {
				if (out != null)
					out.close();
				if (bufferedreader != null)
					bufferedreader.close();
				if (isr != null)
					isr.close();
			} catch (IOException e) {
				System.out.println("Error closing streams: " + e.getMessage());
			}

			fwait.setVisible(false);
		}

		//
		// Convert the String result to a node
		//
		node = processResponse(retval);

		return node;
	}

	/**
	 * Returns null instead of throwing when the reply cannot be parsed or lacks exactly one result
	 * element; the exception is only printed.
	 */
	private Node processResponse(String retval) {
		Node node = null;
		ByteArrayInputStream in = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();

			// These exact names, and names containing TransactionList or GetUserContacts, are
			// parsed as received; every other reply first goes through XmlUtil.xmlDecodeSoap.
			if (!MethodName.equals("GetZFOClauses")
					&& !MethodName.equals("GetZFOUserProfile")
					&& !MethodName.equals("GetZFUserProfile")
					&& !MethodName.contains("TransactionList")
					&& !MethodName.contains("GetUserContacts")
					&& !MethodName.equals("LoadZFOUserPreferences"))
				retval = XmlUtil.xmlDecodeSoap(retval);

			if (_DEBUG) {
				try {
					File file = new File("soap" + MethodName + ".xml");
					PrintStream stream = new PrintStream(file);
					stream.print(retval);
					stream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			in = new ByteArrayInputStream(retval.getBytes("UTF-8"));
			Document docxml = builder.parse(in);
			// Lookup is by tag name: method GetItem searches for GetItemResult, and zero or
			// several matches leave node null.
			NodeList nodelist = docxml
					.getElementsByTagName(MethodName + "Result");
			if (nodelist.getLength() == 1)
				node = nodelist.item(0);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					System.out.println(
							"Error closing input stream: " + e.getMessage());
				}

		}
		return node;
	}

	/**
	 * True only when the result's first child has the exact value "true"; "True", other text, no
	 * result element or an empty one all give false.
	 */
	public boolean sendRequestBool() throws RemoteCallFailure {
		Node node = sendRequest();
		if (node != null) {
			Node child = node.getFirstChild();
			if (child != null) {
				boolean bValue = false;
				String NValue = child.getNodeValue();
				if (NValue.compareTo("true") == 0) {
					bValue = true;
				}
				return bValue;
			}
		}

		return false;
	}

	/**
	 * Returns the first child's node value, which for a text child is its text; null when there is
	 * no result element or it has no children.
	 */
	public String sendRequestString() throws RemoteCallFailure {
		String sValue = null;
		Node node = null;
		node = sendRequest();
		if (node != null) {
			Node child = node.getFirstChild();
			if (child != null) {
				String NValue = child.getNodeValue();
				sValue = NValue;
				return sValue;
			}
		}

		return null;
	}

	/**
	 * Expects the result text to be Base64 of gzip data; the MIME decoder skips line breaks in the
	 * Base64, and the gunzipped bytes become a String in the platform default charset.
	 */
	public String sendRequestBase64() throws RemoteCallFailure {

		Node node = null;
		node = sendRequest();
		if (node != null) {
			Node child = node.getFirstChild();
			if (child != null) {
				String NValue = child.getNodeValue();

				byte[] gzipBuffer = null;
				try {
					gzipBuffer = Base64.getMimeDecoder().decode(NValue);
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				}
				ByteArrayInputStream bs = new ByteArrayInputStream(gzipBuffer);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				try {
					GZIPInputStream gzipInputStream = new GZIPInputStream(bs);

					byte[] buff = new byte[1024];
					int bytesRead;

					// Copies in 1024-byte chunks until read reports end of stream; after an
					// IOException, whatever was already copied is returned.
					while ((bytesRead = gzipInputStream.read(buff)) > 0) {
						os.write(buff, 0, bytesRead);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return os.toString();
			}
		}

		return null;
	}

	/**
	 * Call between requests needing different parameters, since sendRequest leaves queued ones in
	 * place.
	 */
	public void resetParams() {
		ParamData.clear();
		ParamNames.clear();
	}

	/**
	 * Null yields an empty element body. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeXml(String text) {
		if (text == null)
			return "";
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
