/*
 * Static helpers for the e-signature code: reading a whole file into bytes, capitalizing words,
 * truncating strings, pretty-printing an XML file to standard output, and pairing a SignField with
 * its nearest partner. findMatch keeps only candidates on the same page with the same role. It
 * returns at once on an equal rel value, and otherwise ranks the rest with the private distance
 * function.
 */
package com.pelvaren.javaforms.esignatures;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class ESignaturesUtil
{
    /**
     * Sizes the buffer from available() and fills it with one read call; when the file cannot be
     * opened the stack trace is printed and null is returned, so callers must handle null.
     */
    public static byte[] getFileBytes(String path)
    {
        byte[] content = null;
        FileInputStream is = null;
        
        try
        {
            is = new FileInputStream(path);
            int size = is.available();
            content = new byte[size];
            is.read(content);    
        } 
        catch (FileNotFoundException e) 
        {
             e.printStackTrace();
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }    
        finally
        {
            // The stream is still null when opening failed, so it is closed only if it was
            // created.
            if (is != null)
                try 
            	{
                    is.close();
                } 
            	catch (IOException e) 
            	{
                    e.printStackTrace();
                }
        }

        return content;
    }

    /**
     * Uppercases the first character of each run of two or more word characters, so "buyer one"
     * becomes "Buyer One" while a one-letter word such as "a" is left alone. The matched text
     * holds only word characters, so no $ or backslash ever reaches appendReplacement.
     */
    public static String capitalize(String str)
    {
        Pattern p = Pattern.compile("(\\w)(\\w+)");
        Matcher m = p.matcher(str);
        StringBuffer sb = new StringBuffer();
        
        while (m.find()) 
        {
          m.appendReplacement(sb, m.group(1).toUpperCase() + m.group(2));
        }
        
        m.appendTail(sb);
        
        return sb.toString();
    }

    /**
     * Cuts the string to at most len characters, e.g. ("abcdef", 3) gives "abc"; null and shorter
     * strings come back unchanged.
     */
    public static String restrictTo(String str, int len)
    {
    	if (str != null && str.length() > len)
    		return str.substring(0, len);
    	
    	return str;
    }

    /**
     * Returns the first candidate with the same rel, otherwise the closest same-page, same-role
     * candidate, or null when none qualifies or the list is empty; on equal distances the earlier
     * candidate wins because the test is strictly less.
     */
    public static SignField findMatch(SignField child, List<SignField> fields)
    {
    	SignField match = null;
    	int min = Integer.MAX_VALUE;
    	String rel = child.getRel();
    	
    	for(SignField info : fields)
    	{
    		//match must be on the same page and have the same role
    		if (info.getPageNumber() != child.getPageNumber() || !info.getRole().equals(child.getRole()))
    			continue;
    		
    		//match rel if present
    		if (rel != null && rel.equals(info.getRel()))
    			return info;
    		
    		//find nearest match according to bounds distance
    		double dist = distance(info.getRawBounds(), child.getRawBounds());
    		if (dist < min)
    		{
    			match = info;
    			min = (int)dist;
    		}    		
    	}

    	return match;
    }

    //distance between the nearest edges of two rectangles, vertical distance weighted
    private static double distance(Rectangle a, Rectangle b) 
    {
        // Takes the smallest absolute gap among the four edge pairings on each axis. E.g.
        // a=(0,0,10,10) and b=(20,0,10,10) give x=10, y=0, distance 10; with b=(0,30,10,10)
        // instead, y=20 is scaled to 100, so a field below counts as ten times further than one
        // beside.
        int ax2 = a.x + a.width;
        int bx2 = b.x + b.width;
        int ay2 = a.y + a.height;
        int by2 = b.y + b.height;
        
        int x = Math.min(Math.abs(a.x - b.x), Math.abs(a.x - bx2));
        x = Math.min(x, Math.abs(ax2 - b.x));
        x = Math.min(x, Math.abs(ax2 - bx2));
        
        int y = Math.min(Math.abs(a.y - b.y), Math.abs(a.y - by2));
        y = Math.min(y, Math.abs(ay2 - b.y));
        y = Math.min(y, Math.abs(ay2 - by2));
        y *= 5;
        
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Parses the XML file and prints it to standard output indented by four spaces; any exception
     * is caught and nothing is printed in that case.
     */
    public static void debugPrint(File content)
    {
	    try
	    {
	         Source xmlInput = new StreamSource(new FileReader(content));
	         StringWriter stringWriter = new StringWriter();
	         StreamResult xmlOutput = new StreamResult(stringWriter);
	         TransformerFactory transformerFactory = TransformerFactory.newInstance();
	         Transformer transformer = transformerFactory.newTransformer();
	         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
	         transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
	         transformer.transform(xmlInput, xmlOutput);
	         System.out.print(xmlOutput.getWriter().toString());
	    }
	    catch (Exception e)
	    {
	    }
    }    
}
