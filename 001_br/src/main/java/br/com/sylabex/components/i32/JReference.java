/*
 * Refers by name to an entry in a JLanyard's embedded storage and loads it on demand.
 * resolveEmbedded reads the entry's bytes and, when the lanyard's compression flag is not None,
 * inflates them through a zlib stream before returning them.
 */
package br.com.sylabex.components.i32;

import com.jcraft.jzlib.ZInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;

public final class JReference {

    protected String _name;
    protected JLanyard _parent;

    public JReference(String _name, JLanyard _parent) 
    {
        this._name = _name;
        this._parent = _parent;
    } 

    /**
     * <b>resolveEmbedded</b>
     * @return the bytes of the embedded entry, unpacked if compressed; null if it can't be read
     */
    public byte[] resolveEmbedded() 
    {
        byte[] buffer = null;
        
        JLanyard lan = _parent;
        
        try 
        {
            DocumentEntry docEmbedded = (DocumentEntry)lan._embeddedStorage.getEntry(_name);
    		DocumentInputStream docStream = new DocumentInputStream(docEmbedded) ;
    		// available() is taken as the whole entry length, and the buffer is filled with one
    		// read call.
    		int size = docStream.available();
    		
            buffer = new byte[size];
            docStream.read(buffer);
                
            // unpacks if necessary
            if (lan._CompressionFlag != JLanyard.CompressionLevel.None) 
            {
                ByteArrayInputStream bs = new ByteArrayInputStream(buffer);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                            
                ZInputStream unpak = new ZInputStream(bs);
                try 
                {      
                    byte[] unpakbuff = new byte[1024];
                    int bytesRead = 0;
                    
                    //read every number of byte for unpacking
                    while ((bytesRead = unpak.read(unpakbuff)) >= 1) 
                    {                
                        //write unpacked bytes in output file
                        os.write(unpakbuff, 0, bytesRead);
                    }
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                }
        
                // If inflation throws partway, the bytes already inflated still replace the raw
                // buffer.
                buffer = os.toByteArray();
            }
        } 
        catch (Exception e) 
        {
        }
        // Failures before the buffer is allocated, such as a missing entry, leave null; later
        // failures return the buffer as it stood.
        return buffer;
    }    
}
