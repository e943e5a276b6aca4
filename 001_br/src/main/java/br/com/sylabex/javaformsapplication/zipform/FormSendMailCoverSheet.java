/*
 * Runs a dialog that emails only the DocManager fax cover sheet as a PDF attachment, reusing the
 * FormSend layout with an empty forms area. The constructor stores context and calls initialize,
 * which sets size and title before the parent setup. On the email button, actionPerformed checks
 * addresses and requires a saved transaction. It then builds a SendEmail.ZFOEmail with the cover
 * sheet attached and hands it to sendEmail, which calls SendEmail.sendCoverSheet unless a send is
 * already running.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.norralix.docmanager.DocManager;

import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FormSendMailCoverSheet extends FormSend implements ActionListener {

	private static final long serialVersionUID = 1L;

	//creation
	public FormSendMailCoverSheet(Frame owner, String CurrentUser, String TransactionName, MainPanel mainPanel) {
	    super(owner);
	    _FrameOwner = owner;
	    _currentuser = CurrentUser;
	    _transactionName = TransactionName;
	    _mainPanel = mainPanel;
	    _webService = MainPanel.get_webService();
	    
	    initialize(0);
	}

	private void sendEmail(SendEmail.ZFOEmail zfoEmail)
	{
		// SendEmail.isProcessing is static, so a request made while any send runs is dropped; no
		// spyglass panel or forms are passed, as only the cover sheet travels.
		if (!SendEmail.isProcessing)
		{
			SendEmail sendMail = new SendEmail(this._FrameOwner, this._mainPanel, null, null, zfoEmail, this);
			sendMail.sendCoverSheet();
		}
	}
	
	
	public String getOkMessage()
	{
		return Resources.global.getString("SEND_EMAIL_IS_OK");
	}
	
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
		if (e.getSource() == jButtonCancel) 
		{
			this.setVisible(false);
		}//end of jButtonCancel
		else
		if (e.getSource() == jButtonHelp) 
		{
	        DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_SEND_EMAIL_FAXCOVERSHEET_HELP"));
		}//end of jButtonHelp
		else
		if (e.getSource() == jButtonEmail) 
		{
			// Returns with the dialog open when the top panel rejects the addresses.
			if (!jPanelTop.checkEmails(_FrameOwner))
				return;
		
			boolean isNull = false;
			String srtSubject = this.jPanelTop.getSubject();
			// An unsaved transaction, with an empty GUID, must be saved first. Declining returns
			// and leaves the dialog open, while saving swaps the old name in the subject for the
			// saved one.
			if (MainPanel.getInstance()._Document.oTransDetail._strGuId.trim().length() == 0)
			{
				String strmes = MainPanel.getInstance()._Document.isTransactionTemplate() ? Resources.global.getString("WANT_SAVE_ISEMPTYEMAILCOVERSHEETTEMPL") : Resources.global.getString("WANT_SAVE_ISEMPTYEMAILCOVERSHEETTXN");
				String oldName = MainPanel.getInstance()._Document.oTransDetail._strName;
				
				if (MainPanel.getInstance().promptForSaveIfIsEmpty(strmes))
				{
					srtSubject = srtSubject.replace(oldName, MainPanel.getInstance()._Document.oTransDetail._strName);
				}
				else
				{
					return;
				}
			}
			
			
			jPanelTop.spellCheck();
			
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
			// The cover-sheet instruction text sits between the user's body and the company text,
			// and all three are XML-encoded together.
			oEmail.Body = XmlUtil.xmlEncode(this.jPanelTop.getBody() + Resources.global.getString("SEND_EMAIL_FAXCOVER_INSTRUCTION") + Resources.global.getString("SEND_EMAIL_COMPANY_TEXT"), true); 
			oEmail.From = _currentuser;
			oEmail.otherDocs = otherDocuments;
			oEmail.transactionID = MainPanel.getInstance()._Document.oTransDetail._strGuId;
			oEmail.isFaxing = jPanelTop instanceof PanelFax;
			
			// The string from getb64Coversheet becomes the single attachment, named
			// Faxcoversheet.pdf. isNull turns true only here, so with no DocManager or a null
			// result the dialog closes and nothing is sent.
			DocManager docMan = MainPanel.getInstance().useDocManager();
			if (docMan != null)
			{
				String s = docMan.getb64Coversheet();
				if (s != null)
				{
					oEmail.Attachements = new ArrayList<SendEmail.clsAttachment>();
					SendEmail.clsAttachment oAttach = new SendEmail.clsAttachment();
					oAttach.AttachmentName = "Faxcoversheet.pdf";
					oAttach.AttachmentBody = s;
					
					oEmail.Attachements.add(oAttach);
					
					isNull = true;
				}
			
			}
			
			setVisible(false);
			if (isNull)
				sendEmail(oEmail);
		}
	}
	
	protected void initialize(int fromFax) {
		
		// Minimum size is 579 by 380 pixels, shorter than the forms dialog because getJPanelForms
		// supplies an empty panel.
		this.setMinimumSize(new java.awt.Dimension(579,380));
		this.setTitle(Resources.global.getString("SEND_MAIL_TITLE_FAX_COVERSHEET"));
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
	        jLabel.setText(Resources.global.getString("INSTRUCTION_WILL_MAIL_FAXCOVERSHEET"));
	        jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jPanelInstructions.add(jLabel);
			
			jLabel = new JLabel();
	        jLabel.setText(Resources.global.getString("SEND_EMAIL_FAXCOVER_INSTRUCTION_FORM"));
	        jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
	        jLabel.setBounds(132, 172, 429, 100);
			jPanelInstructions.add(jLabel);
			
	        jLabel = new JLabel();
	        jLabel.setText(Resources.global.getString("INSTRUCTION_WILL_MULPTIPLE_EAMIL_ADDRESSES"));
	        jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jPanelInstructions.add(jLabel);
		}
		return jPanelInstructions;
	}
	

	/**
	 * The cover sheet has no forms to select, so this returns an empty panel.	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	protected JPanel getJPanelForms() 
	{
		return new JPanel();
	}
	
}
