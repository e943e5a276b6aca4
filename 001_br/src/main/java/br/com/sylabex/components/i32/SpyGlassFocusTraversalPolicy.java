/*
 * Moves focus forward and backward between form fields by asking the enclosing Spyglass for the
 * next or previous field, and falls back to the default policy outside fields.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.fields.JInlineTextPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.DefaultFocusTraversalPolicy;

public class SpyGlassFocusTraversalPolicy extends DefaultFocusTraversalPolicy 
{

    public SpyGlassFocusTraversalPolicy() {
	}

    /**
     * Climbs the parents until one whose direct superclass is JBaseField, so a deeper subclass is
     * not matched. If none is found and the component is a JInlineTextPane, its target is used;
     * otherwise the result is null.
     */
    JBaseField getFieldParent(Component component) {
        Container containerSpy;
        for (containerSpy = component.getParent();
             (containerSpy != null) && (containerSpy.getClass().getSuperclass() != JBaseField.class);
             containerSpy = containerSpy.getParent())
            ;
        if ((containerSpy == null) && (component instanceof JInlineTextPane)) {
            JInlineTextPane inline = (JInlineTextPane)component;
            containerSpy = inline.getTarget();
        }
        return (JBaseField)containerSpy;
    }
    public Component getComponentAfter(Container container, Component component) {
        JBaseField field = getFieldParent(component);
        if (field != null) {
            // The field's parent is assumed to be a Spyglass. When closeIfLastFieldOfSubform
            // returns true, or there is no next field, the default policy picks the component.
            Spyglass spy = (Spyglass)field.getParent();
            if (!spy.closeIfLastFieldOfSubform(field)) {
                Component coNext = spy.getNextField(field.getDataField());
                if (coNext != null) return coNext;
            }
        }
        return super.getComponentAfter(container, component);
    }
    public Component getComponentBefore(Container container, Component component) {
        JBaseField field = getFieldParent(component);
        if (field != null) {
            Spyglass spy = (Spyglass)field.getParent();
            // Inside a field, the Spyglass answer is returned as it is, even when null, with no
            // fallback.
            return spy.getPreviousField(field.getDataField());
        }
        return super.getComponentBefore(container, component);
    }
    public Component getDefaultComponent(Container container){
        return super.getDefaultComponent(container);
    }
    public Component getFirstComponent(Container container) {
        return super.getFirstComponent(container);
    }
    public Component getLastComponent(Container container) {
        return super.getLastComponent(container);
    }
}
