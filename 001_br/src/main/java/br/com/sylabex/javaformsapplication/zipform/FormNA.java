/*
 * Modal dialog that shows an editable string with Apply, Remove and Cancel buttons. The caller
 * passes the starting text, shows the dialog and, once the blocking setVisible(true) returns,
 * reads the chosen action from _action and the edited text from _text. All components sit at
 * absolute positions on a null layout.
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
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FormNA extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
	
    private JPanel jContentPane = null;

    private JLabel jLabel = null;

    private JTextField jTextField = null;

    private JLabel jLabel1 = null;

    private JButton jButtonApply = null;

    private JButton jButtonRemove = null;

    private JButton jButtonCancel = null;
    
    /**
     * Stays "cancel" unless Apply or Remove is pressed, so closing the window also reads as
     * cancel; _text keeps the constructor's value in that case.
     */
    public String           _action       = "cancel";
    public String           _text         = "";
    
    public FormNA(Frame owner, String text)
    {
        super(owner);      
        // Assigned before initialize, because getJTextField copies _text into the field when it is
        // created.
        _text = text;
        initialize();
    }
    
    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize()
    {
        // With a null layout nothing computes a preferred size, so the dialog's size, minimum and
        // preferred are all given as 506x176.
        this.setSize(506, 176);
        this.setResizable(false);
        this.setModal(true);
        this.setMinimumSize(new Dimension(506, 176));
        this.setPreferredSize(new Dimension(506, 176));
        this.setTitle(Resources.global.getString("FILL_EMPTY_FIELDS"));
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
            jLabel1.setBounds(new Rectangle(9, 73, 464, 16));
            jLabel1.setText(Resources.global.getString("REMOVE_ABOVE_STRING"));
            jLabel = new JLabel();
            jLabel.setBounds(new Rectangle(9, 14, 464, 16));
            jLabel.setText(Resources.global.getString("APPLY_EMPTY_FIELDS_CURRENT"));
            jContentPane = new JPanel();
            // Null layout: each child appears where its own bounds place it, so every component
            // must have its size and location set.
            jContentPane.setLayout(null);
            jContentPane.add(jLabel, null);
            jContentPane.add(getJTextField(), null);
            jContentPane.add(jLabel1, null);
            jContentPane.add(getJButtonApply(), null);
            jContentPane.add(getJButtonRemove(), null);
            jContentPane.add(getJButtonCancel(), null);
        }
        return jContentPane;
    }
    
    /**
     * This method initializes jTextField
     * 
     * @return javax.swing.JTextField
     */
    private JTextField getJTextField()
    {
        if (jTextField == null)
        {
            jTextField = new JTextField();
            jTextField.setText(_text);
            jTextField.setBounds(new Rectangle(9, 40, 464, 20));
        }
        
        return jTextField;
    }
    
    /**
     * This method initializes jButtonApply
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonApply()
    {
        if (jButtonApply == null)
        {
            jButtonApply = new JButton();
            jButtonApply.setText(Resources.global.getString("IDAPPLY"));
            jButtonApply.setSize(new Dimension(91, 23));
            jButtonApply.setLocation(new Point(87, 106));
            jButtonApply.addActionListener(this);
        }
        
        return jButtonApply;
    }
    
    /**
     * This method initializes jButtonRemove
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonRemove()
    {
        if (jButtonRemove == null)
        {
            jButtonRemove = new JButton();
            jButtonRemove.setBounds(new Rectangle(194, 106, 91, 23));
            jButtonRemove.setText(Resources.global.getString("IDREMOVE"));
            jButtonRemove.addActionListener(this);
        }
        
        return jButtonRemove;
    }
    
    /**
     * This method initializes jButtonCancel
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel()
    {
        if (jButtonCancel == null)
        {
            jButtonCancel = new JButton();
            jButtonCancel.setBounds(new Rectangle(300, 106, 91, 23));
            jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
            jButtonCancel.addActionListener(this);
        }
        
        return jButtonCancel;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == jButtonApply)
        {
            // Apply and Remove both store the trimmed text, for example " abc " becomes "abc", and
            // differ only in the action string.
            _text = jTextField.getText().trim();
            _action = "apply";
            this.setVisible(false);
        }
        else if (e.getSource() == jButtonRemove)
        {
            _text = jTextField.getText().trim();
            _action = "remove";
            this.setVisible(false);
        }
        else if (e.getSource() == jButtonCancel)
        {
            // Cancel only hides the dialog, leaving _action as "cancel" and _text as the
            // constructor set it.
            this.setVisible(false);
        }
    }
    
}
