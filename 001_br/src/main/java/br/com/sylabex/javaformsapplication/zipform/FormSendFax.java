/*
 * Turns the e-mail dialog into a fax dialog. The constructor hands every argument to FormSendMail
 * unchanged, and the overridden hooks supply the fax pieces: a fax title, a PanelFax top panel
 * built on first request and then reused, a fax instruction label, and the fax success message.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Frame;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Sends the selected forms by fax: the e-mail dialog with PanelFax on top (no PDF warning); the
 * server faxes the attachments to the number (SendEmail.ZFOEmail.isFaxing).
 */
public class FormSendFax extends FormSendMail {

	private static final long serialVersionUID = 1L;

	public FormSendFax(Frame owner, List<ClsFormDetail> transaction, String CurrentUser, String TransactionName, SpyglassPanel spyglassPanel, MainPanel mainPanel) {
		super(owner, transaction, CurrentUser, TransactionName, spyglassPanel, mainPanel);
	}

	protected void initialize(int fromFax) {
		// The constant 1 is passed to the parent whatever fromFax holds, and the fax title is set
		// after the parent's initialization has run.
		super.initialize(1);
		this.setTitle(Resources.global.getString("SEND_FAX_TITLE"));
	}

	protected JPanel getJPanelTop() {
		if (jPanelTop == null)
			jPanelTop = new PanelFax(this);
		return jPanelTop;
	}

	public JPanel getJPanelInstructions() {
		if (jPanelInstructions == null) {
			jPanelInstructions = new JPanel();
			JLabel jLabel = new JLabel(Resources.global.getString("INSTRUCTION_WILL_FAX"));
			jLabel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
			jPanelInstructions.add(jLabel);
		}
		return jPanelInstructions;
	}

	public String getOkMessage() {
		return Resources.global.getString("SEND_FAX_IS_OK");
	}
}
