/*
 * Shows the first page of a sub-form in one modal internal frame, laid over a parent Spyglass next
 * to the field that opened it. setActive creates the frame only when none is open. Closing through
 * closeMode or setVisible(false) removes the frame and runs the opening field's calculation. It
 * then tells that field's editor how the frame closed, through the static STATE.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.fields.JBaseField;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class SubForm extends JInternalFrame
{

    public static final int NO_SUBFORM           = 0;
    public static final int OPENING              = 1;
    public static final int CLOSING              = 2;
    public static final int CLOSING_KILL         = 3;
    public static final int CLOSING_NO_TRANFER   = 4;
    /**
     * Shared by all instances. It is OPENING once the frame is shown, is set by closeMode before
     * hiding, and is reset to NO_SUBFORM after the closing field has been notified.
     */
    public static       int STATE                = NO_SUBFORM;

    Spyglass spyglassParent;




    JLanForm lanSubForm;
    JLanPage lanPage;
    Spyglass spyglass;
    FieldObject activeField;
    /**
     * Non-null while a sub-form is open; setActive ignores calls until hiding clears it.
     */
    private static SubForm instance;

    public static void setActive(Spyglass spyParent, JLanForm lanSubForm, FieldObject gdata)
    {
        if (instance == null)
        {
            instance = new SubForm(spyParent, lanSubForm, gdata);
            spyParent.add(instance, JLayeredPane.MODAL_LAYER);
            instance.setFrameIcon(null);
            instance.setVisible(true);
        }
    }
    FieldObject getActiveField()
    {
        return activeField;
    }

    public static SubForm getInstance()
    {
        return instance;
    }

    public SubForm(Spyglass spyParent, JLanForm lanSubForm, FieldObject gdata)
    {
        // An empty title, and the frame is not resizable, closable, maximizable or iconifiable.
        super("", false, false, false, false);
        spyglassParent = spyParent;
        activeField = gdata;
        this.lanSubForm  = lanSubForm;
        initialize();
        setFocusTraversalPolicy(new SpyGlassFocusTraversalPolicy());
        // Runs after initialize has packed the frame, because placement uses the frame's width and
        // height.
        setLocationRelativeTo((JPanel)gdata.getTarget());
    }
    protected void initialize() {
        // With no pages nothing is built, and spyglass stays null.
        if (lanSubForm._pageList.size() > 0)
        {
            lanPage = lanSubForm._pageList.get(0);
            spyglass = new Spyglass(this, lanSubForm, lanPage, 1, Spyglass.MODE_SUBFORM);
            JPanel p = new JPanel();
            p.add(spyglass);
            p.setBackground(spyglass.getBackground());
            Dimension dimension = spyglass.getPreferredSize();
            // The spyglass's preferred size is padded by 20 and 30 zoom-scaled units and used as
            // the preferred, minimum and maximum size.
            dimension.height += 20 * ZFEditorKit.ZOOM_FACTOR;
            dimension.width += 30 * ZFEditorKit.ZOOM_FACTOR;
            p.setPreferredSize(dimension);
            p.setMaximumSize(dimension);
            p.setMinimumSize(dimension);
            add(p);
            getContentPane().setPreferredSize(dimension);
            pack();
            setResizable(false);
        }
    }
    public void setVisible(boolean  b)
    {
        super.setVisible(b);
        if (!b)
        {
            // The instance check lets the cleanup run only once, even if hiding is requested
            // again.
            if (instance != null)
            {
                spyglassParent.remove(instance);
                spyglass.clear();
                // instance is cleared before the calculation and the notification run, so
                // setActive would already accept a new sub-form during them.
                instance = null;
                activeField.runCalculationCode();
                ((JBaseField)activeField.getTarget()).onClosingSubform(STATE);
                // Reset only after onClosingSubform has received the closing mode.
                STATE = NO_SUBFORM;
                spyglassParent.repaint();
            }
        }
        else
        {
            STATE = OPENING;
        }
    }
    public void closeMode(int mode)
    {
        // STATE must be set before hiding, because setVisible(false) passes it to the field's
        // onClosingSubform.
        STATE = mode;
        setVisible(false);
        dispose();
    }

    /**
     * Places the subform next to the editor, kept inside the parent spyglass.
     */
    private void setLocationRelativeTo(JPanel editor)
    {
        Rectangle editorBounds = editor.getBounds();
        Dimension spyRectangle = spyglassParent.getSize();
        Point pos = new Point();
        // Aligns the top with the editor if the frame fits below it, otherwise aligns the bottoms,
        // then clamps at 0. For example, with a parent height of 600, a frame height of 200 and an
        // editor at y 450 with bottom 480, the result is y 280.
        if (editorBounds.y+getHeight() < spyRectangle.getHeight())
            pos.y = editorBounds.y;
        else
            pos.y = (int)editorBounds.getMaxY() -getHeight();
        if (pos.y<0) pos.y = 0;
        // Left-aligns with the editor if the frame fits, otherwise pushes the frame against the
        // parent's right edge.
        if (editorBounds.x+getWidth() < spyRectangle.width)
            pos.x = editorBounds.x;
        else
            pos.x = spyRectangle.width-getWidth();
        setLocation(pos);
        spyglassParent.ensureVisible(getBounds());
    }

}
