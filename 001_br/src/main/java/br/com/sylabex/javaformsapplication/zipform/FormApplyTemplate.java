/*
 * Lets the user pick a saved template and apply its data to the document open in the main panel.
 * At construction the list is filled from the transaction manager, with each entry pairing a
 * display name with a locator: a local file path or a server id. On OK the locator loads a
 * ClsXmlDocument, through the web service when MainPanel runs from an applet or from the local
 * file otherwise. The actual applying is queued on the Swing event thread while the dialog hides.
 * Enter triggers OK through the root pane's default button.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.w3c.dom.Node;

public class FormApplyTemplate extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel jPanelApply = null;
	private JScrollPane jScrollPaneTemplate = null;
	private JList jListTemplate = null;
	private JButton jButtonOk = null;
	private JButton jButtonCancel = null;
	private MainPanel _mainPanel;
	private JLabel jLabel = null;
	
	public boolean _isOK = false;
	public ClsXmlDocument _document;
	private JTextPane jTextPane = null;
	
	/**
	 * Order matters: initialize creates the list that getAllTemplates fills, and _mainPanel must
	 * be set before getAllTemplates builds the transaction manager from it. The OK button exists
	 * only after initialize, so it is made the default button last.
	 */
	public FormApplyTemplate(Frame owner, MainPanel mainPanel) {
		super(owner);
		initialize();
		this._mainPanel = mainPanel;
		getAllTemplates();
		this.getRootPane().setDefaultButton(jButtonOk);
	}
	
	private void initialize() {
		this.setSize(404, 399);
		this.setTitle(Resources.global.getString("FORM_APPLY_TEMPLATE_TITLE"));
		this.setContentPane(getJPanelApply());
	}

	private JPanel getJPanelApply() {
		if (jPanelApply == null) {
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(13, 10, 373, 16));
			jLabel.setText(Resources.global.getString("SELECT_TEMPLATE_ADD_TXN"));
			jPanelApply = new JPanel();
			jPanelApply.setLayout(null);
			jPanelApply.add(getJScrollPaneTemplate(), null);
			jPanelApply.add(getJButtonok(), null);
			jPanelApply.add(getJButtonCancel(), null);
			jPanelApply.add(jLabel, null);
			jPanelApply.add(getJTextPane(), null);
		}
		return jPanelApply;
	}

	private JScrollPane getJScrollPaneTemplate() {
		if (jScrollPaneTemplate == null) {
			jScrollPaneTemplate = new JScrollPane();
			jScrollPaneTemplate.setLocation(new Point(13, 94));
			jScrollPaneTemplate.setSize(new Dimension(372, 222));
			jScrollPaneTemplate.setViewportView(getJListTemplate());
		}
		return jScrollPaneTemplate;
	}

	private JList getJListTemplate() {
		if (jListTemplate == null) {
			jListTemplate = new JList();
			jListTemplate.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jListTemplate.setSize(new Dimension(471, 222));
			jListTemplate.setLocation(new Point(11, 15));
		}
		return jListTemplate;
	}

	private JButton getJButtonok() {
		if (jButtonOk == null) {
			jButtonOk = new JButton();
			jButtonOk.setText(Resources.global.getString("IDOK"));
			jButtonOk.setSize(new Dimension(90, 26));
			jButtonOk.setPreferredSize(new Dimension(90, 26));
			jButtonOk.setLocation(new Point(102, 328));
			jButtonOk.addActionListener(this);
		}
		return jButtonOk;
	}
	
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(198, 328, 90, 26));
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/**
	 * Each template becomes a mapKeyValue whose key is its local file path when it has a local
	 * transaction, else its server id; with neither, the key stays empty. Every entry is cast to
	 * ClsSyncTransaction. With no templates the list keeps its empty model and nothing is
	 * selected.
	 */
	private void getAllTemplates() {
		ClsTransactionManager mgr = new ClsTransactionManager(this._mainPanel);
		mgr.loadTemplates(false);
		ArrayList<Reportable> all = mgr.getAllTemplates();
		mapKeyValue[] map = new mapKeyValue[all.size()];
		for (int k = 0; k < all.size(); k++) {
			ClsSyncTransaction transaction = (ClsSyncTransaction) all.get(k);
			map[k] = new mapKeyValue();
			if (transaction.localTransaction != null)
				map[k].skey = transaction.localTransaction.getXzfxPath();
			else if (transaction.serverTransaction != null)
				map[k].skey = transaction.serverTransaction._strGuId;
			map[k].sval = transaction.toString();
		}
		if (map.length > 0) {
			jListTemplate.setModel(new DefaultComboBoxModel(map));
			jListTemplate.setSelectedIndex(0);
		}
	}

	/**
	 * List item whose toString returns sval, so the JList shows the display text while skey
	 * carries the locator that actionPerformed loads.
	 */
	public class mapKeyValue {
		public String skey = "";
		public String sval = "";

		public String toString() {
			return sval;
		}
	}
	
	/**
	 * Builds names from the files in the template folder by keeping the part before the last "__",
	 * e.g. "Loan__1.xzfx" gives "Loan". Names without the separator, or starting with it, are
	 * skipped, while the array keeps one slot per file.
	 */
	private void getTemplates() {
		String[] files = null;
		File dir = new File(MainPanel._strTemplatePath);
		if (dir.isDirectory()) {
			files = dir.list();
			String separator = "__";
			String s;
			int separatorIndex;
			String[]newFiles = new String[files.length];
			int pos = 0;
			for (int i=0; i< files.length;i++) {
				 s = files[i];
				 separatorIndex = s.lastIndexOf(separator);
				 if (separatorIndex > 0) {
					 String templateName = s.substring(0, separatorIndex);
					 newFiles[pos] = templateName;
					 pos++;
				 }
			}
			if (files.length > 0 && files != null) {
			   jListTemplate.setModel(new DefaultComboBoxModel(newFiles));
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		ClsXmlDocument doc;
		// The selection is read first; with nothing selected, OK does nothing and the dialog stays
		// open.
		mapKeyValue selected = (mapKeyValue) jListTemplate.getSelectedValue();
		if (e.getSource() == jButtonOk && selected != null) {
			doc = new ClsXmlDocument(null);
			// In applet mode the key goes to the web service, which returns the template's XML
			// node. The busy bar is turned off on both the success and failure paths. On failure
			// an error is shown and the handler returns with the dialog open and nothing applied.
			if (MainPanel._FromApplet) {
				MainPanel.ShowBusyBar(true);
				Node xzfx;
				try {
					xzfx = MainPanel.get_webService().getZFOXzfx(selected.skey);
					doc.loadXmlDocument(xzfx, true);
				} catch (RemoteCallFailure e1) {
					e1.printStackTrace();
					MainPanel.ShowBusyBar(false);
					JOptionPane.showMessageDialog(this, e1.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}
				MainPanel.ShowBusyBar(false);
			} else {
				// Outside applet mode the key is used as a local file path.
				doc.loadXmlDocument(new File(selected.skey));
			}
			
			// Queued on the event thread, so it runs after this handler returns and the dialog is
			// hidden. After the template is applied and the pages are repopulated, an open form is
			// recalculated. With no open form, the document's first form, if any, is opened in
			// edit mode.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					MainPanel.getInstance().ApplyTemplate(doc,false);
					MainPanel.getInstance().populatePages(false);
					JLanForm olanForm;
					if (MainPanel.getInstance()._spyglassPanel._currentForm != null) {
						olanForm = MainPanel.getInstance()._spyglassPanel._currentForm.getLanForm();
						if (olanForm != null) {
							olanForm.recalcAll(1);
						}
					} else if (MainPanel.getInstance()._Document.data_forms != null 
								&& MainPanel.getInstance()._Document.data_forms.size() > 0) {
						ClsFormDetail formDetail = MainPanel.getInstance()._Document.data_forms.get(0);
						MainPanel.getInstance()._spyglassPanel.setActiveForm(formDetail,Spyglass.MODE_EDIT);
					}
				}
			});
			setVisible(false); 
		} else if (e.getSource() == jButtonCancel) {
			setVisible(false); 
		}
	}

	/**
	 * This method initializes jTextPane	
	 * 	
	 * @return javax.swing.JTextPane	
	 */
	private JTextPane getJTextPane() {
		if (jTextPane == null) {
			jTextPane = new JTextPane();
			jTextPane.setBounds(new Rectangle(11, 27, 376, 65));
			// A null background makes the pane take its parent's background, so the notice reads
			// like a label.
			jTextPane.setBackground(null);
			jTextPane.setText(Resources.global.getString("APPLY_TEMPL_DATA_NOTIF"));
		}
		return jTextPane;
	}
}
