/*
 * Creates the plain-text editor for a form field on demand. The editor is a masked text field when
 * the datum has a text mask, otherwise a multi-line text area or a single-line text field. The
 * editor is wrapped in an editable combo box for list edit modes, a list tag or an IntelliFill
 * code, and for any field in a subform. The component also acts as the combo's ComboBoxEditor,
 * moving items to and from the editor text. While a mask exists and override is off, the
 * displayed, edited and stored strings all pass through the mask. A stored value that fails the
 * mask switches the datum to free-text mode.
 */
package br.com.sylabex.components.fields;

import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.Spyglass;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

public class JPlainTextField extends JBaseField implements ComboBoxEditor {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Set only while a combo-wrapped editor exists; removeEditor, keyTyped, setFont and
	 * setBackground branch on it.
	 */
	JComboBox combo;
    /**
     * The last non-null item given to setItem; getItem uses it to hand values back in their
     * original type.
     */
    private Object oldValue;
    public JPopupMenu clipboardMenu = null;
    
    public JPlainTextField(FieldObject data) {
    	super(data);
    	
    	// Runs before any editor exists, so a stored value that breaks the mask puts the datum in
    	// free-text mode from the start.
    	if (dataField.getDatum().hasTextMask()) {
    		detectMaskOverrideOnInit();
    	}
    }
    
    public boolean createFieldEditor() {
        // Returns true only when a new editor was built; if one already exists, nothing changes
        // and it returns false.
        if (_editor == null) {
          CffDataProperties datum = dataField.getDatum();
		  
		  TextMask mask = datum.getTextMask();
		  if (mask != null) {
			  _editor = new JMaskedTextField(mask);
			  ((JMaskedTextField)_editor).setMaxLength(datum.m_sDataLength);
			  ((JMaskedTextField)_editor).setHorizontalAlignment(getFieldHorizontalAlignment());
		  }
        
          // The edit mode comes from the field properties, or 0 when there are none. A non-empty
          // list tag or IntelliFill code forces mode 1, the combo path.
          short emode = dataField.getProperties() != null ? 
                dataField.getProperties().m_sEditModeAndOptions.mode()
                                                : (short) 0; 
          if (datum.m_ListTag.length() > 0 || datum.m_IntelliFill.getCode().length()>0 ) {
                emode = 1;
          }
         switch (emode) {
          case 1:
          case 5:
                // A masked editor built above is kept as is. Otherwise the editor is a text area
                // when more than one line is allowed, and the data length is set as the max length
                // only if the document class is exactly FieldStyledDocument.
                if (_editor == null ){
                        if (dataField.getLinesMax() > 1) {
                                _editor = new JFieldTextArea(dataField);
                                Document doc = _editor.getDocument();
                                if (doc != null && doc.getClass() == FieldStyledDocument.class) {
                                        ((FieldStyledDocument)doc).setMaxLength(datum.m_sDataLength);

                                }
                        }
                        else {
							 _editor = new JTextField();
							((JTextField)_editor).setHorizontalAlignment(getFieldHorizontalAlignment());
						}
                }
                combo = new JComboBoxField(datum.getDataModel(), _editor);
                combo.setUI(FieldComboBoxUI.createUI(this));
                addComboField(_editor, combo);
                break;
				
          default: {
                short type = datum.m_sDataType;
                // A spelled-out number is edited as plain text (type 0), and its text area gets no
                // max-length limit.
                boolean isSpellOut = (dataField.getProperties().m_sFormatOpt.number_spelledOut() == 1);
                if (isSpellOut) {
                	type = 0;
                }
				
                switch (type) {
                  case 0:
                    // When a masked editor already exists, the else branch finds _editor non-null
                    // and leaves it in place.
                    if (_editor == null && dataField.getLinesMax() > 1) {
                      _editor = new JFieldTextArea(dataField);
                          Document doc = _editor.getDocument();
                          if (doc != null && doc.getClass() == FieldStyledDocument.class && !isSpellOut) {
                            ((FieldStyledDocument)doc).setMaxLength(datum.m_sDataLength);
                          }
                    }
                    else {
                      if (_editor == null){
                       _editor = new JTextField();
						((JTextField)_editor).setHorizontalAlignment(getFieldHorizontalAlignment());
					  }
                    }
                    break;
					
                  // Numeric, currency and percent types do not belong to this class; here they
                  // only print a message and hit an assertion.
                  default:
                    System.out.println("Error: the numeric/currency/percent field should be created from appropriate class");
                    assert(false);
                }

                Spyglass sg = (Spyglass)getParent();
                // In a subform even a plain field sits in a combo, but its button is marked
                // disabled.
                if (sg.isSubForm()) {
                    combo  = new JComboBoxField(datum.getDataModel(),
                                                _editor);
                    FieldComboBoxUI fcbbui = (FieldComboBoxUI)
                        FieldComboBoxUI.createUI(this);
                    fcbbui.isButtonDisabled = true;
                    combo.setUI(fcbbui);
                    addComboField(_editor, combo);
                }
                else {
                	addFieldEditor(_editor);
                }
                break;
              }
          }
  
         // Paragraph layout is adjusted only for FieldStyledDocument. Any exception is printed,
         // and the method still returns true.
         try {
             Document doc = _editor.getDocument();
             if (doc.getClass()
                   .isAssignableFrom(FieldStyledDocument.class)) {
                 ((FieldStyledDocument) doc).adjustParagraph();
             }
         } catch (Exception e) {
             System.out.println(e.getMessage());
         }
          return true;
         }
        return false;
    }

