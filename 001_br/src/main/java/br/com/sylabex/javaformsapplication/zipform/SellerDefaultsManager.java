/*
 * Keeps a list of seller default records and reads or writes it as the comma-separated file
 * defSeller.cst in a given folder. loadFile clears the list and fills it one line at a time
 * through processLine. saveToFile replaces the file with one line per record, in list order. Both
 * store the file's absolute path in localFile.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSellersDefaults;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Scanner;

public class SellerDefaultsManager {
	/**
	 * Public, so records can be added or edited directly before saveToFile writes them.
	 */
	public ArrayList<ClsSellersDefaults> defSellers = new ArrayList<ClsSellersDefaults>();
	protected String localFile = null;
	
	public SellerDefaultsManager() {
        super();
    }
	
	public void loadFile(final String strZipForm){
		File file = null;
		defSellers.clear();
		file = new File(strZipForm + File.separator + "defSeller.cst");
		localFile = file.getAbsolutePath();
		// A missing file leaves the list empty rather than failing.
		if (file.exists()) {
			try {
				Scanner scan = new Scanner(file);
				while (scan.hasNextLine()) 
					processLine(scan.nextLine());
				
				//  close stuff
				scan.close();
				scan = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}  
		file = null;
    }

    protected void processLine(final String aLine) {
    	ClsSellersDefaults sellerDefaults = new ClsSellersDefaults();

        Scanner scanner = new Scanner(aLine);
        scanner.useDelimiter(",");
        if (scanner.hasNext()) {
            // A line that starts with a comma has no name, so the first token read is the
            // conversion value and _strName keeps its default.
            if (!aLine.startsWith(",")) {
                sellerDefaults._strName = scanner.next();
            }
            // Seven fields are read in the order saveToFile writes them: Ann,1,2,3,4,5,6, gives
            // name Ann and cash 6, and the trailing comma adds nothing that is read. A line with
            // too few fields makes next() throw NoSuchElementException, and a blank line is
            // skipped because hasNext is false.
            sellerDefaults._strConv = scanner.next();
            sellerDefaults._strVA = scanner.next();
            sellerDefaults._strFNA = scanner.next();
            sellerDefaults._strASSM = scanner.next();
            sellerDefaults._strOwner = scanner.next();
            sellerDefaults._strCash = scanner.next();
    		defSellers.add(sellerDefaults);       
        }
        //  close stuff
        scanner.close();
        scanner = null;
    }
    
    public void saveToFile(final String strZipForm){
		File file = null;
		file = new File(strZipForm + File.separator + "defSeller.cst");
		if (file.exists()){
			file.delete();
		}
		localFile = file.getAbsolutePath();
		try {
	    	PrintStream stream = new PrintStream(file);
	    	String sLine = "";
	    	ClsSellersDefaults buyer;
	    	
	    	for (int i=0;i < this.defSellers.size();i++){
	    		buyer =  this.defSellers.get(i);
	    		// Field order matches the reads in processLine, and every line ends in a comma.
	    		sLine = buyer._strName + "," + buyer._strConv+","+buyer._strVA+","+buyer._strFNA+","+buyer._strASSM+","+buyer._strOwner+","+buyer._strCash+",";
	    		stream.println(sLine);
	    	}
	    	stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    }
}
