package br.com.sylabex.components;

import javax.swing.JToolTip;

/**
 * A JToolTip that uses MultiLineToolTipUI to show text over several lines.
 */
public class MultiLineToolTip extends JToolTip {

    private static final long serialVersionUID = 1L;

    public MultiLineToolTip() {
         setUI(new MultiLineToolTipUI());
    }
}