    /**
     * Puts the combo in this component and hooks up the editor. Gaining focus clears isSaved, and
     * losing focus goes to editorFocusLost.
     */
    protected void addComboField(JTextComponent editor, JComboBox combo) {
        _editor = editor;
		_editor.setForeground(Spyglass.localUser.getActiveTextColor());
        _lastField = this;
        add(combo, BorderLayout.CENTER);
        combo.setEditable(true);
        // allow the background fill below the coombo + textField to appear
        editor.setOpaque(false);
        combo.setOpaque(false);
        editor.setBorder(null);
        combo.setBorder(null);
        editor.addKeyListener(this);
        editor.addFocusListener(
            new FocusListener() {
                public void focusGained(FocusEvent e){
                    isSaved = false;
                }
                public void focusLost(FocusEvent e){
                    editorFocusLost(e);
                }
            });

        // Installs the editor's popup menu with the text-case items included.
        boolean addCaseItems = true;
        super.setPopupMenu(editor, addCaseItems);

        CffDataProperties datum = dataField.getDatum();
        if (datum != null && datum.m_hint != null) {
            editor.setToolTipText(datum.m_hint);
        }

        // The current datum value is kept as the old value, and then the datum's shared document
        // is bound to this field and installed.
        _strOldValue = datum.getValue();
        ZipPlainDocument datumDoc = datum.getData().datumDoc;
        datumDoc.setField(dataField);
        setDocument(datumDoc);

          // The combo font is the field font scaled by ZFEditorKit.ZOOM_FACTOR, which keeps it at
          // the same zoom as the form.
          Font font = dataField.getFont().getFont();
          font = font.deriveFont(dataField.getFont().getPointSize() *
                                 ZFEditorKit.ZOOM_FACTOR);
          combo.setFont(font);
          combo.requestFocusInWindow();
    }
    
    /**
     * The combo path drops both combo and editor, removes the listeners, clears both references
     * and removes the parent's help button. Without a combo, the base class does the removal.
     */
    public void removeEditor(){
        if (combo != null){
            remove(combo);
            remove(_editor);
          _editor.removeKeyListener(this);
          _editor.removeMouseListener(this);

          _editor = null;
          combo = null;
          Spyglass spy = (Spyglass)getParent();
          if (spy != null) {
              spy.removeHelpButton();
          }
          repaint();
        }
        else {
            super.removeEditor();
        }
    }

    
	public void keyTyped(KeyEvent e) {
        // close any open popup before handling the key
        if (combo != null && combo.isPopupVisible()) {
            combo.setPopupVisible(false);
        }

        CffFieldProperties oField = dataField.getProperties();
        // A drop-list field allows no typed text, so every key is consumed.
        if (oField.isDropList()) {
            e.consume();
            return;
        }
        
        if (!e.isControlDown()) {  //if control pressed, do not act as listener
            // A space may switch the field into override mode through checkOverride when it is not
            // already on.
            if ( (e.getKeyChar() == ' ') ) {
                boolean override = isOverride();
                if (!override) {
                    checkOverride(true, e);
                }
            }
            if (e.getKeyChar() == '\n' ) {
                // Enter moves focus to the next component unless the datum names a subform or the
                // field consumes Enter.
                if (dataField.getDatum().m_SubForm.length() == 0 && !dataField.consumesEnter()) {
                   Component c = (Component) e.getSource();
                    ((JComponent) c).transferFocus();
                }
            }
        }
        else {  //allow control to filter up
            super.keyTyped(e);
        }
    }


   public void baseFieldfocusGained(FocusEvent fe)
   {
        super.baseFieldfocusGained(fe);
       if (combo != null) {
         // Restores the combo's arrow button when the field gains focus.
         FieldComboBoxUI ui = (FieldComboBoxUI)combo.getUI();
         ui.showButton();
     }
   }

