package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.javaformsapplication.zipform.transaction.ClsPageTreeItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the transaction tree node icon. If the current node is an addendum, the A icon will
 * be used. Otherwise, the default leaf icon will be used.
 *
 */
public class TransactionTreeCellRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 1L;

    /**
     * The icon used to indicate that the current node is an addendum.
     */
    private Icon addLeafIcon = null;

    /**
     * Changes the tree cell icon for addendum leaves.
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
            int row, boolean hasFocus) {
        // The superclass call sets the default text and icon first, so only the icon of addendum
        // leaves is replaced afterwards.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // If the current node is an addendum, change the tree cell icon in order to indicate it
        if (leaf && isAddendum(value))
            setIcon(getAddLeafIcon());

        return this;
    }

    /**
     * Indicates if the node is an addendum.
     *
     * @param value the object to be checked
     * @return true if the current node is addendum
     */
    private boolean isAddendum(Object value) {
        // The value must be a DefaultMutableTreeNode. The exact class check means subclasses of
        // ClsPageTreeItem are never treated as addenda.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        Object obj = node.getUserObject();

        if (obj.getClass() == ClsPageTreeItem.class) {
            return ((ClsPageTreeItem) obj).getAddendum();
        }

        return false;
    }

    /**
     * Returns an icon that indicates that the current node is addendum.
     */
    private Icon getAddLeafIcon() {
        // The icon is built once from the leaf icon and cached. A red bold "A" is drawn at x=3,
        // with font size and baseline both height-3. For a 16-pixel icon that is a 13-point letter
        // with its baseline at y=13.
        if (addLeafIcon == null) {
            Icon tmpIcon = getLeafIcon();
            int width = tmpIcon.getIconWidth();
            int height = tmpIcon.getIconHeight();
            BufferedImage dest = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

            Graphics2D g2d = dest.createGraphics();
            tmpIcon.paintIcon(this, g2d, 0, 0);

            // Add the "A" icon
            int offset = 3;
            g2d.setFont(new Font("SansSerif", Font.BOLD, height - offset));
            g2d.setColor(Color.RED);
            g2d.drawString("A", offset, height - offset);

            addLeafIcon = new ImageIcon(dest);
        }

        return addLeafIcon;
    }
}
