/*
 * Builds a SOAP request envelope by hand, posts it over HTTP and extracts the single MethodName +
 * "Result" element from the reply. Callers set MethodName, add parameters with AddParameter, then
 * call one of the sendRequest variants; sendRequest writes the envelope, checks the status, reads
 * the body as text and hands it to processResponse for DOM parsing. The Bool, String and Base64
 * variants then interpret the first child of that result element. Parameters stay on the instance
 * across requests until resetParams clears them.
 */
package com.norralix.docmanager;

import java.util.Base64;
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;


public class SoapClientProtocol
{
    /**
     * When set, sendRequest prints memory use and processResponse writes each raw reply to a file
     * in the working directory.
     */
    public static boolean _DEBUG = false;
    
    protected DocumentBuilderFactory factory;
    private String sServer = "";
    private String WebServicePath = "";
    private String SoapAction = "";
    /**
     * Must be set before sending; it names the body element, forms the SOAPAction header and
     * selects the result element to return.
     */
    public String MethodName = "";
    private String XmlNamespace = "";
    /**
     * Parallel lists: index t of ParamNames pairs with index t of ParamData, and insertion order
     * is the order of elements in the envelope.
     */
    private Vector<String> ParamNames = new Vector<String>();
    private Vector<String> ParamData = new Vector<String>();

    /**
     * Server URL, path and namespace are read from the resource bundle once, here, so a later
     * locale change does not affect an existing instance; a missing key yields the '!key!' text
     * from Resources.
     */
    public SoapClientProtocol()
    {
        sServer = Resources.getString("WebServices.ServerUrl");
        WebServicePath = Resources.getString("WebServices.ServerPath");
        XmlNamespace = Resources.getString("WebServices.Namespace");
        factory = DocumentBuilderFactory.newInstance();
        // SOAP responses carry no DTD; refuse one to block external entities
        try
        {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e)
        {
            // A parser that rejects the feature only prints the trace; construction continues with
            // the factory left as it was.
            e.printStackTrace();
        }
    }

    /**
     * Duplicate names are not merged; each call adds another element with that name to the next
     * request.
     */
    public void AddParameter(String Name, String Data)
    {
        ParamNames.addElement(Name);
        ParamData.addElement(Data);
    }

    /**
     * The boolean is written as the text "true" or "false".
     */
    public void AddParameter(String Name, boolean data)
    {
        AddParameter(Name, String.valueOf(data));
    }

    public Node sendRequest() throws com.pelvaren.javaforms.util.RemoteCallFailure
    {
        String retval = null;
        SoapAction = XmlNamespace + "/" + MethodName;

        HttpURLConnection httpConn;
        OutputStream out = null;
        InputStreamReader isr = null;
        BufferedReader bufferedreader = null;
        
        try
        {

            // Server and path are joined by plain concatenation; a malformed result is caught
            // below and reported as a connection error.
            URL url = new URL(sServer + WebServicePath);
            httpConn = (HttpURLConnection) url.openConnection();

            String sXMLEnvelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
            sXMLEnvelope += "\n<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">";
            sXMLEnvelope += "\n<soap:Body>";
            // The namespace is declared as the default namespace here, so the unprefixed parameter
            // elements inside belong to it too.
            sXMLEnvelope += "\n<" + MethodName + " xmlns=\"" + XmlNamespace + "\">";

            for (int t = 0; t < ParamNames.size(); t++)
            {
                String name = ParamNames.elementAt(t);
                String data = ParamData.elementAt(t);

                // Only the value is escaped, so "a<b" goes out as "a&lt;b"; the element name is
                // written as given.
                sXMLEnvelope += "\n<" + name + ">" + escapeXmlText(data) + "</" + name + ">";
            }

            sXMLEnvelope += "\n</" + MethodName + ">";
            sXMLEnvelope += "\n</soap:Body>";
            sXMLEnvelope += "\n</soap:Envelope>";

            // Encoding once up front lets Content-Length count bytes rather than characters, since
            // a character such as é takes two bytes in UTF-8.
            byte[] body = sXMLEnvelope.getBytes("UTF-8");
            httpConn.setRequestProperty("Content-Length", String.valueOf(body.length));
            httpConn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            httpConn.setRequestProperty("SOAPAction", SoapAction);
            httpConn.setRequestMethod("POST");
            httpConn.setDoOutput(true);
            out = httpConn.getOutputStream();
            out.write(body);

            // Any status other than 200 raises a server-error failure before the response body is
            // read.
            int rc = httpConn.getResponseCode();
            if (rc != HttpURLConnection.HTTP_OK)
            {
                throw new com.pelvaren.javaforms.util.RemoteCallFailure(
                        RemoteCallFailure.SERVER_ERROR);
            }

            isr = new InputStreamReader(httpConn.getInputStream(),"UTF-8");
            StringBuffer buffer = new StringBuffer();
            bufferedreader = new BufferedReader(isr);
            String line;
            // readLine drops the line terminators, so each line is rejoined with CRLF before
            // parsing.
            while ((line = bufferedreader.readLine()) != null)
            {
                buffer.append(line);
                buffer.append("\r\n");
            }

            retval = buffer.toString();
            if (_DEBUG)
            {
                System.out.println("memory: "+ (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().freeMemory()));
                
            }
            httpConn = null;

        }
        catch (com.pelvaren.javaforms.util.RemoteCallFailure e)
        {
            // Rethrown as is so the generic handler below does not turn a server error into a
            // connection error.
            throw e;
        }
        catch (Exception e)
        {
            // Every other exception (bad URL, I/O, refused connection) is logged to standard
            // output and reported as a connection error.
            String msg = "Error: " + e.getMessage() +
                    "\nMethod Name: " + MethodName +
                    "\nSoapAction: " + SoapAction +
                    "\nServer: " + sServer;
            System.out.println(msg);

            throw new com.pelvaren.javaforms.util.RemoteCallFailure(
                    RemoteCallFailure.CONNECTION_ERROR);
        }
        finally
        {
        	// Close failures are only logged; they never replace the result or an exception
        	// already in flight.
        	try
        	{
        		if (out != null)
        			out.close();
        		if (bufferedreader != null)
        			bufferedreader.close();
        		if (isr != null)
        			isr.close();
        	}
        	catch (IOException e)
        	{
        		System.out.println("Error closing streams: " + e.getMessage());
        	}
        }
        
        // We never need an HttpConnection past this point...
       return processResponse(retval);
    }

