/*
 * Shows a page as the resource text for "PAGE" plus its number through toString, and keeps an
 * addendum flag alongside.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Resources;

public class ClsPageTreeItem {

    private static final String text = Resources.global.getString("PAGE");

    private int num;
    private boolean isAddendum;

    public ClsPageTreeItem(int num) {
        super();
        this.num = num;
    }

    @Override
    public String toString() {
         return text + " " + this.num;
    }
    
    public void setAddendum(boolean value) {
        this.isAddendum = value;
    }
    
    public boolean getAddendum() {
        return this.isAddendum;
    }
    
    public int getPageNum() {
        return this.num;
    }
    
    /**
     * No lower bound is applied, so page 1 becomes 0 and the label then ends in " 0".
     */
    public void decrementPage() {
        this.num--;
    }
}
