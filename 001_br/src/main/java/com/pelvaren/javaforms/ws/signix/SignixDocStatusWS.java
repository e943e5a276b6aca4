/*
 * Shows a dialog that queries SignixService for document status and displays the reply in a table.
 * The caller supplies the submissions and a ready service object. The top list shows the
 * submissions: Get Status queries the selected one by its document id, and Complete runs a query
 * with "Complete" as its first argument and no document id. Each successful query replaces the
 * table's model with the returned DocumentStatus, while a failure is printed and leaves the table
 * as it was.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;

import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;

/**
 * This class is based on the query document status web service.
 */
public class SignixDocStatusWS extends JDialog {

	private static final long serialVersionUID = 1L;


	/**
	 * Supplied by the caller and used for every query; the dialog never creates its own service
	 * object.
	 */
	private SignixService signixWs;
	private JPanel jMainPanel = null;
	private JScrollPane jScrollPane = null;
	private JTable jSubmissionTable = null;
	private JPanel jTopPanel = null;
	private JButton jCompleteButton = null;

	private JPanel jBottomPanel = null;

	private JButton jOkButton = null;
	private JPanel jTransPanel = null;
	private JButton jGetButton = null;
	private JScrollPane jScrollPane1 = null;
	private JList jSubmissionList = null;
	private List<SignixSubmission> submissions;


	/**
	 * Both fields are assigned before initialize, because the list model installed there reads
	 * submissions.
	 */
	public SignixDocStatusWS(List<SignixSubmission> submissions, SignixService signixWs) {
		this.signixWs = signixWs;
		this.submissions = submissions;
		initialize();
	}

	private void getSubmissionStatus() {
		// With no selection the button does nothing.
		SignixSubmission sub = (SignixSubmission)jSubmissionList.getSelectedValue();
		if (sub == null)
			return;

		try {
			DocumentStatus docStat = signixWs.queryDocumentStatus(null, sub.get(SignixSubmission.Names.DOC), null);
			// The returned DocumentStatus becomes the table model directly, so its rows and
			// columns come straight from the service reply; the old model is replaced only on
			// success.
			jSubmissionTable.setModel(docStat);
		} catch (SignixServiceException e) {
			e.printStackTrace();
		}

	}

	private void getCompletedSubmissions() {

		try {
			// This query does not depend on the list selection and passes null for the document
			// id.
			DocumentStatus docStat = signixWs.queryDocumentStatus("Complete", null, null);
			jSubmissionTable.setModel(docStat);
		} catch (SignixServiceException e) {
			e.printStackTrace();
		}

	}

	private void initialize() {
		this.setSize(new Dimension(469, 333));
		this.setContentPane(getJMainPanel());
		// jSubmissionList is non-null here only because getJMainPanel built it through
		// getJTransPanel and getJScrollPane1.
		jSubmissionList.setModel(new SubmissionListModel());

	}

	private JPanel getJMainPanel() {
		if (jMainPanel == null) {
			jMainPanel = new JPanel();
			// jMainPanel was assigned on the line above, so this nested getter call returns it at
			// once instead of building another panel.
			jMainPanel.setLayout(new BoxLayout(getJMainPanel(), BoxLayout.Y_AXIS));
			// Top to bottom: the submission list with the Get Status button, the Complete button,
			// the result table, then the OK button.
			jMainPanel.add(getJTransPanel(), null);
			jMainPanel.add(getJTopPanel(), null);
			jMainPanel.add(getJScrollPane(), null);
			jMainPanel.add(getJBottomPanel(), null);
		}
		return jMainPanel;
	}

	private JPanel getJTransPanel() {
		if (jTransPanel == null) {
			jTransPanel = new JPanel();
			jTransPanel.setLayout(new BorderLayout());
			jTransPanel.add(getJGetButton(), BorderLayout.EAST);
			jTransPanel.add(getJScrollPane1(), BorderLayout.CENTER);
		}
		return jTransPanel;
	}

	private JPanel getJTopPanel() {
		if (jTopPanel == null) {
			jTopPanel = new JPanel();
			jTopPanel.setLayout(new FlowLayout());
			jTopPanel.add(getJCompleteButton(), null);
		}
		return jTopPanel;
	}

	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJSubmissionTable());
		}
		return jScrollPane;
	}

	private JPanel getJBottomPanel() {
		if (jBottomPanel == null) {
			jBottomPanel = new JPanel();
			jBottomPanel.setLayout(new FlowLayout());
			jBottomPanel.add(getJOkButton(), null);
		}
		return jBottomPanel;
	}

	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getJSubmissionList());
		}
		return jScrollPane1;
	}

	private JList getJSubmissionList() {
		if (jSubmissionList == null) {
			jSubmissionList = new JList();
		}
		return jSubmissionList;
	}

	private JButton getJGetButton() {
		if (jGetButton == null) {
			jGetButton = new JButton();
			jGetButton.setText("Get Status");
			jGetButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getSubmissionStatus();
				}
			});
		}
		return jGetButton;
	}

	private JButton getJCompleteButton() {
		if (jCompleteButton == null) {
			jCompleteButton = new JButton();
			jCompleteButton.setText("Complete");
			jCompleteButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getCompletedSubmissions();
				}
			});
		}
		return jCompleteButton;
	}

	private JTable getJSubmissionTable() {
		if (jSubmissionTable == null) {
			jSubmissionTable = new JTable();
		}
		return jSubmissionTable;
	}

	private JButton getJOkButton() {
		if (jOkButton == null) {
			jOkButton = new JButton();
			jOkButton.setText("OK");
			jOkButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
		}
		return jOkButton;
	}

	/**
	 * Gives the same index-based view of the submissions list as in SignixDocStatus; listener
	 * calls are ignored, so later list changes are not passed on to the JList.
	 */
	private class SubmissionListModel implements ListModel {

		public void addListDataListener(ListDataListener l) {
		}

		public Object getElementAt(int index) {
			return submissions.get(index);
		}

		public int getSize() {
			return submissions.size();
		}

		public void removeListDataListener(ListDataListener l) {

		}

	}

	public static void main(String[] args) {

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Test harness that builds a real service client and one sample submission, then
				// shows the dialog with no owner.
				SignixServiceHtmlFactory soapFactory = new SignixServiceHtmlFactory();

				SignixService signixWs = new SignixService(soapFactory);

				List<SignixSubmission> subs = new ArrayList<SignixSubmission>();
				String timestamp = "02/25/2010 04:00:00 PM GMT";
				SignixSubmission sub = new SignixSubmission(timestamp);
				sub.setTokenId(1);
				String trans = "a99c697c-dc7f-4fe5-83fa-e4d4f9cd74c7";
				String doc = "-20d47eba:12704d93a9f:-7b952x3f39";
				String link = "https://webtest.signix.biz/enter.jsp?m=102&i=NNE1vaQFXG4tjbzPxCsjrv";
				sub.add(SignixSubmission.Names.ADDRESS, "123 Main St.");
				sub.add(SignixSubmission.Names.TRANS, trans);
				sub.add(SignixSubmission.Names.DOC, doc);
				sub.add(SignixSubmission.Names.LINK, link);
				subs.add(sub);

				SignixDocStatusWS stat = new SignixDocStatusWS(subs, signixWs);
				stat.setVisible(true);
			}
		});

	}
}
