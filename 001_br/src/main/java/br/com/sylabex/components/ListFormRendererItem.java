package br.com.sylabex.components;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsAlphaFormItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * List cell renderer that shows an online icon for forms in a transaction
 * and an offline icon for the others.
 */
public class ListFormRendererItem extends DefaultListCellRenderer {
    /**
     * Shared by every renderer instance. While they are null, form cells get no icon.
     */
    public static ImageIcon offline;
    public static ImageIcon online;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The same component draws every cell, so the superclass call runs first to set the text
        // and selection colors before the icon is chosen.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        /*
         * Display the icon
         */
        Object obj =  value;
        ClsFormDetail form = null;
        // The class must match exactly, so subclasses of either type get no icon here.
        if (obj != null && obj.getClass() == ClsFormDetail.class) {
            form = (ClsFormDetail) value;
       } else if (obj != null && obj.getClass() == ClsAlphaFormItem.class) {
            /*
             * Take the form detail of the item
             */
            form = ((ClsAlphaFormItem) value).getFormDetail();
        }
        if (form != null) {
        	if (form.isInTransaction)
                setIcon(online);
            else
                setIcon(offline);
        }
        return this;
    }

}
