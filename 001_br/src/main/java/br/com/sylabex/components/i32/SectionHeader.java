/*
 * Labels a page section in a list and, when activated, asks the spyglass to show the area of the
 * section's first field.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.Resources;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SectionHeader implements ActionListener {
    String name;
    int pageNumber;
    Spyglass spyglass;
    FieldObject firstField;
    FieldObject lastField;
    public SectionHeader(int pageNumber, FieldObject firstField, FieldObject lastField, Spyglass spyglass) {
        this.spyglass = spyglass;
        this.pageNumber = pageNumber;
        this.firstField = firstField;
        this.lastField = lastField;
        // An empty section name becomes "Section"; for page 3 the label is the PAGE resource text
        // followed by ": 3 - Section".
        name = firstField.getProperties().m_sectionHeader;
        if (name.length()==0)
            name = "Section";
        
        name = Resources.global.getString("PAGE") + ": " + pageNumber + " - " + name; 
    }
    public String toString()
    {
        return name;
    }

    public void actionPerformed(ActionEvent e) {
        // The first field's target must be a JPanel, and its bounds are passed to
        // setSectionVisible.
        JPanel field = (JPanel)firstField.getTarget();
        Rectangle bounds = field.getBounds();
        spyglass.setSectionVisible(bounds);
    }
}
