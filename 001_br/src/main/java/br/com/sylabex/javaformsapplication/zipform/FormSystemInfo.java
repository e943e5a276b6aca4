/*
 * A dialog that shows facts about the running Java runtime and operating system, read from
 * standard system properties. The constructor calls initialize, which creates every caption and
 * value label in getJContentPane. Only then does it call GetSystemInfo, which writes the property
 * values into the value labels. That order is required, because the value label fields are null
 * until the content pane has been built. The single OK button hides the dialog. No modality is
 * set, so showing it does not block the caller.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FormSystemInfo extends JDialog implements ActionListener {
  private JPanel jContentPane = null;
  
  /**
   * The only button; actionPerformed hides the dialog when it is pressed.
   */
  private JButton jButton = null;
  /**
   * jLabel through jLabel15, and jLabel3, hold the fixed captions in the left column.
   */
  private JLabel jLabel = null;
  private JLabel jLabel1 = null;
  private JLabel jLabel11 = null;
  private JLabel jLabel2 = null;
  private JLabel jLabel12 = null;
  private JLabel jLabel13 = null;
  private JLabel jLabel14 = null;
  private JLabel jLabel15 = null;
  /**
   * The jLabelXxx fields hold the values in the right column; they are created empty and filled by
   * GetSystemInfo.
   */
  private JLabel jLabelJavaVersion = null;
  private JLabel jLabelJavaVendor = null;
  private JLabel jLabelOS = null;
  private JLabel jLabelOSVersion = null;
  private JLabel jLabelUserName = null;
  private JLabel jLabelVMName = null;
  private JLabel jLabelVMVersion = null;
  private JLabel jLabelVMVendor = null;
  private JLabel jLabel3 = null;
  private JLabel jLabelOSArch = null;
  /**
   * This is the default constructor
   */
  public FormSystemInfo(Frame frame) {
    super(frame);
    initialize();
    // Must follow initialize, since it dereferences the value labels that initialize creates.
    GetSystemInfo();
  }
  
  /**
   * Reads each property once and copies it into its label; a property that is not set yields null,
   * and JLabel then displays nothing.
   */
  private void GetSystemInfo(){
  
    // Java Version:
    String info = System.getProperty("java.version");
    jLabelJavaVersion.setText(info);
    
    // Java Vendor:
    info = System.getProperty("java.vendor");
    jLabelJavaVendor.setText(info);

    // Operating System:
    info = System.getProperty("os.name");
    jLabelOS.setText(info);
    
    // Operating System Version:
    info = System.getProperty("os.version");
    jLabelOSVersion.setText(info);
 
    // Operating System Arch:
    info = System.getProperty("os.arch");
    jLabelOSArch.setText(info);
    
    // User Name:
    info = System.getProperty("user.name");
    jLabelUserName.setText(info);
    
    // Virtual Machine Name:
    info = System.getProperty("java.vm.name");
    jLabelVMName.setText(info);
    
    // Virtual Machine Version:
    info = System.getProperty("java.vm.specification.version");
    // Shows the VM specification version rather than the implementation version of the running VM.
    jLabelVMVersion.setText(info);
    
    // Virtual Machine Vendor:
    info = System.getProperty("java.vm.specification.vendor");
    // Likewise shows the specification vendor, which can differ from the java.vendor value shown
    // above.
    jLabelVMVendor.setText(info);
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    // The fixed size has to hold the absolute layout, whose lowest element is the OK button ending
    // at y 251.
    this.setSize(new Dimension(443, 293));
    this.setContentPane(getJContentPane());
    this.setTitle("System Information");
  }

  /**
   * Only the OK button registers this listener, so the source check matches that button alone.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == jButton) {
        setVisible(false);
     }
  }
  
  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // Builds every label in a single pass on first use. Captions sit near x 21 and values at x 214
    // or 215, with rows 22 pixels apart (17, 39, 61, 83, ... 193 for the value column).
    if (jContentPane == null) {
      // The architecture row at y 83 sits between the OS name at 61 and the OS version at 105.
      jLabelOSArch = new JLabel();
      jLabelOSArch.setBounds(new java.awt.Rectangle(215,83,209,16));
      // Left empty here; GetSystemInfo supplies the text after construction.
      jLabelOSArch.setText("");
      jLabel3 = new JLabel();
      jLabel3.setBounds(new java.awt.Rectangle(21,84,177,16));
      jLabel3.setText("Operation System Arch:");
      jLabelVMVendor = new JLabel();
      jLabelVMVendor.setBounds(new java.awt.Rectangle(214,193,209,16));
      jLabelVMVendor.setText("");
      jLabelVMVersion = new JLabel();
      jLabelVMVersion.setBounds(new java.awt.Rectangle(214,171,209,16));
      jLabelVMVersion.setText("");
      jLabelVMName = new JLabel();
      jLabelVMName.setBounds(new java.awt.Rectangle(214,149,209,16));
      jLabelVMName.setText("");
      jLabelUserName = new JLabel();
      jLabelUserName.setBounds(new java.awt.Rectangle(214,127,209,16));
      jLabelUserName.setText("");
      jLabelOSVersion = new JLabel();
      jLabelOSVersion.setBounds(new java.awt.Rectangle(215,105,209,16));
      jLabelOSVersion.setText("");
      jLabelOS = new JLabel();
      jLabelOS.setBounds(new java.awt.Rectangle(215,61,209,16));
      jLabelOS.setText("");
      jLabelJavaVendor = new JLabel();
      jLabelJavaVendor.setBounds(new java.awt.Rectangle(215,39,209,16));
      jLabelJavaVendor.setText("");
      jLabelJavaVersion = new JLabel();
      jLabelJavaVersion.setBounds(new java.awt.Rectangle(215,17,209,16));
      jLabelJavaVersion.setText("");
      jLabel15 = new JLabel();
      jLabel15.setBounds(new java.awt.Rectangle(21,194,177,16));
      // This caption comes from the resource bundle, while the other captions are literal English
      // text.
      jLabel15.setText(Resources.global.getString("VIRTUAL_MACHINE_VENDRO"));
      jLabel14 = new JLabel();
      jLabel14.setBounds(new java.awt.Rectangle(21,172,177,16));
      jLabel14.setText("Virtual Machine Version:");
      jLabel13 = new JLabel();
      jLabel13.setBounds(new java.awt.Rectangle(21,150,177,16));
      jLabel13.setText("Virtual Machine Name:");
      jLabel12 = new JLabel();
      jLabel12.setBounds(new java.awt.Rectangle(21,128,177,16));
      jLabel12.setText("User Name:");
      jLabel2 = new JLabel();
      jLabel2.setBounds(new java.awt.Rectangle(21,106,177,16));
      jLabel2.setText("Operation System Version:");
      jLabel11 = new JLabel();
      jLabel11.setBounds(new java.awt.Rectangle(22,62,177,16));
      jLabel11.setText("Operation System:");
      jLabel1 = new JLabel();
      jLabel1.setBounds(new java.awt.Rectangle(22,40,177,16));
      jLabel1.setText("Java Vendor:");
      jLabel = new JLabel();
      jLabel.setBounds(new java.awt.Rectangle(22,18,177,16));
      jLabel.setText("Java Version:");
      jContentPane = new JPanel();
      // With a null layout, the bounds set above are the only thing positioning each label.
      jContentPane.setLayout(null);
      jContentPane.setSize(new Dimension(424, 225));
      jContentPane.add(getJButton(), null);
      jContentPane.add(jLabel, null);
      jContentPane.add(jLabel1, null);
      jContentPane.add(jLabel11, null);
      jContentPane.add(jLabel2, null);
      jContentPane.add(jLabel12, null);
      jContentPane.add(jLabel13, null);
      jContentPane.add(jLabel14, null);
      jContentPane.add(jLabel15, null);
      jContentPane.add(jLabelJavaVersion, null);
      jContentPane.add(jLabelJavaVendor, null);
      jContentPane.add(jLabelOS, null);
      jContentPane.add(jLabelOSVersion, null);
      jContentPane.add(jLabelUserName, null);
      jContentPane.add(jLabelVMName, null);
      jContentPane.add(jLabelVMVersion, null);
      jContentPane.add(jLabelVMVendor, null);
      jContentPane.add(jLabel3, null);
      jContentPane.add(jLabelOSArch, null);
    }
    return jContentPane;
  }

  /**
   * This method initializes jButton
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButton() {
    if (jButton == null) {
      jButton = new JButton();
      // A 72-pixel-wide button at x 165, below the last row at y 193.
      jButton.setBounds(new java.awt.Rectangle(165,225,72,26));
      jButton.setText(Resources.global.getString("IDOK"));
      jButton.addActionListener(this);
    }
    return jButton;
  }

 
}  //  @jve:decl-index=0:visual-constraint="10,-186"
