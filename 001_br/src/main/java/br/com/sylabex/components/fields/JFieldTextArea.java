package br.com.sylabex.components.fields;

import br.com.sylabex.components.i32.FieldObject;

import java.awt.AWTKeyStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.util.HashSet;

import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.EditorKit;

/**
 * Este componente tem por finalidade ser a interface para os campos do tipo Text Area (funcionalidade W).
 * 
 */
public class JFieldTextArea extends JTextPane {

    /**
     * One editor kit is shared by every text area.
     */
    protected static FieldEditorKit editorKit = new FieldEditorKit(); 
    protected FieldObject dataField;

    /**
     * Construtor padrão
     * 
     * @param field - Objeto FieldObject que traz as informações do campo
     */
    public JFieldTextArea(FieldObject field) {

        // Define a tecla usada para trocar de foco dos campos
        HashSet<AWTKeyStroke> set = new HashSet<AWTKeyStroke> (getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        // Adds TAB to the forward focus keys, so TAB moves to the next field instead of being
        // typed into the text.
        set.add(KeyStroke.getKeyStroke("TAB"));
        setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);

        // Define a combinação de teclas usada para trocar de foco dos campos
        set.clear();
        set.add(KeyStroke.getKeyStroke("shift pressed TAB"));
        setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);
        
        dataField = field;
    }

    /**
     * Método sobrecarregado para acrescentar a implementação do antialiasing.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g);
    }

    /**
     * Sobrecarga do método da classe Pai para tratamento do evento de edição de texto.
     */
    public EditorKit getEditorKit() {
        return editorKit;
    }

    /**
     * Sobrecarga do método da classe Pai para supressão de alguns caracteres especiais para o TextArea.
     */
	@Override
	protected EditorKit createDefaultEditorKit() {
		return editorKit;
	}

	/**
	 * Método sobrecarregado para forçar a atualização da variável que contêm o texto digitado.
	 */
    @Override
    protected void processFocusEvent(FocusEvent e) {

        String value = getText();

        // Collapses "\r\r\n" to "\r\n". A lone "\r" is left as it is.
        if(value.length() > 0 && value.contains("\r")) {

            // \r\r\n  == i32 pressing [NewLine] before saving it
            // \r      == i32 auto-wrap
        	value = value.replace("\r\r\n", "\r\n");
        }

        // Runs on both focus gain and focus loss, and always before the superclass handling, so
        // the field holds the current text.
        dataField.setValue(value);
        super.processFocusEvent(e);
    }

    @Override
    public boolean requestFocusInWindow() {
    	return super.requestFocusInWindow();
    }
    
    /**
     * The contains method needs to be overridden to match the change in the resizer icon and the editor in the update list.
     */
    @Override
    public boolean contains(int x, int y) {
        // Hit testing uses the parent's containment check, so the component must have a parent.
        return getParent().contains(x, y);
    }

}