    /*
     *  ComboBoxEditor interface implementation
     */
     
     public Component getEditorComponent() {
            return _editor;
    }

    public Object getItem() {
            Object newValue = _editor.getText();

            // Values that are not strings keep their type. If the text still matches
            // oldValue.toString(), the original object is returned. Otherwise the class's
            // valueOf(String) is called; for example, an Integer 5 with text "7" gives Integer 7.
            // If the call fails, as with "abc", the plain string is returned.
            if (oldValue != null && !(oldValue instanceof String)) {
              // The original value is not a string. Should return the value in it's
              // original type.
              if (newValue.equals(oldValue.toString())) {
                  return oldValue;
              } else {
                  // Must take the value from the editor and get the value and cast it to the new type
                  try {
                      @SuppressWarnings("unchecked")
					Class<? extends Object> cls = oldValue.getClass();
                      Method method = cls.getMethod("valueOf", String.class);
                      // valueOf is static, so the oldValue receiver is ignored by reflection.
                      newValue = method.invoke(oldValue, _editor.getText());
                  } catch (Exception ex) {
                      // Fail silently and return the newValue (a String object)
                  }
              }
            }
            return newValue;
    }

    public void addActionListener(ActionListener l) {
            if (_editor != null){
            // Listeners are attached only when the editor class is exactly JTextField; masked
            // fields and text areas get none.
            if (_editor.getClass().equals(javax.swing.JTextField.class))
                    ((JTextField)_editor).addActionListener(l);
            }
    }

    public void removeActionListener(ActionListener l) {
            if (_editor != null){
            if (_editor.getClass().equals(javax.swing.JTextField.class))
                    ((JTextField)_editor).removeActionListener(l);
            }
    }
    public void selectAll() {
            _editor.selectAll();
        _editor.requestFocus();
    }

    public void setItem(Object anObject) {
        if (_editor != null) {
            // A null item clears the text, and oldValue is only updated for non-null items.
            if (anObject != null) {
                _editor.setText(anObject.toString());
                oldValue = anObject;
            } else {
                _editor.setText("");
            }
        }
    }

    public void setFont(Font font) {
        // The font goes to the combo as well, so the wrapped editor and the field stay in step.
        if (combo != null) {
            combo.setFont(font);
        }
        super.setFont(font);
    }
    public void setBackground(Color bg) {
        if (combo != null)
            combo.setBackground(bg);
        super.setBackground(bg);
    }
    
    public String getFormattedString() {
        String text = super.getFormattedString();
        
        // apply text mask
        TextMask mask = dataField.getDatum().getTextMask();
        // The display string goes through the mask unless override mode is on.
        if (mask != null && !isOverride()) {
        	text = mask.apply(text.toCharArray());
        }
        return text;
    }

    public String getStringToEdit() {
        String text = super.getStringToEdit();
        
        // apply text mask
        TextMask mask = dataField.getDatum().getTextMask();
        if (mask != null && !isOverride()) {
        	text = mask.apply(text.toCharArray());
        }        
        return text;
    }

    protected String getStringFromEditorToI32() {
        String text = super.getStringFromEditorToI32();
        TextMask mask = dataField.getDatum().getTextMask();
        // The stored value is the mask's unmasked value, not the text returned by super. It
        // therefore depends on the mask having last been applied to the current text.
        if (text != null && mask != null && !isOverride()) {
        	text = mask.getUnmaskedValue();
        }
        return text;
    }

    /**
     * Returns true and sets free-text mode only when a non-empty stored value fails mask
     * validation. A null or empty value never triggers override.
     */
    private boolean detectMaskOverrideOnInit() {
    	boolean override = false;
    	CffDataProperties datum = dataField.getDatum();
    	String value  = datum.getValue();
    	if (value != null && value.length()>0) {
    		if (!datum.getTextMask().validateUnmaskedValue(value)) {
    			datum.setFreeTextMode(true);
    			override = true;
    		}
    	}
    	return override;
    }
    
    public void onDatumChanged(boolean bDataDeleted) {
    	
    	if (dataField.getDatum().getTextMask() != null) {
    		// Rechecks on every datum change. If the new value breaks the mask during editing, the
    		// mask is turned off on the editor, which createFieldEditor made a JMaskedTextField
    		// because a mask exists.
    		if (detectMaskOverrideOnInit() && isEditing()) {
    			// value does not fit the mask: disable the mask
    			((JMaskedTextField)_editor).enableMask(false);
    		}
    	}
    	
    	super.onDatumChanged(bDataDeleted);
    }
}
