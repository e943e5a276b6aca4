/*
 * Keeps a list of buyer default records and stores them as comma-separated lines in defBuyer.cst
 * inside a given directory. loadFile clears the list and adds one record per non-empty line
 * through processLine. saveToFile rewrites the file from the list. Both record the file's absolute
 * path in localFile. A missing file on load leaves the list empty, and open failures only print a
 * stack trace.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsBuyerDefaults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Scanner;

public class BuyerDefaultsManager {

	public ArrayList<ClsBuyerDefaults> defBuyers = new ArrayList<ClsBuyerDefaults>();

	protected String localFile = null;

	public void loadFile( String strZipForm) {

		// Cleared first so that repeated loads replace the list rather than append to it.
		defBuyers.clear();
		
		File file = new File( strZipForm + File.separator + "defBuyer.cst");
		localFile = file.getAbsolutePath();
		
		if(file.exists()) {
	        Scanner scan;
			try {
				scan = new Scanner(file);
		        while (scan.hasNextLine()) {
		        	processLine(scan.nextLine());
		        }
		        scan.close();
		        scan = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		file = null;
	}
	
	
	protected void processLine( String aLine) {
		ClsBuyerDefaults buyerDefaults;
		Scanner scanner;
		
		buyerDefaults = new ClsBuyerDefaults();
		
		if( aLine == null || aLine.length()<=0)
			return;
		
  	  	// use a comma as delimiter
  	  	scanner = new Scanner(aLine);
  	  	scanner.useDelimiter(",");
  	  
  	  	if( scanner.hasNext()) {
  	  		// A line starting with a comma skips the name read, so the six reads below fill the
  	  		// other fields. A line with fewer fields makes scanner.next throw, and that exception
  	  		// is not caught here.
  	  		if( !aLine.startsWith(",")) 
  	  			buyerDefaults._strName = scanner.next();
  	  		buyerDefaults._strConv = scanner.next();
  	  		buyerDefaults._strVA = scanner.next();
  	  		buyerDefaults._strFNA = scanner.next();
  	  		buyerDefaults._strASSM = scanner.next();
  	  		buyerDefaults._strOwner = scanner.next();
  	  		buyerDefaults._strCash = scanner.next();
  	  		
  	  		defBuyers.add(buyerDefaults);
  	  	}
  	  	scanner.close();
  	  	scanner = null;
		
	}
	
	
	public void saveToFile(String strZipForm) {
	
		File file;
		PrintStream stream;
		ClsBuyerDefaults buyer;
		
		String sLine = "";
		
		file = new File( strZipForm + File.separator + "defBuyer.cst");
		if(file.exists()) 
			file.delete();
				
		localFile = file.getAbsolutePath();
		
		try {
			stream = new PrintStream(file);
			
			for( int i=0; i<defBuyers.size(); i++) {
				buyer = defBuyers.get(i);
				
				// Seven fields, each followed by a comma, e.g. A,1,2,3,4,5,6, with a trailing
				// comma. A null field is written as the text null.
				sLine = buyer._strName + "," + 
						buyer._strConv + "," +
						buyer._strVA + "," +
						buyer._strFNA + "," +
						buyer._strASSM + "," +
						buyer._strOwner + "," +
						buyer._strCash + ",";
				
				stream.println(sLine);
			}
			
			stream.close();
			stream = null;
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		
	}

}
