/*
 * Validates ZipForm DOM documents against an XML Schema kept as a local zipform.xsd file and
 * refreshed over HTTP. validate asks getSchemaInstance for the cached Schema. On the first call,
 * or after an earlier failure, that method calls getSchemaFile, which downloads the remote schema
 * into the ZipForm folder when it is newer, and then compiles the local file. The compiled Schema
 * is shared statically, so the download check happens only until a schema has been built.
 */
package br.com.sylabex.components;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Validate Zipforms using the Schema file.
 *
 */
public class ZipFormValidator {


    /**
     * Compiled schema shared by all calls. It stays null until a build succeeds, so each validate
     * call retries the download and build until then.
     */
    private static Schema schemaInstance = null;

    /**
     * Check the validation status of a DOM document
     * of a ZipForm.
     *
     * @param doc   Document to be tested
     * @return
     *      Result of the validation. Always false if the Schema
     *      file cannot be found or if its corrupt.
     */
    public static boolean validate( Document doc )
    {
        if( !getSchemaInstance())
            return false;

            // A new Validator is made per call because a Validator is not thread-safe, while the
            // Schema can be shared.
            Validator validator = schemaInstance.newValidator();

            try {
                validator.validate( new DOMSource( doc ));
                return true;
            }
            catch( SAXException ex)
            {
                // Schema violations arrive as SAXException. Only the message goes to standard
                // error, and the document counts as invalid.
                System.err.println( ex.getMessage());
                return false;
            }
            catch( IOException ex2)
            {
                ex2.printStackTrace();
                return false;
            }
    }


    private static boolean getSchemaInstance()
    {
        if( schemaInstance == null )
        {
            SchemaFactory factory =
             SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

            // If zipform.xsd is absent or unreadable, newSchema throws SAXException and
            // schemaInstance stays null.
            try
            {
               //Creates a schema instance, parsing the XSD file
                schemaInstance = factory.newSchema(getSchemaFile());
            }
            catch( SAXException ex)
            {
                ex.printStackTrace();
            }
        }

        return ( schemaInstance != null );
    }

    /*
       Returns the local schema file, downloading it first when the
       remote copy is newer than the local one.
    */

    private static File getSchemaFile()
    {
        // The configured ZipForm folder wins. An empty value falls back to a ZipForm folder under
        // the user's home, which is created if absent; mkdir just returns false when it already
        // exists.
        String parent = MainPanel._strZipForm;
        if( parent.length() == 0 )
        {
            parent = System.getProperty( "user.home" );
            File temp = new File( parent, "ZipForm" );
            temp.mkdir();
            parent = temp.getAbsolutePath();
        }

        File schemaFile = new File( parent, "zipform.xsd" );

        HttpURLConnection connection = null;
        //If the remote file is not modified since the local copy
        //was written, it is not downloaded again.
      
        try
        {
            String strUrl = Resources.urls.getString("URL_ZIPFORM_SCHEMA");
            URL url = new URL( strUrl );
            
            connection = (HttpURLConnection) url.openConnection();
            // The local file's timestamp becomes the If-Modified-Since condition. A missing file
            // reports 0 from lastModified.
            connection.setIfModifiedSince( schemaFile.lastModified());

            int respCode = connection.getResponseCode();
            
            switch ( respCode )
            {
                case HttpURLConnection.HTTP_OK:

                   writeInputStreamToFile( connection.getInputStream(), schemaFile );
                    break;

                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    break; //The file is up-to-date

                case HttpURLConnection.HTTP_USE_PROXY:
                    break;

                default:
                    break; // Keep whatever local copy exists
            }
            
        }
        catch( MalformedURLException ex1)
        {
            ex1.printStackTrace();
        }
        catch( IOException ex2 )
        {
            ex2.printStackTrace();
        }
        finally
        {
            if( connection != null )
                connection.disconnect();
        }
        

        // The file is returned even when the download failed or no copy exists on disk; in that
        // case newSchema fails in getSchemaInstance.
        return schemaFile;
    }

    /**
     * Copies the stream to the file in 16 KB chunks and closes both streams. A read or write
     * failure deletes the partial file so no truncated schema is left behind. A failure to open
     * the file deletes nothing, because FileNotFoundException is caught before the IOException
     * branch.
     */
    private static void writeInputStreamToFile( InputStream in, File file )
    {
        FileOutputStream os = null;
        boolean failed = false;
        
        try
        {
            os = new FileOutputStream( file );

            byte[] buf = new byte[16384];
            int bytes;
            while( ( bytes = in.read(buf)) != -1 )
            {
                os.write( buf, 0, bytes );
            }
            
        }
        catch( FileNotFoundException ex )
        {
            ex.printStackTrace();
        }
        catch( IOException ex2 )
        {
            ex2.printStackTrace();
            failed = true;
        }
        finally
        {
            try
            {
                if( os != null )
                    os.close();

                if( in != null )
                    in.close();
            }
            catch( IOException ex3 ){}            

            if( failed )
                file.delete();
        }
    }

        /**
         * Command-line check that validates every file in a fixed directory, printing Valid! for
         * each one, and stops at the first file that fails.
         */
        public static void main( String[] args )
        {
            File dir = new File( "Y:\\LibsForms\\A1C1FB93-38D5-E2DB-009E-8B29D2D9FBC2\\33.0\\XMLHTML" );
            File[] files = dir.listFiles();
            for( File file: files )
            {
                InputStream is = null;
                try
                {
                    is = new FileInputStream( file );
                    // The stream is closed in the finally block even after the early return.
                    if( ZipFormValidator.validate( XmlUtil.getDOMDocument(is)))
                        System.out.println( "Valid!" );
                    else
                    {
                        System.out.println( "NOT VALID! " + file.getName());
                        return;
                    }

                } catch( FileNotFoundException ex ){
                    ex.printStackTrace();
                    
                } 
                finally{
                    try {
                        if( is != null )
                            is.close();
                    } catch (IOException ex1) {
                        ex1.printStackTrace();
                    }
                }
            }
        }
}
