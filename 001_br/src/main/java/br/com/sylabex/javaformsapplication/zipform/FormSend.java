package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Modal send dialog; subclasses supply the top panel, the forms panel and the confirmation
 * message, and handle every button click in actionPerformed.
 */
public abstract class FormSend extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	
	//Possible values of pdf attachment mode
	public static final int PDF_ATTACHMENT_SINGLE = 0;
	public static final int PDF_ATTACHMENT_MULTIPLE = 1;
	
	protected Frame _FrameOwner;
	
	public SpyglassPanel _spyglassPanel;

	public MainPanel _mainPanel;

	public ZipFormServices _webService;

	public List<ClsFormDetail> transaction;

	public List<clsOtherDocument> otherDocuments;
	
	protected ArrayList<TransactionFormsSelector.FormSelection> forms;

	public boolean _notValidPrinting;

	public ClsFormDetail _notValidForm;
	
	public boolean _isOK = false;	
	
	public boolean _isTransactionLocked = false;

	public String _strTransactionPassword = "";

	public String _currentuser = "";
	
	public String _transactionName = "";
	
	protected TransactionFormsSelector formsSelector = null;
	
	private JPanel jPanelButtons  = null; 
	protected JButton jButtonEmail = null;
	protected JButton jButtonCancel = null;
	protected JButton jButtonHelp = null;
	protected JPanel jContentPane = null;
	protected PanelSend jPanelTop = null;
	protected JPanel jPanelInstructions = null;
	protected JPanel jPanelForms = null;
	
	private JPanel jConfirmMessagePanel;
	private JLabel jLabelConfirmMessage = null;

	/**
	 * Creates the dialog with the given owner
	 */
	public FormSend(Frame owner) {
		super(owner);
	}
	
	
	/**
	 * This method initializes this
	 * 
	 */
	protected void initialize(int fromFax) {
		
		this.setResizable(false);
		this.setModal(true);
		this.setContentPane(getJContentPane(fromFax));
		pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane(int fromFax) {
		// Built only once: a later call with another fromFax returns the first layout unchanged.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setBorder(new EmptyBorder(10, 10, 10, 10));
			// Y_AXIS box layout, so the order of the add calls is the top-to-bottom order on
			// screen.
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
			// Add the panel that contains the details of recipients
			jContentPane.add(getJPanelTop());
			//If called when sending by fax, shouldn't show this warning, so we can remove it
			if (fromFax != 1){
				jContentPane.add(getJConfirmMessagePanel()); //Add a warning message before the form names
			}
			// Add the panel that contains the checkboxes and delivery instructions
			jContentPane.add(getJPanelForms());

			jContentPane.add(getJPanelButtons());
		}
		return jContentPane;
	}
	
	private JPanel getJConfirmMessagePanel() {
		
		if(jConfirmMessagePanel == null){
			
			jConfirmMessagePanel = new JPanel();
			jLabelConfirmMessage = new JLabel();
			
			Icon icon = UIManager.getIcon("OptionPane.warningIcon");
			
			jLabelConfirmMessage.setIcon(icon);
			jLabelConfirmMessage.setText(Resources.global.getString("PDF_WarningM"));
			jLabelConfirmMessage.setForeground(Color.BLUE);
			// A fixed preferred size keeps the warning's space the same whatever the message
			// length, which pack() then uses.
			jLabelConfirmMessage.setPreferredSize(new Dimension(570, 70));
			
			jConfirmMessagePanel.add(jLabelConfirmMessage);	
		}
		return jConfirmMessagePanel;
		
	}
	/**
	 * This method initializes the top panel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected abstract JPanel getJPanelTop();
	
	/**
	 * This method initializes the forms panel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected abstract JPanel getJPanelForms();
	
	/**
	 * This method initializes the buttons panel
	 * 
	 * @return javax.swing.JPanel
	 */
	protected JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			jPanelButtons = new JPanel();
			jPanelButtons.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			// Centered buttons with 80 pixels between them and 13 above and below.
			FlowLayout fl_jPanelButtons = new FlowLayout(FlowLayout.CENTER, 80, 13);
			jPanelButtons.setLayout(fl_jPanelButtons);
			jPanelButtons.add(getJButtonEmail());			
			jPanelButtons.add(getJButtonCancel());
			jPanelButtons.add(getJButtonHelp());
		}
		return jPanelButtons;
	}	
	
	
	private JButton getJButtonEmail() {
		if (jButtonEmail == null) {
			jButtonEmail = new JButton();
			jButtonEmail.setText(Resources.global.getString("IDE_MAIL"));			
			jButtonEmail.addActionListener(this);			
		}
		return jButtonEmail;
	}

	
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}	
	
	private JButton getJButtonHelp() {
		if (jButtonHelp == null) {
			jButtonHelp = new JButton();
			jButtonHelp.setText(Resources.global.getString("IDHELP"));
			// The image must be on the classpath; a missing resource gives a null URL and the
			// ImageIcon constructor throws.
			jButtonHelp.setIcon(new ImageIcon(getClass().getResource("/images/helphelp.png")));
			jButtonHelp.setToolTipText(Resources.global.getString("EMAIL_HELP_TOOLTIP"));
			jButtonHelp.addActionListener(this);
		}
		return jButtonHelp;
	}
	
	/**
	 * Initialize a given JPanel and return it.
	 * @return an initialized JPanel 
	 */
	public JPanel getJPanelInstructions(){
		// Returns a new empty panel on every call; subclasses override it to supply content.
		return new JPanel();	
	}
	
	/**
	 * Informs if the displayed popup shall or not send the pdf as a single attachment or as
	 * multiple attachment
	 * @return PDF_ATTACHMENT_SINGLE or PDF_ATTACHMENT_MULTIPLE
	 */
	public int getPdfAttachmentMode(){		
		// Single attachment unless a subclass overrides this.
		return PDF_ATTACHMENT_SINGLE;
	}
	
	/**
	 * Message displayed in the JOption pane after confirming the dialog
	 * @return the message after confirming the pdf send popup dialog
	 */
	public abstract String getOkMessage();	

}
