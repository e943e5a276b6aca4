/*
 * Modal password dialog with two modes chosen by the locked flag. Unlocked, it asks for a password
 * twice and, if both entries are non-empty and equal, stores it in TransactionPassword. Locked, it
 * shows a single field and checks the entry against TransactionPassword. That field must already
 * hold the expected value, since the constructor leaves it empty. On success _isOk is set and the
 * dialog hides, and the caller reads the public fields after the blocking setVisible(true)
 * returns.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class FormPassword extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
	
    private JPanel jContentPane = null;

    private JPasswordField jPassword = null;

    private JPasswordField jConfirmPassword = null;

    private JLabel jLabel = null;

    private JLabel jLabel1 = null;

    private JButton jButtonOK = null;

    private JButton jButtonCancel = null;
    
    private Frame _FrameOwner;
    /**
     * False unless OK passes validation; Cancel or closing the window leaves it false.
     */
    public boolean _isOk = false;
    public boolean _isLocked = false;
    /**
     * Output in unlocked mode, expected value in locked mode. If it is still empty in locked mode
     * no entry can match, because an empty entry is rejected before the comparison.
     */
    public String TransactionPassword = "";
    
    public FormPassword(Frame owner, boolean locked)
    {
        super(owner);      
        _FrameOwner = owner;
        // Set before initialize, because getJContentPane reads it to decide whether the
        // confirmation row is added.
        _isLocked = locked;
        
        initialize();
    }
    
    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize()
    {
        this.setSize(365, 149);
        this.setModal(true);
        this.setResizable(false);
        this.setTitle(Resources.global.getString("ENTER_PASSWORD"));
        this.setContentPane(getJContentPane());
    }
    
    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane()
    {
        if (jContentPane == null)
        {
            jLabel1 = new JLabel();
            jLabel1.setBounds(new Rectangle(14, 45, 139, 16));
            jLabel1.setText(Resources.global.getString("CONFIRM_PASSWORD"));
            jLabel = new JLabel();
            jLabel.setBounds(new Rectangle(14, 15, 139, 16));
            jLabel.setText(Resources.global.getString("PASSWORD"));
            jContentPane = new JPanel();
            jContentPane.setLayout(null);
            jContentPane.add(getJPasswordField(), null);
            jContentPane.add(jLabel, null);
            // The confirmation row exists only in unlocked mode; jConfirmPassword stays null in
            // locked mode, and actionPerformed reads it only when not locked.
            if (!_isLocked)
            {
                jContentPane.add(jLabel1, null);
                jContentPane.add(getJPasswordField1(), null);
            }
            jContentPane.add(getJButton(), null);
            jContentPane.add(getJButton1(), null);
        }
        return jContentPane;
    }
    
    /**
     * This method initializes jPasswordField
     * 
     * @return javax.swing.JPasswordField
     */
    private JPasswordField getJPasswordField()
    {
        if (jPassword == null)
        {
            jPassword = new JPasswordField();
            jPassword.setBounds(new Rectangle(161, 14, 183, 20));
        }
        
        return jPassword;
    }
    
    /**
     * This method initializes jPasswordField1
     * 
     * @return javax.swing.JPasswordField
     */
    private JPasswordField getJPasswordField1()
    {
        if (jConfirmPassword == null)
        {
            jConfirmPassword = new JPasswordField();
            jConfirmPassword.setBounds(new Rectangle(161, 45, 183, 20));
        }
        
        return jConfirmPassword;
    }
    
    /**
     * This method initializes jButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton()
    {
        if (jButtonOK == null)
        {
            jButtonOK = new JButton();
            jButtonOK.setPreferredSize(new Dimension(78, 24));
            // On the null layout, size and location decide placement; the preferred size has no
            // effect on where the button is drawn.
            jButtonOK.setSize(new Dimension(84, 26));
            jButtonOK.setText(Resources.global.getString("IDOK"));
            jButtonOK.setLocation(new Point(97, 75));
            jButtonOK.addActionListener(this);
        }
        
        return jButtonOK;
    }
    
    /**
     * This method initializes jButton1
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButton1()
    {
        if (jButtonCancel == null)
        {
            jButtonCancel = new JButton();
            jButtonCancel.setPreferredSize(new Dimension(78, 24));
            jButtonCancel.setSize(new Dimension(84, 26));
            jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
            jButtonCancel.setLocation(new Point(185, 75));
            jButtonCancel.addActionListener(this);
        }
        
        return jButtonCancel;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == jButtonCancel)
        {
            this.setVisible(false);
        }
        else if (e.getSource() == jButtonOK)
        {
            // getPassword returns a char array, turned into a String here so it can be compared
            // with equals.
            String password = new String(jPassword.getPassword());
            
            if (!_isLocked)
            {
                String confirmpassword = new String(jConfirmPassword.getPassword());
                
                // The empty check comes first, because two empty entries would otherwise pass the
                // match test.
                if (password.length() == 0 || confirmpassword.length() == 0)
                {
                    JOptionPane.showMessageDialog(this, Resources.global.getString("PASSWORD_NOT_NULL"));
                    return;
                }
                
                // For example "abc" and "abd" are rejected, and the dialog stays open for another
                // try.
                if (!password.equals(confirmpassword))
                {
                    JOptionPane.showMessageDialog(this, Resources.global.getString("PASSWORD_DOES_NOT_MATCH"));
                    return;
                }
                
                TransactionPassword = password;
            }
            else
            {
                if (password.length() == 0)
                {
                    JOptionPane.showMessageDialog(this, Resources.global.getString("PASSWORD_NOT_NULL"));
                    return;
                }
                
                // A mismatch is reported with an error icon, parented to the owner frame, and the
                // dialog stays open so the user can retry.
                if (!password.equals(TransactionPassword))
                {
                    JOptionPane.showMessageDialog(_FrameOwner, Resources.global.getString("WRONG_INFORMATION_PASSWORD"),
                        Resources.global.getString("UNABLE_TO_UNLOCK_TRANSACTION"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            
            _isOk = true;
            this.setVisible(false);
        }
    }
    
}
