/*
 * Shows a fixed-size dialog listing signing submissions, with the forms of the selected one shown
 * in a scrollable label below. The constructor reads the current user's MyDox option before
 * building any widget, because that option decides whether a second status button exists.
 * initialize starts a chain of lazy getters that builds the whole widget tree, and the constructor
 * then installs a list model over the sorted submissions. Selecting a row calls showForms. The
 * status buttons read the same selection and either ask SignixService for a link by the
 * submission's document id or open the link stored in the submission in the desktop browser. A
 * raw-data button is added only in designer mode.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.ws.signix.http.SignixServiceHtmlFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class displays the status page for sign requests and allows GUI interaction
 * with individual submissions. Allows viewing of submissions, etc.
 */
public class SignixDocStatus extends JDialog {

	private static final long serialVersionUID = 1L;

	private JPanel jMainPanel = null;
	private JScrollPane jSubmissionScrollPane = null;
	private JList jSubmissionList = null;
	private JButton jViewButton = null;
	private JButton jViewMyDoxButton = null;
	private JButton jButtonRaw = null;
	private JScrollPane jFormScrollPane = null;
	private JLabel jFormLabel = null;
	private JButton jOKButton = null;
	private JPanel jPanelTop = null;
	private JPanel jPanelSubmissions = null;
	private JPanel jPanelForms = null;
	private JPanel jPanelView = null;

	/**
	 * Holds the caller's own list, which the constructor sorts in place; SubmissionListModel reads
	 * it directly by index.
	 */
	private List<SignixSubmission> submissions = null;
	// MyDox option of the current user: 1 uses MyDox for status, 2 also shows a separate MyDox button
	private int useMyDox = 1;


	public SignixDocStatus(Frame owner, List<SignixSubmission> submissions) {
		super(owner, Resources.global.getString("SIGNATURE_STATUS"));

		// The option must be read before initialize, since getJPanelView checks useMyDox only
		// once, when the view panel is first built; with no MainPanel instance or no current user
		// the default of 1 stays.
		MainPanel mp = MainPanel.getInstance();
		if (mp != null && mp.currentUser != null) {
			useMyDox = mp.currentUser.userProfile._attrMyDoxOption;
		}

		// initialize builds every widget, including jSubmissionList, so the setModel call below
		// depends on it having run first.
		initialize();

		this.submissions = submissions;
		// Sorts the caller's list in place into the reverse of SignixSubmission's natural order,
		// so the elements must be mutually comparable; a null list throws here.
		Collections.sort(this.submissions, Collections.reverseOrder());

		jSubmissionList.setModel(new SubmissionListModel());
		// Selecting row 0 fires the selection listener, which fills the forms label from the first
		// submission; on an empty list JList ignores the out-of-range index, and nothing is
		// selected.
		jSubmissionList.setSelectedIndex(0);
	}


	/**
	 * Get the selected status of the selected submission and pop up
	 * in a web browser.
	 */
	private void viewStatus() {
		// With nothing selected the button does nothing. Option 1 asks the service for a link
		// built from the document id and treats an empty string like a service error; any other
		// option opens the stored LINK value with no service call.
		SignixSubmission submission = (SignixSubmission)jSubmissionList.getSelectedValue();
		if (submission != null) {
			if (useMyDox == 1) {
				SignixServiceHtmlFactory soapFactory = new SignixServiceHtmlFactory();
				SignixService signixWs = new SignixService(soapFactory);
				try {
					String url = signixWs.getMyDoxLink(submission.get(SignixSubmission.Names.DOC));
					if (url.length() > 0) {
						DesktopBrowserLauncher.openUrl(url);
					}
					else {
						JOptionPane.showMessageDialog(this, Resources.global.getString("SIGNIX_MYDOX_STATUS_FAIL"));
					}
				} catch (SignixServiceException e) {
					JOptionPane.showMessageDialog(this, Resources.global.getString("SIGNIX_MYDOX_STATUS_FAIL"));
				}

			}
			else {
				DesktopBrowserLauncher.openUrl(submission.get(SignixSubmission.Names.LINK));
			}
		}
	}
	
