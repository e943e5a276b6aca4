/*
 * Sends the selected forms of a transaction for electronic signature through the ESignaturesEngine
 * that ESignaturesFactory returns for the current user. A send starts from the go button or from a
 * SEND or REVIEW action reported through sigActionPerformed. checkAndSend lets the engine approve
 * the forms, validates the selection, picks the account credentials and asks the engine to
 * proceed. It then hides the frame and runs sendForSigning on a new thread under a progress
 * window. Every exit path, including closing the window, goes through cleanup, which removes the
 * signatures added to each form of the transaction and disposes the frame.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;
import com.pelvaren.javaforms.esignatures.SigActionListener;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

public class FrameSign extends FrameBase implements SigActionListener {
    private JPanel jPanelLeft;
    private JPanel jPanelRight;
    /**
     * Accounts the user can send from; with more than one, the choice comes from
     * docusignAccountsCombo, otherwise the first entry is used.
     */
    private DocusignCredentials[] docusignCredentials;
    private JLabel signaturesInstructions;
	private String transactionName;
	private JComboBox docusignAccountsCombo;
	private JPanel jPanelOtherPdf;

	public FrameSign(Frame owner, List<ClsFormDetail> transaction, SpyglassPanel spyglassPanel,
			DocusignCredentials[] docusignCredentials,
			String transactionName) {
		super(owner, transaction, spyglassPanel);
		// Closing is routed through FrameSignListener so that the window close also runs cleanup
		// instead of only hiding the frame.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new FrameSignListener());

		this.docusignCredentials = docusignCredentials;
		this.transactionName = transactionName;
		setTitle(Resources.global.getString("ESIGNATURES_SEND_TITLE"));

		// The account combo is filled only when there is a real choice; with a single account it
		// is hidden.
		if (this.docusignCredentials.length > 1) {
			DefaultComboBoxModel model = new DefaultComboBoxModel<>(this.docusignCredentials);
			docusignAccountsCombo.setModel(model);
		} else {
			docusignAccountsCombo.setVisible(false);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		checkAndSend();
	}

	private void checkAndSend() {
		// Final so the worker thread started below can read the same selection.
		final ArrayList<TransactionFormsSelector.FormSelection> forms = formsSelector.getSelectedForms();

		ESignaturesEngine sm = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
		// When the engine rejects the forms, the frame stays open unchanged and cleanup is not
		// run.
		if (!sm.approveForms(forms, owner)) {
			return;
		}

		// An invalid selection hides the frame and runs cleanup, discarding any signatures added
		// to the forms.
		validateSelection(forms);
		if (_notValidPrinting) {
			setVisible(false);
			cleanup();
			return;
		}

		DocusignCredentials credentials = getSelectedCredentials();
		// A refusal here also leaves the frame open for another attempt.
		if (!sm.proceedWithSigning(forms, credentials)) {
			return;
		}
		setVisible(false);	

		final FormProgress progress = new FormProgress(MainPanel.getInstance()._FrameOwner);
		progress.setProcessTitle(Resources.global.getString("SENDING"));
		progress.setLocationRelativeTo(null);
		// Sending runs off the calling thread while the progress window is shown; the frame is
		// already hidden at this point.
		Thread t = new Thread ()
		{
			public void run ()
			{
				sendForSigning(progress, forms);
			}
		};
		t.start();
	}

	/**
	 * Passes the selected account, the progress window and the whole transaction to the panel's
	 * sendForSigning. On success the engine's afterSigning runs for that account; on failure a
	 * message is shown unless the engine reports that the user canceled. Whatever the outcome, the
	 * finally block closes the progress window and runs cleanup.
	 */
	private void sendForSigning(FormProgress progress, ArrayList<TransactionFormsSelector.FormSelection> forms) {
		try {
			DocusignCredentials docusignCredential = getSelectedCredentials();
			boolean success = _spyglassPanel.sendForSigning(transactionName, forms,
					docusignCredential, progress, transaction);
			ESignaturesEngine sm = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
			if (success) {
				sm.afterSigning(docusignCredential);
			} else if (!sm.isCanceled()) {
				sm.showFailMessage(owner);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String message = e.getMessage();
			// A null or blank exception message is replaced by the generic error text so the
			// dialog never shows an empty message.
			if (message == null || message.trim().length() == 0)
				message = Resources.global.getString("ERROR");
			JOptionPane.showMessageDialog(owner, message,
					Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		} finally {
			progress.setVisible(false);
			progress.dispose();
			cleanup();
		}
	}

	/**
	 * Reads the combo only when the constructor populated it; with a single account it returns
	 * docusignCredentials[0].
	 */
	private DocusignCredentials getSelectedCredentials() {
		DocusignCredentials docusignCredential;
		if (docusignCredentials.length > 1) {
			docusignCredential = (DocusignCredentials) docusignAccountsCombo.getSelectedItem();
		} else {
			docusignCredential = docusignCredentials[0];
		}
		return docusignCredential;
	}

	@Override
	public void sigActionPerformed(SigAction action) {
		// REVIEW takes the same path as SEND; PREVIEW asks the engine for a preview of the current
		// selection and leaves the frame open.
		switch (action) {
		case SEND:
			checkAndSend();
			break;
		case CANCEL:
			cleanup();
			break;
		case REVIEW:
			checkAndSend();
			break;
		case PREVIEW:
			ESignaturesEngine sm = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
			sm.showPreview(this, formsSelector.getSelectedForms());
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on every exit, so signatures added while preparing the send do not stay on the forms.
	 */
	private void cleanup() {
		for (ClsFormDetail form : transaction) {
			form.getLanForm().removeAddedSignatures();
		}
		dispose();
	}

	@Override
    protected void fillContentPane()
    {
		// Places the left column, a fixed 15-pixel gap and the recipient panel side by side.
		jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.X_AXIS));

		jContentPane.add(getJPanelLeft());

		jContentPane.add(Box.createRigidArea(new Dimension(15, 0)));

		JPanel recPane = getRecipientPane();
		// When the engine supplies a recipient panel, the standard button panel in the left column
		// is hidden.
		if (recPane != null) {
			jContentPane.add(recPane);
			getJButtonPanel().setVisible(false);
		}
    }

	private JPanel getJPanelLeft() {
		// Built once: it stacks the forms selector, the optional extra-PDF panel, the
		// instructions, the buttons and the centered account combo, separated by vertical glue.
		if (jPanelLeft == null) {
			jPanelLeft = new JPanel();
			BoxLayout layout = new BoxLayout(jPanelLeft, BoxLayout.Y_AXIS);
			jPanelLeft.setLayout(layout);

			getFormsSelector().setTreeViewSize(new Dimension(320, 295));
			jPanelLeft.add(formsSelector);

			jPanelLeft.add(Box.createVerticalGlue());

			JPanel otherPdf = getJPanelOtherPdf();
			if (otherPdf != null) {
				jPanelLeft.add(otherPdf);
				jPanelLeft.add(Box.createVerticalGlue());
			}

			jPanelLeft.add(getInstructionsPane());

			jPanelLeft.add(Box.createVerticalGlue());

			jPanelLeft.add(getJButtonPanel());

			jPanelLeft.add(Box.createVerticalGlue());
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER)); 
			panel.add(getAccountsCombo()); 
			jPanelLeft.add(panel);
		}
		return jPanelLeft;
	}

	private JLabel getInstructionsPane() {
		if (signaturesInstructions == null) {
			signaturesInstructions = new JLabel();
			signaturesInstructions.setAlignmentX(0.5f);
			Font font = signaturesInstructions.getFont();
			signaturesInstructions.setFont(font.deriveFont(Font.PLAIN));
			String text = Resources.global.getString("ESIGNATURES_SEND_INSTRUCT");
			signaturesInstructions.setText(text);
			
			// Preferred, minimum and maximum sizes are all 310 by 96, so BoxLayout neither
			// stretches nor shrinks the instructions.
			signaturesInstructions.setPreferredSize(new Dimension(310, 96));
			signaturesInstructions.setMinimumSize(new Dimension(310, 96));
			signaturesInstructions.setMaximumSize(new Dimension(310, 96));
		}
		return signaturesInstructions;
	}

	private JComboBox getAccountsCombo() {
		if (docusignAccountsCombo == null) {
			docusignAccountsCombo = new JComboBox();
		}
		return docusignAccountsCombo;
	}

	private JPanel getRecipientPane() {
		if (jPanelRight == null) {
			ESignaturesEngine sm = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
			// The engine receives this frame, which implements SigActionListener, together with
			// the transaction.
			jPanelRight = sm.getRecipientPanel(this, transaction);
		}
		return jPanelRight;
	}

	private JPanel getJPanelOtherPdf() {
		if (jPanelOtherPdf == null) {
			// Both MainPanel and its user are null-checked here. The panel exists only for
			// profiles whose _attrMyDoxOption is above zero, and a null result is retried on the
			// next call.
			if (MainPanel.getInstance() != null && MainPanel.getInstance().currentUser != null) {
				if (MainPanel.getInstance().currentUser.userProfile._attrMyDoxOption > 0) {
					ESignaturesEngine sm = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
					jPanelOtherPdf = sm.getOtherPdfPanel();
				}
			}
		}
		return jPanelOtherPdf;
	}

	@Override
	protected String getRootLabel() {
		return Resources.global.getString("ESIGNATURES_SEND_NODE");
	}

	@Override
	protected void setGoButton() {
		jGoButton.setText(Resources.global.getString("IDSIGN"));
		jGoButton.setIcon(new ImageIcon(getClass().getResource("/images/transferIn.png")));
	}

	class FrameSignListener extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
        	// isDisplayable is false after dispose, so cleanup is not repeated for a frame that is
        	// already disposed.
        	if (isDisplayable())
        		cleanup();
        }
    }
}
