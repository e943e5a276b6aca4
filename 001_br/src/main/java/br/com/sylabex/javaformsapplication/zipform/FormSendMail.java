/*
 * Builds and runs the dialog that emails a transaction's forms and documents as attachments, on
 * top of the shared FormSend dialog fields. The constructor stores context and calls initialize,
 * which narrows the forms to library ones before the parent setup runs. The lazy getters assemble
 * a PDF options area above a tree selector. When the email button fires, actionPerformed validates
 * addresses, may prompt to save for a cover sheet, gathers and checks the selection, fills a
 * SendEmail.ZFOEmail and passes it to sendEmail, which starts SendEmail unless a send is already
 * running.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.norralix.docmanager.DocManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultTreeModel;

public class FormSendMail extends FormSend implements ActionListener {

	private static final long serialVersionUID = 1L;

		
	/**
	 * Null until getJCheckBoxSticker runs; sendEmail treats a null box as unchecked.
	 */
	private JCheckBox jCheckBoxStickerNote = null;

	/**
	 * Created only through getJPanelOptions when a DocManager is available and the document is not
	 * a template, so it can stay null and every read checks for that.
	 */
	private JCheckBox jCheckFaxCoverSheet = null;
	
	private JPanel jPanelPdfOptions = null;
	/**
	 * Joined in one ButtonGroup by getJPanelFile; getPdfAttachmentMode reads only singleFileOption
	 * to pick the mode.
	 */
	private JRadioButton separateFilesOption = null;	
	private JRadioButton singleFileOption = null;	
	 
	private JPanel jPanelFile ;
	private JPanel jPanelOptions ;	
	
	//creation
	public FormSendMail(Frame owner, List<ClsFormDetail> transaction, String CurrentUser, String TransactionName, SpyglassPanel spyglassPanel, MainPanel mainPanel) {
	    super(owner);
	    _FrameOwner = owner;
	    _currentuser = CurrentUser;
	    _transactionName = TransactionName;
	    _spyglassPanel = spyglassPanel;
	    _mainPanel = mainPanel;
	    _webService = MainPanel.get_webService();
	    
	    // transaction must be set before initialize(0), which replaces it with the library-only
	    // subset.
	    this.transaction = transaction;
	    initialize(0);
	}

	private void sendEmail(SendEmail.ZFOEmail zfoEmail)
	{
		// SendEmail.isProcessing is a static flag, so a request made while any send is running is
		// dropped without a message.
		if (!SendEmail.isProcessing)
		{
			if (this.jCheckBoxStickerNote != null)
			{
				// The sticker choice goes into a static field on SpyglassPanel, state shared
				// beyond this dialog, and is set before the SendEmail object is built.
				SpyglassPanel._printWithStickerNotes = this.jCheckBoxStickerNote.isSelected();
			}
			else
			{
				SpyglassPanel._printWithStickerNotes = false;
			}
			    
			SendEmail sendMail = new SendEmail(this._FrameOwner, this._mainPanel, this._spyglassPanel, forms, zfoEmail, this);
			sendMail.sendEmail(Resources.global.getString("SEND_EMAIL")); 
		}
	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (e.getSource() == jButtonCancel) 
		{
			this.setVisible(false);
		}//end of jButtonCancel
		else
		if (e.getSource() == jButtonHelp) 
		{
	        DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_SEND_EMAIL_HELP"));
		}//end of jButtonHelp
		else
		if (e.getSource() == jButtonEmail) 
		{
			// Returns with the dialog still open when the top panel rejects the addresses.
			if (!jPanelTop.checkEmails(_FrameOwner))
				return;
		
			String srtSubject = this.jPanelTop.getSubject();
				
			// A cover sheet needs a saved transaction, so an empty GUID triggers a save prompt. On
			// save, the old name inside the subject is replaced by the saved one, e.g. 'Offer
			// Untitled' becomes 'Offer Deal A' after saving as 'Deal A'. On decline, the box is
			// cleared and the email still goes out without a cover sheet.
			if ((this.jCheckFaxCoverSheet != null) && (this.jCheckFaxCoverSheet.isSelected()) && (MainPanel.getInstance()._Document.oTransDetail._strGuId.trim().length() == 0))
			{
				String strmes = MainPanel.getInstance()._Document.isTransactionTemplate() ? Resources.global.getString("WANT_SAVE_ISEMPTYTEMPLEMAIL") : Resources.global.getString("WANT_SAVE_ISEMPTYTXNEMAIL");
				String oldName = MainPanel.getInstance()._Document.oTransDetail._strName;
				
				if (MainPanel.getInstance().promptForSaveIfIsEmpty(strmes))
				{
					srtSubject = srtSubject.replace(oldName, MainPanel.getInstance()._Document.oTransDetail._strName);
				}
				else
				{
					this.jCheckFaxCoverSheet.setSelected(false);
				}
			}
			
			jPanelTop.spellCheck();
			// In zip-vault-only mode no forms are sent, so forms becomes an empty list and only
			// documents can be attached.
			if (!MainPanel.getInstance().zipVaultOnly())
				forms =  formsSelector.getSelectedForms();
			else
				forms = new ArrayList<TransactionFormsSelector.FormSelection>();
			
			otherDocuments = formsSelector.getSelectedDocs();
			
		    // With neither forms nor documents selected, the user is told so and the dialog stays
		    // open.
		    if( (forms == null || forms.size()==0) && (otherDocuments == null || otherDocuments.size()==0))
		    {
		        JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("NO_SELECTED_FORM_FOR_EMAIL"),
		       		 Resources.global.getString("ALERT"),
		       		 JOptionPane.INFORMATION_MESSAGE);
		    }
		    else
		    {
			    if (forms != null)
			    {
			    	this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			    	// Stops at the first form failing isValidForPrint and records it in
			    	// _notValidPrinting and _notValidForm. Once _notValidPrinting is set, the
			    	// dialog closes below without sending.
			    	for (int i = 0; i < forms.size(); i++)
			    	{
			    		TransactionFormsSelector.FormSelection fs = forms.get(i);
			    	    if (!fs.isValidForPrint())
			    	    {
			    	    	_notValidPrinting = true;
			    	    	_notValidForm = fs.getForm();
			    	    	break;
			    	    }
			    	}
			    	
			    	this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			    }
			     
			    if (_notValidPrinting)
			    {
			    	setVisible(false);
			    	return;
			    }
				    
				SendEmail.ZFOEmail oEmail = new SendEmail.ZFOEmail();
				UserProfile userProfile = MainPanel.getInstance().currentUser.userProfile;
				oEmail.DisplayName = XmlUtil.xmlEncode(userProfile._strFirstName + " " + userProfile._strLastName, false);
				oEmail.To = this.jPanelTop.getTo();
				if (oEmail.To.indexOf(";") > -1)
				{
					oEmail.To = oEmail.To.replaceAll(";", ",");
				}

				oEmail.CC = this.jPanelTop.getCC();
				if (oEmail.CC.indexOf(";") > -1)
				{
					oEmail.CC = oEmail.CC.replaceAll(";", ",");
				}
				
				oEmail.Subject = XmlUtil.xmlEncode(srtSubject, true);
				// The localized company text is appended to the user's body before the whole body
				// is XML-encoded.
				oEmail.Body = XmlUtil.xmlEncode(this.jPanelTop.getBody() + Resources.global.getString("SEND_EMAIL_COMPANY_TEXT"), true); 
				oEmail.From = _currentuser;
				oEmail.otherDocs = otherDocuments;
				oEmail.transactionID = MainPanel.getInstance()._Document.oTransDetail._strGuId;
				// isFaxing is true only when jPanelTop is a PanelFax; getJPanelTop in this class
				// creates a PanelEmail.
				oEmail.isFaxing = jPanelTop instanceof PanelFax;
				oEmail.attachFaxCoverSheet = this.jCheckFaxCoverSheet != null ? this.jCheckFaxCoverSheet.isSelected() : false;
				
				setVisible(false);
				sendEmail(oEmail);
		    }
		}
	}
	
	/**
	 * Returns 1 for separate PDF files and 0 for one combined file. If the profile hid the options
	 * panel, getSingleFileOption creates a fresh unselected button here, so the mode is 1.
	 */
	public int getPdfAttachmentMode()
	{
	   // 1 = separate files, 0 = single file
	   int mode = 1;
       if (this.getSingleFileOption().isSelected())
       {
     	  mode = 0;
       }
	   
	   return mode;
	}
	
	public String getOkMessage()
	{
		return Resources.global.getString("SEND_EMAIL_IS_OK");
	}
	
	
	public static boolean CheckSpell(String testString)
	{
		boolean isOk = false;
		
		//check if the email address is valid
	    Pattern p = Pattern.compile(".+@.+\\.[a-z,A-Z]+");
	    Matcher m = p.matcher(testString);
	    isOk = m.matches();
		    
	    if (testString.indexOf("&") > -1)
	    {
	    	isOk = false;
	    }
		
		if (testString.indexOf(">") > -1)
		{
			isOk = false;
		}
		
		if (testString.indexOf("<") > -1)
		{
			isOk = false;
		}
		
		if (testString.indexOf("\"") > -1)
		{
			isOk = false;
		}
		
		if (testString.indexOf("\'") > -1)
		{
			isOk = false;
		}
		
		if (testString.indexOf(String.format("%c",(char)8217)) > -1)
		{
			isOk = false;
		}
		
		if (testString.indexOf(String.format("%c",(char)174)) > -1)
		{
			isOk = false;
		}
		
		if (testString.indexOf(String.format("%c",(char)169)) > -1)
		{
			isOk = false;
		}
		
		if (testString.indexOf(String.format("%c",(char)167)) > -1)
		{
			isOk = false;
		}
		
		return isOk;
	}
	
	
	protected void initialize(int fromFax) {

		// Keeps only forms that are in the library; in zip-vault-only mode the list stays empty.
		// getFormsSelector builds its tree from transaction, so this filter must run before the
		// selector is first created.
		List<ClsFormDetail> list = new ArrayList<ClsFormDetail>();
		if (!MainPanel.getInstance().zipVaultOnly())
		{
			for (ClsFormDetail f: this.transaction)
				if ( f.isInTheLibrary())
					list.add(f);
		}

		transaction  = list;
		// Minimum size is 579 by 591 pixels, taller than the cover-sheet dialog's 380.
		this.setMinimumSize(new java.awt.Dimension(579,591));
		this.setTitle(Resources.global.getString("SEND_MAIL_TITLE"));
		super.initialize(fromFax);
	}
	
	protected JPanel getJPanelTop() 
	{
		if (jPanelTop == null) 
		{
			jPanelTop = new PanelEmail(this,  _currentuser, _transactionName);
		}
		return jPanelTop;
	}
	
	public JPanel getJPanelInstructions() 
	{
		if(jPanelInstructions == null) 
		{
			jPanelInstructions = new JPanel();
			jPanelInstructions.setLayout(new BoxLayout(jPanelInstructions, BoxLayout.PAGE_AXIS));
			
		    JLabel jLabel = new JLabel();
	        jLabel.setText(Resources.global.getString("INSTRUCTION_WILL_MAIL"));
	        jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jPanelInstructions.add(jLabel);
			
	        jLabel = new JLabel();
	        jLabel.setText(Resources.global.getString("INSTRUCTION_WILL_MULPTIPLE_EAMIL_ADDRESSES"));
	        jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jPanelInstructions.add(jLabel);
		}
		return jPanelInstructions;
	}
	

	/**
	 * This method initializes jPanelForms	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	protected JPanel getJPanelForms() 
	{
	    if (jPanelForms == null) 
	    {
			jPanelForms = new JPanel();
			jPanelForms.setLayout(new BorderLayout());
			
			UserProfile userProfile = MainPanel.getInstance().currentUser.userProfile;
			// PDF options are shown unless the profile's _attrHideFormControls is 1 or more, and
			// always when there is no profile; the selector always fills the center.
			if (userProfile != null)
			{
				if (userProfile._attrHideFormControls < 1)
				{
					jPanelForms.add(getJPanelPdfOptions(), BorderLayout.NORTH);					
				}
			}
			else
			{
				jPanelForms.add(getJPanelPdfOptions(), BorderLayout.NORTH);
			}
			
			jPanelForms.add(getFormsSelector(), BorderLayout.CENTER);
	    }
	    return jPanelForms;
	}

	private JPanel getJPanelPdfOptions()
	{
		if (jPanelPdfOptions == null) 
		{
			jPanelPdfOptions = new JPanel();
			jPanelPdfOptions.setLayout(new BoxLayout(jPanelPdfOptions, BoxLayout.Y_AXIS));
	
			JPanel jPanelTitle = new JPanel();
			jPanelTitle.setBorder(BorderFactory.createTitledBorder(null, Resources.global.getString("EMAIL_PDF_OPTIONS_TITLE"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12), new java.awt.Color(51, 51, 51)));				
			// One-column grid holding the file row above the options row; adding the options row
			// after jPanelTitle is placed keeps that order.
			jPanelTitle.setLayout(new GridLayout(0, 1, 0, 0));

			jPanelTitle.add(getJPanelFile());
			
			jPanelPdfOptions.add(jPanelTitle);

			jPanelTitle.add(getJPanelOptions());
		}
		
		return jPanelPdfOptions;
	}

	private JPanel getJPanelFile()
	{
		if (jPanelFile == null) 
		{
			jPanelFile = new JPanel();
			jPanelFile.setLayout(new BoxLayout(jPanelFile, BoxLayout.X_AXIS));
			Box box = Box.createHorizontalBox();
		
			box.add(getSeparateFilesOption());
			box.add(getSingleFileOption());
		
			box.setBorder(BorderFactory.createLineBorder(Color.black));
				
			jPanelFile.add(box);
		
			jPanelFile.add(Box.createHorizontalGlue());
			
			jPanelFile.add(getJCheckBoxSticker());
		
			// Grouping makes the radio buttons exclusive and preselects separate files; the fields
			// are non-null because the getters above just created them.
			ButtonGroup group = new ButtonGroup();
			group.add(separateFilesOption);
			group.add(singleFileOption);
			group.setSelected(separateFilesOption.getModel(), true);		
		}
		
		return jPanelFile;
	}

	private JRadioButton getSeparateFilesOption()
	{
		if (separateFilesOption == null) 
		{
			separateFilesOption = new JRadioButton(Resources.global.getString("EMAIL_PDF_OPTIONS_SEPARATE"));
			separateFilesOption.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		}
		
		return separateFilesOption;
	}

	private JRadioButton getSingleFileOption()
	{
		if (singleFileOption == null) 
		{
			singleFileOption = new JRadioButton(Resources.global.getString("EMAIL_PDF_OPTIONS_SINGLE"));
			singleFileOption.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		}
		
		return singleFileOption;
	}

	private JCheckBox getJCheckBoxSticker() 
    {
		if (this.jCheckBoxStickerNote == null) 
		{
			this.jCheckBoxStickerNote = new JCheckBox();
			this.jCheckBoxStickerNote.setText(Resources.global.getString("WITH_STICKER"));
			this.jCheckBoxStickerNote.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		}
	
		return this.jCheckBoxStickerNote;
    }

	private JPanel getJPanelOptions()
	{
		if (this.jPanelOptions == null) 
		{
			this.jPanelOptions = new JPanel();
			this.jPanelOptions.setLayout(new BoxLayout(this.jPanelOptions, BoxLayout.X_AXIS));
			
			// Without a DocManager, or for a template, the row stays empty and jCheckFaxCoverSheet
			// remains null.
			if ((MainPanel.getInstance().useDocManager() != null) && !MainPanel.getInstance()._Document.isTransactionTemplate())
			{
				this.jPanelOptions.add(getCheckBoxFaxCoverSheet());	
			}
		}
		
		return this.jPanelOptions;
	}

	private JCheckBox getCheckBoxFaxCoverSheet()
	{
		if (this.jCheckFaxCoverSheet == null)
		{
			this.jCheckFaxCoverSheet = new JCheckBox();
			this.jCheckFaxCoverSheet.setBounds(22, 55, 250, 23);
			this.jCheckFaxCoverSheet.setText(Resources.global.getString("ADD_FAX_COVERSHEET"));
			this.jCheckFaxCoverSheet.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
		}
		
		return this.jCheckFaxCoverSheet;
	}

	private TransactionFormsSelector getFormsSelector()
	{
		if (formsSelector == null) 
		{
			String rootLabel = Resources.global.getString("SELECT_FORM(S)_TO_BE_SEND");
			String rootLabelDoc = Resources.global.getString("SELECT_DOC(S)_TO_BE_SEND");
			DefaultTreeModel model  = null;
			
			// Chooses one of three selectors. A DocManager tree whose root has children and for
			// which isAnyDoc is true gives one listing forms and documents. Otherwise the selector
			// lists forms only, or is empty in zip-vault-only mode.
			DocManager docMan = MainPanel.getInstance().useDocManager();
			if (docMan != null)
			{
				model = docMan.getTreeModel();
			}
			
			if (model == null)
	        {
				if (!MainPanel.getInstance().zipVaultOnly())
				{
					formsSelector = new TransactionFormsSelector(rootLabel, transaction, false);
				}
				else
				{
					formsSelector = new TransactionFormsSelector(null, null, false);
				}
	        }
	        else
	        {
	        	//has Document Manager folders (no files in the top, only sub folders) and files to get from the Document Manager
	        	if (model.getRoot() != null && model.getChildCount(model.getRoot()) > 0 && TransactionFormsSelector.isAnyDoc(model))
					formsSelector = new TransactionFormsSelector(_transactionName, rootLabel, transaction, rootLabelDoc, model, false);
				else if (!MainPanel.getInstance().zipVaultOnly()) 
					formsSelector = new TransactionFormsSelector(rootLabel, transaction, false);
				else
					formsSelector = new TransactionFormsSelector(null, null, false);
	        }
		
			
			if (formsSelector != null)
				formsSelector.setTreeViewSize(new java.awt.Dimension(550, 180));
		}
		
		return formsSelector;
	}


}
