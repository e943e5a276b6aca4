/*
 * Shows a modal dialog for viewing, editing, clearing and locking lookup fields. The constructor
 * builds the component tree through lazy getters. getLookUpFieldData then fills the combo box from
 * FieldsLookUpManager, drops names with the MLS prefix and sorts the rest. The item listener,
 * ribbon buttons, lock toggle and Close button all share the text pane and _lastSelected. When the
 * selection moves or Close is pressed, the pane's text is written back into the field that was
 * showing and saved. A field's lock state decides whether the pane is editable and which icon its
 * list entry and the toggle button show.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.FieldsLookUpManager;
import br.com.sylabex.components.i32.LookUpField;
import br.com.sylabex.ui.RibbonBar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class FormLookupFields extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;

    private static final String UNLOCK_IMAGE = "images/unlock16.png";
    private static final String LOCK_IMAGE = "images/lock16.png";

    /**
     * Kept so the clear-contents confirmation is parented to the owner frame rather than to this
     * dialog.
     */
    private Frame _FrameOwner = null;
	/**
	 * Holds every non-MLS field in sorted order; these are the same objects placed in the combo
	 * model, so the lock-all and unlock-all loops change the entries the list displays.
	 */
	private ArrayList<LookUpField> _fieldManager = null;

    /**
     * The field whose text is currently in the text pane; the item listener saves the pane into it
     * before loading another field. Stays null when no fields were loaded.
     */
    private LookUpField _lastSelected = null;
    /**
     * Cleared while the item listener is working, so item events raised by its own updates are
     * ignored instead of re-entering the save-and-load sequence.
     */
    private boolean fireEvents = true;

	private JPanel jContentPane = null;

    private JComboBox jListFiles = null;

    private JPanel jPanelRight = null;

    private JScrollPane jScrollPane = null;

    private JPanel jPanelControls = null;

    private JButton jButtonClose = null;
    private RibbonBar jRibbonBar = null;
    private JTextPane jTextPane = null;
    private JPanel jPanelLeft = null;

    private JButton jToggleLockButton;

    public FormLookupFields(Frame owner)
    {
        super(owner);

        this._FrameOwner = owner;

        // Must run after initialize, because getLookUpFieldData writes into jListFiles, jTextPane
        // and jToggleLockButton, which exist only once the component tree is built.
        initialize();
        getLookUpFieldData();
    }

    /**
     * Get the lookup field data and fill the screen components with that data.
     */
    private void getLookUpFieldData()
    {
    	// Created on first use; a later call would add to the existing list rather than replace
    	// it.
    	if (_fieldManager == null)
    	{
			_fieldManager = new ArrayList<LookUpField>();
		}
		
        LinkedHashMap<String, LookUpField> fields = FieldsLookUpManager.getInstance().connectToAll();

		// Filter the lookup fields to only include the fields that are not
		// MLS fields.
		for (LookUpField field : fields.values())
		{
			// For example, "MLS_Lookup_City" is skipped and "City" is kept; a null name is kept.
			if (!isMlsLookup(field.getFieldName()))
			{
				_fieldManager.add(field);
			}
		}
		
		// A null comparator means natural ordering, so LookUpField must be Comparable or the sort
		// throws ClassCastException.
		Collections.sort(_fieldManager, null);
		
        // We need at least one field to display in list.
    	if (_fieldManager.size() > 0)
    	{
	    	// A fresh DefaultComboBoxModel selects the first element added, so the list starts on
	    	// index 0, matching the field loaded into the text pane below.
	    	DefaultComboBoxModel model = new DefaultComboBoxModel();
	    	for (LookUpField field : _fieldManager)
	    	{
	    		model.addElement(field);
	    	}
	    	
	    	jListFiles.setModel(model);
	    	jListFiles.repaint();
	        
	        LookUpField field = _fieldManager.get(0);
	        jTextPane.setText(field.getEditText());
	        jTextPane.setEditable(!field.isLocked());
	        changeJToggleLockButton(field.isLocked());
	
	        // Recorded so that the first change of selection saves any edits made to this field.
	        _lastSelected = field;    	
    	}
    	else
    	{
    		// With no fields the lock toggle is hidden; the text pane stays empty and
    		// _lastSelected stays null.
    		getJToggleLockButton().setVisible(false);
    	}
    }
    
    /**
     * Returns true if lookup field name is a MLS file.
     * 
     * @return true if lookup field name is a MLS file.
     */
    private boolean isMlsLookup(String fieldName)
    {
    	if ((fieldName != null) && (fieldName.startsWith("MLS_Lookup_")))
    		return true;
    	
    	return false;
    }
    
    /**
     * Respond to actions initiated by user.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Each command string compared here is the second argument passed to addButton in
        // getJRibbonBar; "close32" belongs to the Clear Field button. Matching ignores case.
        if (e.getActionCommand().equalsIgnoreCase("close32"))
        {
        	LookUpField field = (LookUpField)jListFiles.getSelectedItem();
        	
        	if (field != null)
        	{
	        	// A locked field cannot be cleared; the user only gets a message and nothing
	        	// changes.
	        	if (field.isLocked())
	        	{
	        		JOptionPane.showMessageDialog(
	        			this,
	        			Resources.global.getString("CANNOT_CLEAR_LOCKED_FIELD"));
	        	}
	        	else
	        	{
					String want     = Resources.global.getString("WANT_CLEAR_CONTENTS_LOOKUPFIELD");
					String question = Resources.global.getString("QUESTION_ENDS_WITH_FILE");
	        		
	        		// Builds "<want> [<field name>] <question>" from the two resource strings
	        		// around the field name.
	        		String message = String.format("%s [%s] %s",
	        			want, field.getFieldName(), question);

	        		String title = Resources.global.getString("CLEAR_CONTENTS_LOOKUPFIELD");
		        	
		        	int resp = JOptionPane.showConfirmDialog(_FrameOwner, message, title, JOptionPane.YES_NO_OPTION);
		        	
		        	if (resp == JOptionPane.YES_OPTION)
		        	{
	                    // Both the field and the pane are emptied; if only the field were cleared,
	                    // the item listener would later save the old pane text back into
	                    // _lastSelected.
	                    field.setEditText("");
	                    jTextPane.setText("");
	                    field.saveData();
		        	}
	        	}
        	}
        }
        else if (e.getActionCommand().equalsIgnoreCase("save32"))
        {
        	LookUpField field = (LookUpField)jListFiles.getSelectedItem();
        	
        	if (field != null)
        	{
                // Save takes whatever is in the pane as the selected field's new text before
                // persisting it.
                field.setEditText(jTextPane.getText());
                field.saveData();
        	}

			JOptionPane.showMessageDialog(
				this,
				Resources.global.getString("FIELD_CONTENT_SAVED"));
        }
        else if (e.getActionCommand().equalsIgnoreCase("lock32c"))
        {
			int resp = JOptionPane.showConfirmDialog(this,
				Resources.global.getString("WANT_LOCK_ALL_LOOKUPFIELD"),
				Resources.global.getString("LOCK_ALL_LOOKUPFIELD"),
				JOptionPane.YES_NO_OPTION);
        	
        	if (resp == JOptionPane.YES_OPTION)
        	{
        		for (LookUpField field : _fieldManager)
        		{
        			field.setLockStatus(true);
        		}
        		
        		// Repainting makes the renderer redraw every entry with its new lock icon.
        		jListFiles.repaint();

        		// The selected field is now locked like all the others, so the pane becomes
        		// read-only.
        		jTextPane.setEditable(false);
                LookUpField field = (LookUpField)jListFiles.getSelectedItem();
                if (field != null)
                {
        			changeJToggleLockButton(field.isLocked());
                }
        	}
        }
        else if (e.getActionCommand().equalsIgnoreCase("unlock32"))
        {
        	int resp = JOptionPane.showConfirmDialog(this,
				Resources.global.getString("WANT_UNLOCK_ALL_LOOKUPFIELD"),
				Resources.global.getString("UNLOCK_ALL_LOOKUPFIELD"),
				JOptionPane.YES_NO_OPTION);
        	
        	if (resp == JOptionPane.YES_OPTION)
        	{
        		for (LookUpField field : _fieldManager)
        		{
        			field.setLockStatus(false);
        		}
        		
        		jListFiles.repaint();

        		// Every field is unlocked, so the selected one can be edited again.
        		jTextPane.setEditable(true);
                LookUpField field = (LookUpField)jListFiles.getSelectedItem();
                if (field != null)
                {
        			changeJToggleLockButton(field.isLocked());
                }
        	}        	
        }
        else if (e.getSource() == jButtonClose)
        {
            // Close persists any pending edits to the selected field before hiding; hiding a modal
            // dialog returns control to whoever showed it.
            LookUpField field = (LookUpField)jListFiles.getSelectedItem();
            
            if (field != null)
            {
				field.setEditText(jTextPane.getText());
				field.saveData();
            }

			setVisible(false);
        }
        else if (e.getSource() == jToggleLockButton)
        {
        	LookUpField field = (LookUpField)jListFiles.getSelectedItem();
        	
        	if (field != null)
        	{
	        	// Only the selected field flips; its icon, the toggle button's face and the pane's
	        	// editability are then brought in line with the new state.
	        	field.setLockStatus(!field.isLocked());
	        	jListFiles.repaint();	
	        	changeJToggleLockButton(field.isLocked());
	        	jTextPane.setEditable(!field.isLocked());
        	}        	
        }
    }

    /**
     * Creates a custom rendered for JComboBox. If the field is locked, then we
     * need to add a locked image to the item. If the field is unlocked, then we
     * need to add an unlocked image to the items. This is done to make the user
     * aware, visually, of the locked status of each field.
     * 
     */
    private class IconFieldListRenderer extends DefaultListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // The default renderer supplies the label and its text, which DefaultListCellRenderer
            // takes from the value's toString; only the icon is added here.
            JLabel label = (JLabel)super.getListCellRendererComponent(list,
                value, index, isSelected, cellHasFocus);
      
            LookUpField field = (LookUpField)value;
            
            // The value can be null, for example when the combo has no selection, and the label is
            // then returned without an icon.
            if (field != null)
            {
            	boolean isFieldLocked = field.isLocked();
            	
            	ImageIcon icon = (isFieldLocked) ?
            		Resources.getImageResource(this, LOCK_IMAGE) :
            		Resources.getImageResource(this, UNLOCK_IMAGE);

            	label.setIcon(icon);
            }
            
            return label;
        }
    }
    
    /**
     * The button shows the action it will perform, the opposite of the current state: a locked
     * field gives the unlock icon and the "UNLOCK" text.
     */
    private void changeJToggleLockButton(boolean isLocked)
    {
        ImageIcon icon = (isLocked) ? 
    		Resources.getImageResource(this, UNLOCK_IMAGE) :
    		Resources.getImageResource(this, LOCK_IMAGE);

        String text = (isLocked) ?
        	Resources.global.getString("UNLOCK") :
        	Resources.global.getString("LOCK");
        
        jToggleLockButton.setText(text);
		jToggleLockButton.setIcon(icon);
    }
    
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden; pack runs after
		// the content pane is set so the size follows the components, no smaller than 350x420.
		setMinimumSize(new Dimension(350, 420));
		setModal(true);
		setResizable(false);
		setTitle(Resources.global.getString("FORM_LOOKUP_FIELD_TITLE"));
		setContentPane(getJContentPane());
        pack();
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
			jContentPane = new JPanel();
			// Stacks the ribbon, the field chooser and the text area from top to bottom.
			jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
            jContentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            jContentPane.add(getJRibbonBar(), null);
            jContentPane.add(getJPanelLeft(), null);
            jContentPane.add(getJPanelRight(), null);
            
		}
		return jContentPane;
	}
    /**
     * This method initializes jRibbonBar	
     *  
     * @return br.com.sylabex.ui.RibbonBar   
     */    
    private RibbonBar getJRibbonBar() {
        if (jRibbonBar == null) {
            // The dialog is passed to the ribbon, and each button's second argument is the string
            // actionPerformed later checks as the action command.
            jRibbonBar = new RibbonBar(this);
            jRibbonBar.addButton(Resources.global.getString("LOCK_ALL"), "lock32c", "lock32over", Resources.global
                .getString("PREVENTS_APP_COLLECT_DATA"));
            jRibbonBar.addButton(Resources.global.getString("UNLOCK_ALL"), "unlock32", "unlock32over", Resources.global
                .getString("ALLOW_APP_COLLECT_DATA"));
            jRibbonBar.addButton(Resources.global.getString("CLEAR_FIELD"), "close32", "close32over", Resources.global
                .getString("CLEARS_CONTENTS_SELECTED_FIELD"));
            jRibbonBar.addButton(Resources.global.getString("SAVE_LOCK"), "save32", "save32over", Resources.global
                .getString("SAVES_SELECTED_FIELD_DATA"));
        }
        return jRibbonBar;
    }

    /**
     * This method initializes jPanelLeft	
     *  
     * @return javax.swing.JPanel   
     */
    private JPanel getJPanelLeft()
    {
        if (jPanelLeft == null)
        {
            JLabel jLabel2 = new JLabel();
            jLabel2.setText(Resources.global.getString("FIELDS"));
            
            JPanel panelLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panelLabel.add(jLabel2, null);
            
            JPanel panelCombo = new JPanel();
            panelCombo.setLayout(new BorderLayout(10, 0));
            // The combo takes the free width, and the toggle button sits to its right with a
            // 10-pixel gap.
            panelCombo.add(getJListFiles(), BorderLayout.CENTER);
            panelCombo.add(getJToggleLockButton(), BorderLayout.EAST);
            
            jPanelLeft = new JPanel();
            jPanelLeft.setLayout(new BorderLayout());
            jPanelLeft.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            jPanelLeft.add(panelLabel, BorderLayout.NORTH);            
            jPanelLeft.add(panelCombo, BorderLayout.CENTER);
        }
        
        return jPanelLeft;
    }
    /**
     * This method initializes jListFiles	
     *  
     * @return javax.swing.JComboBox   
     */
    private JComboBox getJListFiles() {
		if (jListFiles == null)
		{
			jListFiles = new JComboBox();
			jListFiles.setRenderer(new IconFieldListRenderer());
			jListFiles.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					// Only DESELECTED is handled, giving one pass per change of selection. By the
					// time JComboBox fires it for the old item, getSelectedItem already returns
					// the new one.
					if ((fireEvents) && (e.getStateChange() == ItemEvent.DESELECTED))
					{
						fireEvents = false;
						LookUpField field = (LookUpField)jListFiles.getSelectedItem();
						
						// Saves the pane's text into the field that was showing before the new
						// field's text replaces it.
						if (_lastSelected != null)
						{
							_lastSelected.setEditText(jTextPane.getText());
							_lastSelected.saveData();
						}
						
						if (field != null)
						{
							jTextPane.setEditable(!field.isLocked());
							jTextPane.setText(field.getEditText());	
							changeJToggleLockButton(field.isLocked());
							_lastSelected = field;
						}
						// Re-enabled only after both the save and the load have finished.
						fireEvents = true;
					}
				}
			});
		}
		return jListFiles;
	}
	
	/**
     * This method initializes jToggleLockButton 
	 *   
	 * @return javax.swing.JButton 
	 */
	private JButton getJToggleLockButton()
	{
		if (jToggleLockButton == null)
		{
			jToggleLockButton = new JButton();
			
			String unlock = Resources.global.getString("UNLOCK");
            String lock = Resources.global.getString("LOCK");
        
			// Sized for the longer of the two captions: with "Lock" (4 chars) and "Unlock" (6),
			// the button is laid out for "Unlock"; on a tie "UNLOCK" wins.
			String text = (lock.length() > unlock.length()) ? lock : unlock;			
			
			jToggleLockButton.setText(text);

			jToggleLockButton.setIcon(Resources.getImageResource(this, LOCK_IMAGE));
			
			// Minimum, maximum and preferred are all set to the measured size, so swapping the
			// caption in changeJToggleLockButton does not resize the button or shift the combo.
			Dimension dim = jToggleLockButton.getPreferredSize();
			jToggleLockButton.setMinimumSize(dim);
			jToggleLockButton.setMaximumSize(dim);
			jToggleLockButton.setPreferredSize(dim);
			jToggleLockButton.addActionListener(this);	
		}
		
		return jToggleLockButton;
	}

    /**
     * This method initializes jPanelRight	
     *  
     *  @return javax.swing.JPanel   
     */
    private JPanel getJPanelRight()
    {
        if (jPanelRight == null)
        {
            JLabel jLabel = new JLabel();
            jLabel.setText(Resources.global.getString("DATA_ENTRIES"));
            
            JPanel panelLabel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panelLabel.add(jLabel, null);
            
            JPanel panelText = new JPanel();
            panelText.setLayout(new BorderLayout(0, 0));
            panelText.add(getJScrollPane(), null);
            
            jPanelRight = new JPanel();
            jPanelRight.setLayout(new BorderLayout());
            jPanelRight.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            
            // The Close button goes at the bottom, the label at the top, and the text area takes
            // the centre.
            jPanelRight.add(getJPanelControls(), BorderLayout.SOUTH);
            jPanelRight.add(panelLabel, BorderLayout.NORTH);            
            jPanelRight.add(panelText, BorderLayout.CENTER);
        }
        
        return jPanelRight;
    }

    /**
     * This method initializes jScrollPane	
     *  
     * @return javax.swing.JScrollPane   
     */    
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getJTextPane());
            // Minimum, preferred and maximum are all 320x160, so the text area keeps one size and
            // scrolls instead of growing.
            jScrollPane.setPreferredSize(new Dimension(320, 160));
            jScrollPane.setMinimumSize(new Dimension(320, 160));
            jScrollPane.setMaximumSize(new Dimension(320, 160));
        }
        return jScrollPane;
    }

    /**
     * This method initializes jPanelControls	
     *  
     * @return javax.swing.JPanel   
     */
    private JPanel getJPanelControls()
    {
        if (jPanelControls == null)
        {
            jPanelControls = new JPanel();
            jPanelControls.setLayout(new FlowLayout(FlowLayout.TRAILING));
            jPanelControls.add(getJButtonClose(), null);
        }
        
        return jPanelControls;
    }

    /**
     * This method initializes jButtonClose	
     *  
     *  @return javax.swing.JButton   
     */    
    private JButton getJButtonClose() {
        if (jButtonClose == null) {
            jButtonClose = new JButton();
            jButtonClose.setText(Resources.global.getString("IDCLOSE"));
            // Routed by event source rather than action command in actionPerformed.
            jButtonClose.addActionListener(this);
        }
        return jButtonClose;
    }

    /**
     * This method initializes jTextPane	
     *  
     * @return javax.swing.JTextPane   
     */    
    private JTextPane getJTextPane() {
        if (jTextPane == null) {
            jTextPane = new JTextPane();
        }
        return jTextPane;
    }

}
