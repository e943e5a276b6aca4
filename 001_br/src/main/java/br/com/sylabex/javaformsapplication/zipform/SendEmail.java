/*
 * Sends a transaction's forms and extra documents as one email through the web service. sendEmail
 * shows a progress dialog and runs createandsendemail on a new thread. That method exports the
 * forms to PDF and checks the total attachment size against MAX_SIZE, with a dialog to trim it. It
 * then adds an optional fax cover sheet and the PDFs to the ZFOEmail as base64 attachments and
 * calls sendZFOEmail. sendCoverSheet sends the ZFOEmail as it stands. The static onSpellCheckEmail
 * spell-checks a text component using the main and user dictionaries, and the static fields are
 * shared by every instance.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.ZFTextComponentSpellChecker;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;

import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.norralix.docmanager.DocManager;

import java.awt.Cursor;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import java.util.Base64;

public class SendEmail {
	/**
	 * Read from the resources when the class is first loaded. A value that is not an integer makes
	 * Integer.parseInt throw, and the class cannot initialise.
	 */
	private static final int MAX_SIZE = Integer.parseInt(Resources.global.getString("EMAIL_MAX_SIZE"));
	/**
	 * Static so that the static onSpellCheckEmail can use it; each new SendEmail replaces it.
	 */
	static Frame _frameOwner;
	MainPanel _mainPanel = null;
	ZipFormServices	service = null;
	ArrayList<ClsLibraryDetail> libs = null;
	JProgressPanel progressPanel = null; 
	ArrayList<TransactionFormsSelector.FormSelection> _Forms = null;
	ZFOEmail _zfoEmail = null;
	/**
	 * True while a worker thread started by sendEmail or sendCoverSheet is running.
	 */
	public static boolean isProcessing = false;
	/**
	 * Total size of the extra documents, reset and summed again by each constructor.
	 */
	public static long docSizes = 0;
	public SpyglassPanel _spyglassPanel;
	FormSend jFormSend = null;

	public SendEmail (Frame owner, MainPanel mainPanel, SpyglassPanel spyglassPanel, ArrayList<TransactionFormsSelector.FormSelection> Forms, ZFOEmail zfoEmail, FormSend JFormSend){
		_frameOwner = owner;
		_mainPanel = mainPanel;
		_Forms = Forms;
		_zfoEmail = zfoEmail;
		_spyglassPanel = spyglassPanel;
		jFormSend=JFormSend;
		service = MainPanel.get_webService();
		progressPanel = new JProgressPanel(_frameOwner);

		// Adds up each extra document's size field. With no documents it stays 0, and only the
		// PDFs count toward MAX_SIZE.
		docSizes = 0;
		if (_zfoEmail.otherDocs != null && _zfoEmail.otherDocs.size() > 0){
			for (clsOtherDocument otherDoc : _zfoEmail.otherDocs) {
				docSizes += otherDoc.size;
			}
		}
	}
	
	public void sendEmail(String progressTitle){
		final FormProgress formProgress = new FormProgress(MainPanel.getInstance()._FrameOwner);
		
		// The limit is the total page count of all selected forms, so forms of 2 and 3 pages give
		// 5.
		int limit = 0;
		if (_Forms != null){
			for (TransactionFormsSelector.FormSelection form : _Forms) {
				limit+=form.getPages().size();
			}
		}
		formProgress.setProgressLimit(limit); 
		formProgress.setProcessTitle(progressTitle);
		formProgress.setLocationRelativeTo(null);
		formProgress.setVisible(true);
		
		Thread _threadLoad = new Thread(){
			@Override
			public void run(){
				isProcessing=true;
				createandsendemail(formProgress);
				_mainPanel.addTaskPanel(null);
				isProcessing=false;
			}
		};
		_threadLoad.start();
		try {
			// Waits at most one second, so sending normally goes on in the background after this
			// method returns.
			_threadLoad.join(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	

	public void sendCoverSheet(){
		Thread _threadLoad = new Thread(){
			@Override
			public void run(){
				isProcessing=true;
				sendEmailCoversheet();
				_mainPanel.addTaskPanel(null);
				isProcessing=false;
			}
		};
		_threadLoad.start();
		try {
			_threadLoad.join(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sizes the array from File.length and fills it one byte at a time. Any IOException returns
	 * null, which the caller skips.
	 */
	public static byte[] fileToByteArray(File fileName){
		try {
			File f = fileName;
			FileInputStream in = new FileInputStream(f);
			byte[] bytes = new byte[(int) f.length()];
			int c = -1;
			int ix = 0;
			while ((c = in.read()) > -1) {
			  bytes[ix] = (byte) c;
			  ix++;
			}
			in.close();
			return bytes;
		}catch (IOException e) {
			return null;
		}
	}

    /**
     * Runs on the worker thread. createdpdfs keeps the exported files so they can be deleted even
     * when the size dialog replaces pdfs.
     */
    private void createandsendemail(final FormProgress formProgress){
		File	pdfs[] 		= null,
				createdpdfs[]=null;
		long	osize 		= 0;
		int		step		= 0;
		
		//create local pdf
		String singleFileName=null;
		if (jFormSend.getPdfAttachmentMode()==0){
			// In mode 0 the transaction name, with / : * ? < > | removed, is passed to the export
			// as the file name; for example, Sale: 12/3 becomes Sale 123.
			singleFileName = jFormSend._transactionName.replaceAll("[/\\:*\\?<>|]", "");
		}
		if (_Forms!=null){ 
			formProgress.setProgressValue(step);
			_spyglassPanel.setVisible(false);
			// The panel is hidden during the export and shown again afterwards.
			createdpdfs = _spyglassPanel.exportToPDFForEmail(_Forms, formProgress, singleFileName);
			pdfs=createdpdfs;
			_spyglassPanel.setVisible(true);
			// Check abort
			if (FormProgress.isCanceled || pdfs == null){
				jFormSend.setVisible(false);
				return;
			}
			// Sizes are in bytes from File.length and are added to docSizes below before the
			// comparison with MAX_SIZE.
			for (File file : pdfs) {
				osize += file.length();
			}
		}
	
		if (docSizes > 0){
			osize += docSizes;
		}
	
		//  check sizes
		if (osize > MAX_SIZE){					
			// Over the limit, the progress dialog closes and AttachTooBig lists the PDFs and
			// documents. Cancelling deletes the temporary PDFs and sends nothing. Otherwise the
			// email uses whatever PDFs and documents the dialog returns.
			_mainPanel.addTaskPanel(null);
			formProgress.setFinished();
			formProgress.setVisible(false);

			AttachTooBig attDialog = new AttachTooBig(_frameOwner, MAX_SIZE);
			if (pdfs!=null){
				attDialog.addPdfs(pdfs);
			}
			attDialog.addDocs(_zfoEmail.otherDocs);
			if (!attDialog.showDialog()) {		//  cancel
				//  remove tmp pdfs!
				if (createdpdfs!=null){
					_spyglassPanel.clearTmpPdf(createdpdfs);
				}
				return;
			}
			pdfs = attDialog.getPdfs();					//  update the name of the pdf and other information as necessary...
			_zfoEmail.otherDocs = attDialog.getDocs();
		}
		
//		sends the email
		jFormSend.setVisible(false);
		step = 0;
		// The cover sheet is added only when DocManager is available and returns a base64 body,
		// and it goes into the attachment list before the PDFs.
		if (_zfoEmail.attachFaxCoverSheet) {
			// DocManager
			DocManager docMan = MainPanel.getInstance().useDocManager();
			if (docMan != null){
				String s = docMan.getb64Coversheet();
				if (s != null) {
					if(_zfoEmail.Attachements == null){
						_zfoEmail.Attachements = new ArrayList<clsAttachment>();
					}
					clsAttachment oAttach= new clsAttachment();  
					oAttach.AttachmentName="Faxcoversheet.pdf";
					oAttach.AttachmentBody=s;
					_zfoEmail.Attachements.add(oAttach);
				}    								
			}
		}

		if (_zfoEmail.Attachements==null){
			_zfoEmail.Attachements = new ArrayList<clsAttachment>();
		}
		if (pdfs!=null && pdfs.length > 0){
			// Progress moves in integer steps of 100 divided by the PDF count, so 3 PDFs advance
			// 33 each and finish at 99.
			int delta = 100/pdfs.length;
			step=0;
			for (File file : pdfs) {
				formProgress.setProgressValue(step);
				String fileName = file.getName();
				byte[] buf = fileToByteArray(file);
				if (buf != null) {
					// The MIME encoder breaks the base64 text into lines. A PDF that cannot be
					// read is left out without any notice.
					String s = Base64.getMimeEncoder().encodeToString(buf);
					clsAttachment oAttach= new clsAttachment();  
					// Only the name is XML-encoded; the base64 body has no characters that need
					// it.
					oAttach.AttachmentName=XmlUtil.xmlEncode(fileName, true);
					oAttach.AttachmentBody=s;
					_zfoEmail.Attachements.add(oAttach);
				}
				step+=delta;
				formProgress.setProgressValue(step);
			}
		}
		
		//  clean tmp PDFs (if exists)
		_spyglassPanel.clearTmpPdf(createdpdfs);

		boolean isOk=false;

		try{
			// Any exception from the service is shown in an error dialog. A false result closes
			// the progress dialog but shows no message.
			isOk = service.sendZFOEmail(_zfoEmail);

			_mainPanel.addTaskPanel(null);
			formProgress.setFinished();
			formProgress.setVisible(false);

			if(isOk){
				String message=jFormSend.getOkMessage();
				JOptionPane.showMessageDialog (_frameOwner, message, Resources.global.getString("SENDOK"), JOptionPane.INFORMATION_MESSAGE);
				jFormSend.setVisible(false);
			}
		} catch(Exception ex){
			JOptionPane.showMessageDialog (_frameOwner, Resources.global.getString("ERROR")+": "+ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			System.err.println("Error: "+ex.getMessage()); 
		}
	}

	/**
	 * Sends _zfoEmail unchanged, with no export, no size check and no progress dialog.
	 */
	private void sendEmailCoversheet() { 
		try{
			boolean isOk;
			isOk = service.sendZFOEmail(_zfoEmail);

			_mainPanel.addTaskPanel(null);

			if(isOk){
				String message=jFormSend.getOkMessage();
				JOptionPane.showMessageDialog (_frameOwner, message, Resources.global.getString("SENDOK"), JOptionPane.INFORMATION_MESSAGE);
				jFormSend.setVisible(false);
			}
		} catch(Exception ex){
			JOptionPane.showMessageDialog (_frameOwner, Resources.global.getString("ERROR")+": "+ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
			System.err.println("Error: "+ex.getMessage()); 
		}
	}
	
	/**
	 * The wait cursor covers only the loading of the dictionaries. It is restored in the finally
	 * block before the check runs, and the method returns there when loading failed.
	 */
	public static void onSpellCheckEmail(final JTextComponent editor) {
		if (_frameOwner != null){
			_frameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		SpellDictionary dictionary = MainPanel.loadDictionary();
		// words.usr in the user folder holds the user dictionary. It is created empty if absent,
		// since createNewFile does nothing when the file already exists.
		File usrDict = new File(MainPanel._strUserPath + File.separator + "words.usr");
		ZFTextComponentSpellChecker sc = null;
		boolean loaded=false;
		try {
			usrDict.createNewFile();
			SpellDictionaryHashMap ud = new SpellDictionaryHashMap(usrDict);
			sc = new ZFTextComponentSpellChecker(dictionary);
			sc.setUserDictionary(ud);
			loaded=true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (_frameOwner != null){
				_frameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			if (!loaded){
				return;
			}
		}

		sc.spellCheck(editor);
		dictionary = null;
		sc = null;
		dictionary = null;
	}

	/**
	 * Fields are public and filled by callers before sendZFOEmail. Attachements stays null until
	 * createandsendemail or the cover sheet step creates it.
	 */
	public static class ZFOEmail{
		public String To="";
		public String From="";
		public String CC="";
		public String BCC="";
		public String Subject="";
		public String Comments="";
		public String Body="";
		public ArrayList<clsAttachment> Attachements;
		public String DisplayName="";
		public boolean isFaxing=false;
		public List<clsOtherDocument> otherDocs;
		public String transactionID = "";
		public boolean attachFaxCoverSheet = false;
	}
	
	/**
	 * AttachmentBody holds the file's contents as base64 text.
	 */
	public static class clsAttachment{
		public String AttachmentName="";
		public String AttachmentBody="";
	}
}
