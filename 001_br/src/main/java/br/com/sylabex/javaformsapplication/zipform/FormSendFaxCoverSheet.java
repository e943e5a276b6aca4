package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.Frame;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Faxes the transaction's fax cover sheet (from the document vault): the e-mail cover-sheet
 * dialog with PanelFax on top; the server faxes it to the number (SendEmail.ZFOEmail.isFaxing).
 */
public class FormSendFaxCoverSheet extends FormSendMailCoverSheet {

	private static final long serialVersionUID = 1L;

	public FormSendFaxCoverSheet(Frame owner, String CurrentUser, String TransactionName, MainPanel mainPanel) {
		super(owner, CurrentUser, TransactionName, mainPanel);
	}

	protected void initialize(int fromFax) {
		super.initialize(1);
		this.setTitle(Resources.global.getString("SEND_FAX_TITLE_FAX_COVERSHEET"));
	}

	protected JPanel getJPanelTop() {
		if (jPanelTop == null)
			jPanelTop = new PanelFax(this);
		return jPanelTop;
	}

	public JPanel getJPanelInstructions() {
		if (jPanelInstructions == null) {
			jPanelInstructions = new JPanel();
			JLabel jLabel = new JLabel(Resources.global.getString("INSTRUCTION_WILL_FAX_FAXCOVERSHEET"));
			jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jPanelInstructions.add(jLabel);
		}
		return jPanelInstructions;
	}

	public String getOkMessage() {
		return Resources.global.getString("SEND_FAX_IS_OK");
	}
}