	/**
	 * Get the MyDox status link of the selected submission and pop up
	 * in a web browser.
	 */
	private void viewStatusMyDox() {
		// Does the same lookup as the option-1 branch of viewStatus but ignores useMyDox; the
		// button calling this is only added when the option is 2.
		SignixSubmission submission = (SignixSubmission)jSubmissionList.getSelectedValue();
		if (submission != null) {
			SignixServiceHtmlFactory soapFactory = new SignixServiceHtmlFactory();
			SignixService signixWs = new SignixService(soapFactory);
			try {
				String url = signixWs.getMyDoxLink(submission.get(SignixSubmission.Names.DOC));
				if (url.length() > 0) {
					DesktopBrowserLauncher.openUrl(url);
				}
				else {
					JOptionPane.showMessageDialog(this, Resources.global.getString("SIGNIX_MYDOX_STATUS_FAIL"));
				}
			} catch (SignixServiceException e) {
				JOptionPane.showMessageDialog(this, Resources.global.getString("SIGNIX_MYDOX_STATUS_FAIL"));
			}

		}
	}

	/**
	 * View the raw signing data in a simple dialog.
	 */
	private void viewRaw() {
		SignixSubmission submission = (SignixSubmission)jSubmissionList.getSelectedValue();
		if (submission != null) {
			// Each ';'-separated piece becomes one array element, and JOptionPane shows an array
			// message one element per line, so "a;b" appears as two lines.
			String[] message = submission.getSigningData().split(";");
			JOptionPane.showMessageDialog(this, message);
		}
	}
	
	/**
	 * Get the set of forms for the selected submission and display
	 * in a label.
	 */
	private void showForms() {
		// Runs on every selection change, including the first setSelectedIndex(0); clearing the
		// text when nothing is selected stops the previous submission's forms from staying on
		// screen.
		SignixSubmission submission = (SignixSubmission)jSubmissionList.getSelectedValue();
		if (submission != null) {
			jFormLabel.setText(submission.getForms());
		}
		else {
			jFormLabel.setText("");
		}
	}

	private void initialize() {
		// Size is fixed and resizing is off; with a null owner, as in main, setLocationRelativeTo
		// centres the dialog on the screen.
		this.setSize(new Dimension(511, 399));
		this.setResizable(false);
		// getJMainPanel triggers the lazy getters that create every child widget, including
		// jSubmissionList and jFormLabel, which other methods use as fields without a null check.
		this.setContentPane(getJMainPanel());
		this.setLocationRelativeTo(getOwner());
	}

