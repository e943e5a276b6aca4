/*
 * Shows a small dialog where the user chooses whether to save form data to the computer or to a
 * server, and records the result in two public fields. OK stores "savelocal" or "saveserver" in
 * saveType from the selected radio button and sets isOK true; Cancel sets isOK false; both only
 * hide the dialog. isOK is static, so one value is shared by all instances and each constructor
 * resets it, while saveType belongs to each dialog.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Is responsible for displaying the Save As dialog box and Selecting options for Saving form data.
 */

public class FormSaveManager extends JDialog implements ActionListener {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private JPanel jContentPane = null;

    /**
     * Static: a newly constructed dialog clears any result left by an earlier one.
     */
    public static boolean isOK;

    private JRadioButton jRadioButtonLocallly = null;

    private JRadioButton jRadioButtonOnLine = null;

    private JButton jButtonOk = null;

    private JButton jButtonCancel = null;

    /**
     * Changed only by OK; Cancel leaves the previous value in place.
     */
    public String saveType = "savelocal";

    /**
     * saveType has just been initialised to "savelocal", so at construction the first branch runs
     * and the local button is selected.
     */
    public FormSaveManager(Frame owner) {
        super(owner);
        initialize();
        isOK = false;
        if (saveType.equalsIgnoreCase("savelocal")) {
            jRadioButtonLocallly.setSelected(true);
        } else if (saveType.equalsIgnoreCase("saveserver")) {
            jRadioButtonOnLine.setSelected(true);
        }
    }

    /**
     * This method initializes this
     * 
     */
    private void initialize() {
        this.setSize(225, 152);
        this.setTitle(Resources.global.getString("SAVE_TRANSACTION_AS"));
        this.setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jContentPane = new JPanel();
            // Null layout: each child is placed by its own setBounds rectangle inside the 225 x
            // 152 dialog.
            jContentPane.setLayout(null);
            jContentPane.add(getJRadioButtonLocallly(), null);
            jContentPane.add(getJRadioButtonOnLine(), null);
            jContentPane.add(getJButtonOk(), null);
            jContentPane.add(getJButtonCancel(), null);

            // Grouping makes the two radio buttons mutually exclusive, with the local one selected
            // at start.
            ButtonGroup group = new ButtonGroup();
            group.add(getJRadioButtonLocallly());
            group.add(getJRadioButtonOnLine());
            group.setSelected(getJRadioButtonLocallly().getModel(), true);
        }
        return jContentPane;
    }

    /**
     * This method initializes jRadioButtonLocallly
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButtonLocallly() {
        if (jRadioButtonLocallly == null) {
            jRadioButtonLocallly = new JRadioButton();
            jRadioButtonLocallly.setBounds(new Rectangle(12, 11, 111, 21));
            jRadioButtonLocallly.setText(Resources.global.getString("TO_COMPUTER"));
        }
        return jRadioButtonLocallly;
    }

    /**
     * This method initializes jRadioButtonOnLine
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButtonOnLine() {
        if (jRadioButtonOnLine == null) {
            jRadioButtonOnLine = new JRadioButton();
            jRadioButtonOnLine.setBounds(new Rectangle(12, 38, 111, 21));
            jRadioButtonOnLine.setText(Resources.global.getString("TO_SERVER"));
        }
        return jRadioButtonOnLine;
    }

    /**
     * This method initializes jButtonOk
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonOk() {
        if (jButtonOk == null) {
            jButtonOk = new JButton();
            jButtonOk.setBounds(new Rectangle(16, 74, 75, 27));
            jButtonOk.setText(Resources.global.getString("IDOK"));
            jButtonOk.addActionListener(this);
        }
        return jButtonOk;
    }

    /**
     * This method initializes jButtonCancel
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setBounds(new Rectangle(110, 75, 75, 26));
            jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
            jButtonCancel.addActionListener(this);
        }
        return jButtonCancel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jButtonOk) {
            if (jRadioButtonLocallly.isSelected()) {
                saveType = "savelocal";
            } else {
                saveType = "saveserver";
            }
            isOK = true;
            // The dialog is hidden, not disposed, so the caller can still read saveType and isOK.
            this.setVisible(false);
        } else if (e.getSource() == jButtonCancel) {
            isOK = false;
            this.setVisible(false);
        }

    }

}
