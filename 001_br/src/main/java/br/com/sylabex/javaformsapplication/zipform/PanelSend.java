/*
 * Builds the comment area of a send form: a column holding the comment label and a spell-check
 * checkbox, and a word-wrapping text area where F6 or F7 runs SendEmail.onSpellCheckEmail and a
 * right click shows a clipboard popup menu. Each component is created by its getter on first use
 * and kept in a field, so later calls return the same instance. The address, subject and phone
 * accessors return empty strings, and checkEmails always returns true. getBody is the one accessor
 * that reads the text area.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseFieldPopUpMenu;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

public class PanelSend extends JPanel{
	private static final long serialVersionUID = 1L;
	private javax.swing.JPanel jPanelCommentLabels;

	/**
	 * Starts selected, so spell checking is on by default; it is created in getCheckBoxSpellCheck.
	 */
	protected JCheckBox jCheckSpellCheck = null;
	protected JTextArea jTextArea = null;  	//  Comments text area
	private JPopupMenu clipboardMenu = null;
	
	/**
	 * Labels are right-aligned (alignment 1f), and the glue after the label and after the checkbox
	 * splits any extra height above and below the checkbox.
	 */
	protected JPanel getJPanelCommentLabels() {
		if (jPanelCommentLabels == null) {
			jPanelCommentLabels = new JPanel();
			jPanelCommentLabels.setLayout(new BoxLayout(jPanelCommentLabels, BoxLayout.Y_AXIS));
			final JLabel jLabel = new JLabel();
			jLabel.setAlignmentX(1f);
			jLabel.setHorizontalAlignment(SwingConstants.TRAILING);
			jLabel.setText(Resources.global.getString("ADDITIONA_COMMENTS"));
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanelCommentLabels.add(jLabel);
			jPanelCommentLabels.add(Box.createVerticalGlue());
			jPanelCommentLabels.add(getCheckBoxSpellCheck());
			jPanelCommentLabels.add(Box.createVerticalGlue());
		}
		return jPanelCommentLabels;
	}
	
	private JCheckBox getCheckBoxSpellCheck() {
		if (jCheckSpellCheck == null) {
			jCheckSpellCheck = new JCheckBox();
			jCheckSpellCheck.setAlignmentX(1f);
			jCheckSpellCheck.setText(Resources.global.getString("APPLY_SPELL_CHECK"));
			jCheckSpellCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
			jCheckSpellCheck.setSelected(true);
			jCheckSpellCheck.setHorizontalAlignment(SwingConstants.TRAILING);
		}
		return jCheckSpellCheck;
	}
	
	/**
	 * Wrapping at word boundaries keeps long comments inside the area's width, and the caret
	 * starts at position 0.
	 */
	protected JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setLineWrap(true);
			jTextArea.setWrapStyleWord(true);
			jTextArea.setTabSize(8);
			jTextArea.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			jTextArea.setCaretPosition(0);
			jTextArea.addKeyListener(new KeyListener() {
				public void keyPressed(KeyEvent e) {
				}
				
				public void keyReleased(KeyEvent e) {
					// Each key is consumed on every platform, even where it does nothing, so F6 on
					// Windows and F7 elsewhere are swallowed as well.
					boolean isWindows = (MainPanel.CheckOS() == true);
					// Spell check is bound to F7 on Windows and F6 elsewhere
					switch (e.getKeyCode()) {
						case KeyEvent.VK_F6:
						if (!isWindows) {
							SendEmail.onSpellCheckEmail((JTextArea) e.getSource());
						}
						e.consume();
						break;
						case KeyEvent.VK_F7:
						if (isWindows) {
							SendEmail.onSpellCheckEmail((JTextArea) e.getSource()); 
						}
						e.consume();
						break;
					}
				}
				
				public void keyTyped(KeyEvent e) {
				}
			});
		}
		addPopUpMenu(jTextArea);
		return jTextArea;
	}
	
	/**
	 * Any press or release on the component gives it focus. A new clipboard menu is built for each
	 * popup and shown at the click point. Both press and release are handled because the AWT popup
	 * trigger comes on press on some platforms and on release on others.
	 */
	protected void addPopUpMenu(final JTextComponent tmpComp) {
		tmpComp.addMouseListener(new MouseAdapter(){

			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}
			
			private void maybeShowPopup(MouseEvent evt) {
				tmpComp.grabFocus();
				if (evt.isPopupTrigger() || evt.getButton() == java.awt.event.MouseEvent.BUTTON3){
					clipboardMenu = new JBaseFieldPopUpMenu(tmpComp, true).getClipBoardMenu();
					clipboardMenu.show(evt.getComponent(), evt.getX(), evt.getY() );
				}
			}
		});		
	}
	
	/**
	 * Returns true without looking at the owner frame.
	 */
	public boolean checkEmails(Frame owner){
		return true;
	}

	public void spellCheck(){
	}

	public String getTo() {
		return "";
	}

	public String getCC() {
		return "";
	}

	public String getSubject() {
		return "";
	}

	/**
	 * jTextArea exists only after getJTextArea has run. Leading and trailing whitespace is
	 * trimmed, so a comment made only of spaces gives an empty string.
	 */
	public String getBody() {
		return jTextArea.getText().trim();
	}
	
	public String getPhone(){
		return "";
	}
}