    /**
     * Parses the reply text and returns the element named MethodName + "Result"; any parse failure
     * is printed and null is returned instead of throwing.
     */
    private Node processResponse(String retval)
    {
        Node node = null;
        ByteArrayInputStream in = null;
        
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();

            if (_DEBUG)
            {
            	try
            	{
	            	// For MethodName "GetDoc" the reply is written to soapGetDoc.xml, overwriting
	            	// any earlier copy.
	            	File file = new File("soap"+MethodName+".xml");
	            	PrintStream stream = new PrintStream(file);
	            	stream.print(retval);
	            	stream.close();
            	}
            	catch (FileNotFoundException e)
            	{
            		e.printStackTrace();
            	}
            }
            
            in = new ByteArrayInputStream(retval.getBytes("UTF-8"));
            
            Document docxml = builder.parse(in);

            // The factory is not set to be namespace aware, so the match is on the tag name
            // exactly as written, prefix included.
            NodeList nodelist = docxml.getElementsByTagName(MethodName + "Result");

            // No match, or more than one, leaves the result null.
            if (nodelist.getLength() == 1)
                node = nodelist.item(0);
        }
        catch (ParserConfigurationException e)
        {
         e.printStackTrace();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
         e.printStackTrace();
        }
        catch (IOException e)
        {
         e.printStackTrace();
        }
        finally
        {
        	if (in != null)
        	{
        		try
        		{
        			in.close();
        		}
        		catch (IOException e)
        		{
        			System.out.println("Error closing input stream: " + e.getMessage());
        		}
        	}
        }

        return node;
    }

    /**
     * A missing result element or one with no children also yields false, indistinguishable from a
     * returned false.
     */
    public boolean sendRequestBool() throws com.pelvaren.javaforms.util.RemoteCallFailure
    {
        Node node = sendRequest();

        if (node != null)
        {
            Node child = node.getFirstChild();
            if (child != null)
            {
                // Only an exact "true" counts as true; anything else
                // (false/error/exception text) is treated as false.
                
                return child.getNodeValue().compareTo("true") == 0;
            }
        }

        return false;
    }


    /**
     * Returns only the first child's value, which for a plain text result is its text; null when
     * there is no result element or it is empty.
     */
    public String sendRequestString() throws com.pelvaren.javaforms.util.RemoteCallFailure
    {
        Node node = null;

        node = sendRequest();

        if (node != null)
        {
            Node child = node.getFirstChild();
            if (child != null)
            {
                return child.getNodeValue();
            }
        }

            return null;
        }

    /**
     * Expects the result text to be Base64 of gzip data: it is decoded with the MIME decoder,
     * which tolerates line breaks, then inflated into a byte buffer and turned into a String with
     * the platform default charset.
     */
    public String sendRequestBase64() throws com.pelvaren.javaforms.util.RemoteCallFailure
    {
        Node node = null;

        node = sendRequest();

        if (node != null)
        {
            Node child = node.getFirstChild();
            if (child != null)
            {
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

                    while (true) {
                        int bytesRead = gzipInputStream.read(buff);
                        // read returns -1 at end of stream; stopping on anything below 1 also ends
                        // the loop on a zero-length read.
                        if (bytesRead < 1)
                            break;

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
     * Must be called between requests on a reused instance, or the earlier parameters are sent
     * again along with the new ones.
     */
    public void resetParams()
    {
        ParamData.clear();
        ParamNames.clear();
    }

    /**
     * Replaces the five XML special characters, so "Tom & 'Jerry'" becomes "Tom &amp;
     * &apos;Jerry&apos;"; a null value comes back null, which the string concatenation in
     * sendRequest then writes as the text "null".
     */
    private static String escapeXmlText(String value)
    {
        if (value == null)
            return null;

        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
}
