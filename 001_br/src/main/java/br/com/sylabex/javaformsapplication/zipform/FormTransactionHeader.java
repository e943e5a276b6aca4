/*
 * A dialog for entering or editing the header of a transaction or template. It chooses between a
 * NewPanelModel and a TemplatePanelModel. With a document, the choice follows that document's own
 * template flag; without one, it follows MainPanel._WorkingWithTemplate. On OK, it asks the panel
 * whether the data is complete and, if so, copies the panel's results into the public fields doc,
 * doc1 and strSelectedLocation. It then sets isOk and hides.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FormTransactionHeader extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private PanelModel jPanelContent = null;
  private JPanel jPanelButtons = null;
  private JButton jButtonOK = null;
  private JButton jButtonCancel = null;
  /**
   * A snapshot of the global template flag, taken once at construction.
   */
  private boolean _isTemplate = false;
  
  protected MainPanel _mainPanel;
  
  public boolean isOk = false;
  /**
   * The document passed in; on a successful OK it is replaced by the panel's getTransaction
   * result.
   */
  public ClsXmlDocument doc = null;
  /**
   * Taken from the panel only when the dialog was opened without a document.
   */
  public ClsXmlDocument doc1 = null;
  /**
   * Cleared at the start of every action, so it is non-empty only after a successful OK.
   */
  public String strSelectedLocation = "";

  public FormTransactionHeader(Frame frame, MainPanel mainPanel) {
    // With no document, the template choice depends only on MainPanel._WorkingWithTemplate.
    this(frame, mainPanel, null);
  }

  /**
   * This is the default constructor.
   * @param frame 
   * @param mainPanel
   * @param document 
   */
  public FormTransactionHeader(Frame frame, MainPanel mainPanel, ClsXmlDocument document) {
    super(frame);
    _mainPanel = mainPanel;
    _isTemplate = MainPanel._WorkingWithTemplate;
    // Has to be assigned before initialize, because isTemplate and the panel constructors read
    // doc.
    doc = document;
    initialize();
    this.getRootPane().setDefaultButton(jButtonOK);
  }

  /**
   * The document's own flag takes precedence; the global snapshot is used only when there is no
   * document.
   */
  private boolean isTemplate() {
    if (doc != null) {
      return doc.isTransactionTemplate();
    }
    return _isTemplate;
  }

  private void initialize() {
    this.setMinimumSize(new Dimension(640, 280));
    this.setResizable(false);
    this.setContentPane(getJContentPane());
    if (isTemplate()) {
      this.setTitle(Resources.global.getString("TEMPLATE_HEADER"));
    } else {
      this.setTitle(Resources.global.getString("TRANSACTION_HEADER"));
    }
    // Sizes the dialog to the panels' preferred sizes, but not below the 640x280 minimum set
    // above.
    pack();
  }

  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.add(getJPanelContent(), BorderLayout.CENTER);
      jContentPane.add(getJPanelButtons(), BorderLayout.SOUTH);
    }
    return jContentPane;
  }

  private PanelModel getJPanelContent() {
    if (jPanelContent == null) {
      if (!isTemplate()) {
        jPanelContent = new NewPanelModel(_mainPanel, doc);
      } else {
        jPanelContent = new TemplatePanelModel(_mainPanel, doc, true);
      }
    }
    return jPanelContent;
  }


  private JPanel getJPanelButtons() {
    if (jPanelButtons == null) {
      jPanelButtons = new JPanel();
      jPanelButtons.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

      // GridLayout with 0 columns puts the buttons in one row with equal widths and a 10-pixel
      // gap. The outer panel's default FlowLayout keeps that row centered.
      JPanel inner = new JPanel(new GridLayout(1, 0, 10, 0));
      inner.add(getJButtonOK());
      inner.add(getJButtonCancel());
      jPanelButtons.add(inner);
    }
    return jPanelButtons;
  }

  private JButton getJButtonOK() {
    if (jButtonOK == null) {
      jButtonOK = new JButton();
      jButtonOK.setText(Resources.global.getString("IDOK"));
      jButtonOK.addActionListener(this);
    }
    return jButtonOK;
  }


  private JButton getJButtonCancel() {
    if (jButtonCancel == null) {
      jButtonCancel = new JButton();
      jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
      jButtonCancel.addActionListener(this);
    }
    return jButtonCancel;
  }
  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    strSelectedLocation = "";
    if (e.getSource() == jButtonOK) {
      // If the panel reports missing data, nothing is changed and the dialog stays open.
      if(jPanelContent.isTransactionFilled()){ 
        // Checked before doc is overwritten two lines below, so it reflects whether a document was
        // passed in.
        if (doc == null)
          doc1 = jPanelContent.doc1;
        strSelectedLocation = jPanelContent.strSelectedLocation;
        doc = jPanelContent.getTransaction();
        // Marks the returned document as a real entry before handing it back through doc.
        doc.isDummy = false;
        isOk = true;
        setVisible(false);
      }
    } else if (e.getSource() == jButtonCancel) {
      setVisible(false);
    }
  }
  
  /**
   * Exposes the panel's name field; jPanelContent already exists once the constructor has
   * finished.
   */
  public JTextField getTextField(){
    return jPanelContent.jTextFieldTransactionName;
  }
}  //  @jve:decl-index=0:visual-constraint="10,-2"