	private JPanel getJMainPanel() {
		if (jMainPanel == null) {
			jMainPanel = new JPanel();
			jMainPanel.setLayout(new BoxLayout(jMainPanel, BoxLayout.Y_AXIS));
			jMainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			// Vertical stack: the submissions list beside the view buttons, a 10-pixel gap, the
			// forms area, another gap, then the close button.
			jMainPanel.add(getJPanelTop(), null);
			jMainPanel.add(Box.createVerticalStrut(10));
			jMainPanel.add(getJPanelForms(), null);
			jMainPanel.add(Box.createVerticalStrut(10));
			jMainPanel.add(getJOKButton(), null);
		}
		return jMainPanel;
	}

	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			jPanelTop = new JPanel();
			jPanelTop.setLayout(new BoxLayout(jPanelTop, BoxLayout.X_AXIS));
			jPanelTop.add(getJPanelSubmissions(), null);
			jPanelTop.add(Box.createHorizontalStrut(10));
			jPanelTop.add(getJPanelView());
		}
		return jPanelTop;
	}

	private JPanel getJPanelSubmissions() {
		if (jPanelSubmissions == null) {
			jPanelSubmissions = new JPanel();
			jPanelSubmissions.setLayout(new BoxLayout(jPanelSubmissions, BoxLayout.Y_AXIS));
			JLabel subLabel = new JLabel(Resources.global.getString("SIGNIX_STATUS_SUBMISSIONS"));
			// Centre alignment in the Y-axis BoxLayout keeps the label centred above the list.
			subLabel.setAlignmentX(.5f);
			jPanelSubmissions.add(subLabel, null);
			jPanelSubmissions.add(getJSubmissionScrollPane(), null);
		}
		return jPanelSubmissions;
	}


	private JScrollPane getJSubmissionScrollPane() {
		if (jSubmissionScrollPane == null) {
			jSubmissionScrollPane = new JScrollPane();
			jSubmissionScrollPane.setViewportView(getJSubmissionList());
		}
		return jSubmissionScrollPane;
	}

	private JList getJSubmissionList() {
		if (jSubmissionList == null) {
			jSubmissionList = new JList();
			// Single selection matches the handlers, each of which acts only on getSelectedValue.
			jSubmissionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jSubmissionList.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					showForms();
				}
			});
		}
		return jSubmissionList;
	}


	private JPanel getJPanelView() {
		if (jPanelView == null) {
			jPanelView = new JPanel();
			jPanelView.setLayout(new BoxLayout(jPanelView, BoxLayout.PAGE_AXIS));
			// Glue before, between and after the buttons spreads them evenly down the panel's
			// height.
			jPanelView.add(Box.createVerticalGlue());
			jPanelView.add(getJViewButton());
			// Only option 2 adds the separate MyDox button, because with option 1 the main view
			// button already uses the MyDox link.
			if ( useMyDox == 2) {
				jPanelView.add(Box.createVerticalGlue());
				jPanelView.add(getJViewMyDoxButton());
			}
			// The raw-data button is added only when the application runs in designer mode.
			boolean debug = MainPanel.inDesignerMode;
			if (debug) {
				jPanelView.add(Box.createVerticalGlue());
				jPanelView.add(getJButtonRaw(), null);
			}
			jPanelView.add(Box.createVerticalGlue());
		}
		return jPanelView;
	}

	private JButton getJViewButton() {
		if (jViewButton == null) {
			jViewButton = new JButton();
			jViewButton.setText(Resources.global.getString("IDVIEW_STATUS"));
			// The image must be on the classpath: a missing resource gives a null URL, and the
			// ImageIcon constructor then throws while the button is being built.
			jViewButton.setIcon(new ImageIcon(getClass().getResource("/images/symbolSearch.png")));
			jViewButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewStatus();
				}
			});
		}
		return jViewButton;
	}
	
	private JButton getJViewMyDoxButton() {
		if (jViewMyDoxButton == null) {
			jViewMyDoxButton = new JButton();
			jViewMyDoxButton.setText(Resources.global.getString("IDVIEW_MYDOX_STATUS"));
			jViewMyDoxButton.setIcon(new ImageIcon(getClass().getResource("/images/symbolSearch.png")));
			jViewMyDoxButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewStatusMyDox();
				}
			});
		}
		return jViewMyDoxButton;
	}

	private JButton getJButtonRaw() {
		if (jButtonRaw == null) {
			jButtonRaw = new JButton();
			jButtonRaw.setText("Raw Data");
			jButtonRaw.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					viewRaw();
				}
			});
		}
		return jButtonRaw;
	}


	private JScrollPane getJFormScrollPane() {
		if (jFormScrollPane == null) {
			jFormScrollPane = new JScrollPane();
			// Putting the label in a scroll pane lets a long forms list scroll instead of being
			// clipped by the fixed dialog size.
			jFormScrollPane.setViewportView(getJFormLabel());
		}
		return jFormScrollPane;
	}


	private JPanel getJPanelForms() {
		if (jPanelForms == null) {
			jPanelForms = new JPanel();
			jPanelForms.setLayout(new BorderLayout());
			JLabel formLabel = new JLabel(Resources.global.getString("SIGNIX_STATUS_FORMS"));
			formLabel.setHorizontalAlignment(SwingConstants.CENTER);
			jPanelForms.add(formLabel, BorderLayout.NORTH);
			jPanelForms.add(getJFormScrollPane(), BorderLayout.CENTER);
		}
		return jPanelForms;
	}


	private JLabel getJFormLabel() {
		if (jFormLabel == null) {
			jFormLabel = new JLabel();
			// Top alignment keeps a short forms list at the top of the scroll area instead of
			// centred vertically.
			jFormLabel.setVerticalAlignment(SwingConstants.TOP);
		}
		return jFormLabel;
	}


	private JButton getJOKButton() {
		if (jOKButton == null) {
			jOKButton = new JButton();
			jOKButton.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
			jOKButton.setText(Resources.global.getString("IDCLOSE"));
			jOKButton.setAlignmentX(.5f);
			jOKButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only hides the dialog; the instance and its widgets remain, so calling
					// setVisible(true) again shows the same state.
					setVisible(false);
				}
			});
		}
		return jOKButton;
	}


	/**
	 * Adapts the shared submissions list to the JList by index. Listener registration is ignored,
	 * so changes made to the list after setModel send no events to the JList.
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


	/**
	 * Debug/test harness to display this window.
	 */
	public static void main(String[] args) {
		// Builds four sample submissions on the event thread, with different timestamps and form
		// counts so that the sort order and the scrolling forms label can be seen. It then shows
		// the dialog with no owner.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				List<SignixSubmission> subs = new ArrayList<SignixSubmission>();
				String timestamp = "2010-02-25T16:00:00";
				SignixSubmission sub = new SignixSubmission(timestamp);
				sub.setTokenId(1);
				String trans = "a99c697c-dc7f-4fe5-83fa-e4d4f9cd74c7";
				String doc = "-20d47eba:12704d93a9f:-7b952x3f39";
				String link = "https://webtest.signix.biz/enter.jsp?m=102&i=NNE1vaQFXG4tjbzPxCsjrv";
				sub.add(SignixSubmission.Names.ADDRESS, "123 Main St.");
				sub.add(SignixSubmission.Names.TRANS, trans);
				sub.add(SignixSubmission.Names.DOC, doc);
				sub.add(SignixSubmission.Names.LINK, link);
				sub.addForm("Form 1");
				sub.addForm("Form 2");
				sub.addForm("Form 3");
				subs.add(sub);

				timestamp = "2010-02-26T16:00:00";
				sub = new SignixSubmission(timestamp);
				sub.setTokenId(2);
				sub.add(SignixSubmission.Names.ADDRESS, "123 Main St.");
				sub.add(SignixSubmission.Names.TRANS, trans);
				sub.add(SignixSubmission.Names.DOC, doc);
				sub.add(SignixSubmission.Names.LINK, link);
				sub.addForm("Form 1");
				sub.addForm("Form 2");
				sub.addForm("Form 3");
				sub.addForm("Form 4");
				subs.add(sub);

				timestamp = "2010-02-26T14:00:00";
				sub = new SignixSubmission(timestamp);
				sub.setTokenId(3);
				sub.add(SignixSubmission.Names.ADDRESS, "123 Main St.");
				sub.add(SignixSubmission.Names.TRANS, trans);
				sub.add(SignixSubmission.Names.DOC, doc);
				sub.add(SignixSubmission.Names.LINK, link);
				sub.addForm("Form 1");
				sub.addForm("Form Form");
				sub.addForm("Form 3");
				sub.addForm("Form 4");
				subs.add(sub);

				// This sample uses the Date constructor with the current time instead of a
				// timestamp string.
				sub = new SignixSubmission(new Date());
				sub.setTokenId(4);
				sub.add(SignixSubmission.Names.ADDRESS, "123 Main St.");
				sub.add(SignixSubmission.Names.TRANS, trans);
				sub.add(SignixSubmission.Names.DOC, doc);
				sub.add(SignixSubmission.Names.LINK, link);
				sub.addForm("Form Now");
				sub.addForm("Form 2");
				sub.addForm("Form 3");
				sub.addForm("Form 3");
				sub.addForm("Form 3");
				sub.addForm("Form 3");
				sub.addForm("Form 3");
				sub.addForm("Form 3");
				sub.addForm("Form 3");
				sub.addForm("Form 3");
				sub.addForm("Form 3");
				sub.addForm("Form 3");
				subs.add(sub);

				SignixDocStatus stat = new SignixDocStatus(null, subs);
				stat.setVisible(true);
				System.exit(0);

			}
		});
	}
}
