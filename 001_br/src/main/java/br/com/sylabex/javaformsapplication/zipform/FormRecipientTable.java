/*
 * Builds and runs a Swing panel where the user picks e-signature recipients from a supplied table
 * model and then previews, sends, reviews or cancels. Getters create each component lazily on
 * first call, and getJMainPanel builds all of them, so it must run before any button can fire or
 * any message is shown. Every button routes to actionPerformed, which commits any open cell edit,
 * runs the check that applies, and then passes a SigAction to each registered SigActionListener in
 * the order they were added. Validation reads the model directly: a row counts as active when any
 * cell past column 0 is editable, and column 2 is checked against docusignEmailRegEx.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.ui.DisabledTableCellRenderer;

import com.pelvaren.javaforms.esignatures.SigActionListener;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;

public class FormRecipientTable implements ActionListener {

    private Frame owner;

    /**
     * Supplied by the caller and shared by the JTable, the validation loops and selectAll, so
     * edits, checks and bulk selection all act on the same data.
     */
    private AbstractTableModel myTableModel = null;

    /**
     * ArrayList keeps duplicates, so a listener added twice is notified twice for each action.
     */
    private ArrayList<SigActionListener> sigListeners = new ArrayList<>();

    /**
     * Becomes true only when Review passes acceptNoneActive; nothing in this class sets it back to
     * false.
     */
    private boolean isReview;

    private JPanel jMainPanel = null;

    private JScrollPane jScrollPane = null;

    private JTable jTable = null;

    private JPanel jPanelTable = null;

    private JPanel jBottomPanel = null;

    private JPanel jMessagePanel = null;

    private JLabel jMessageLabel = null;

    private JPanel jButtonPanel = null;

    private JButton jPreviewButton = null;

    private JButton jSendButton = null;

    private JButton jReviewButton = null;

    private JButton jCancelButton = null;

    private JLabel jInfoLabel = null;

    private JPanel jConfirmMessagePanel;

    private JPanel jPanelInfo = null;

    private JLabel jLabelConfirmMessage = null;

    private JCheckBox jCheckBoxAll = null;

    private JPanel jPanelHelp = null;

    private JButton jButtonHelp = null;

    /**
     * Applied with String.matches, so the whole text of a column 2 cell must match, not just part
     * of it.
     */
    private static final String docusignEmailRegEx =
            "^((([^<>()\\[\\]\\\\.,;:\\s@\\\"\"]+(\\.[^<>()\\[\\]\\\\.,;:\\s@\\\"\"]+)*)|(\\\"\";.+\"\"))@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,})))$";

    /**
     * No components are built here; they appear on the first call to getJMainPanel. The model
     * reference is stored, so later changes the caller makes to it show in the table.
     */
    public FormRecipientTable(Frame owner, AbstractTableModel tm) {
        this.owner = owner;
        this.myTableModel = tm;
    }

    public void addSigActionListener(SigActionListener listener) {
        sigListeners.add(listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // commit any pending cell edit before handling the button
        if (jTable.isEditing()) {
            // Without this, text still in the editor would not have reached the model when
            // isCorrectlyFilled reads it. PositiveIntegerEditor can refuse to stop; the editor
            // then stays open while the button action still runs on the older model value.
            jTable.getCellEditor().stopCellEditing();
        }

        if (e.getSource() == jPreviewButton) {

            // call listeners
            for (SigActionListener l : sigListeners) {
                l.sigActionPerformed(SigActionListener.SigAction.PREVIEW);
            }

            // then refresh for the eventual changes
            myTableModel.fireTableDataChanged();

        } else if (e.getSource() == jSendButton) {

            // check if is correctly filled
            if (isCorrectlyFilled()) {

                // call listeners
                for (SigActionListener l : sigListeners) {
                    l.sigActionPerformed(SigActionListener.SigAction.SEND);
                }

            }

        } else if (e.getSource() == jReviewButton) {

            // With no active rows the user must press OK in a confirm dialog; cancelling leaves
            // isReview unchanged and notifies no listener.
            if (acceptNoneActive()) {
                isReview = true;

                // call listeners
                for (SigActionListener l : sigListeners) {
                    l.sigActionPerformed(SigActionListener.SigAction.REVIEW);
                }
            }

        } else if (e.getSource() == jCancelButton) {

            // call listeners
            for (SigActionListener l : sigListeners) {
                l.sigActionPerformed(SigActionListener.SigAction.CANCEL);
            }

        }
    }

    /**
     * Display informational latest status/error message.
     */
    private void displayMessage(String message) {
        // Needs jMessageLabel, which exists only after getJMainPanel has built the bottom panel.
        jMessageLabel.setText(message);
        jMessageLabel.setVisible(true);

        // display for 3 seconds
        Timer timer = new Timer();

        // java.util.Timer runs the hide task on its own background thread after 3000 ms; each call
        // starts a new Timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                jMessageLabel.setVisible(false);
            }
        }, 3000);

    }

    /**
     * Checks if filling info is correct. We assume that all cells must be edited for active
     * recipients.
     */
    private boolean isCorrectlyFilled() {

        // Scans row by row, columns left to right, and stops at the first problem. Example: if row
        // 0 has an editable column 1 holding "", the fill-all message is shown and false is
        // returned before any email is examined.
        if (myTableModel == null)
            return false;

        boolean activeRecipient = false;

        for (int r = 0; r < myTableModel.getRowCount(); r++) {
            // Starting at 1 skips column 0, the selection check box, which is never validated.
            for (int c = 1; c < myTableModel.getColumnCount(); c++) {
                if (myTableModel.isCellEditable(r, c)) {
                    activeRecipient = true;
                    // Only an empty string counts as missing, so a value of spaces passes this
                    // test.
                    String curr = myTableModel.getValueAt(r, c).toString();
                    if (curr.length() == 0) {
                        displayMessage(Resources.global.getString("RECIPIENT_FILL_ALL_DATA"));
                        return false;
                    }
                    // Column 2 is the only column matched against the regex; the rejected text is
                    // inserted into the error message through MessageFormat.
                    if (c == 2 && !(curr.matches(docusignEmailRegEx))) {
                        displayMessage(MessageFormat.format(
                                Resources.global.getString("RECIPIENT_EMAIL_ERROR"), curr));
                        return false;
                    }
                }
            }
        }

        // No cell past column 0 was editable in any row, which includes a model with no rows.
        if (!activeRecipient) {
            displayMessage(Resources.global.getString("ESIGNATURE_NO_RECIPIENTS"));
            return false;
        }

        return true;

    }

    /**
     * Ask user to confirm that no action was taken for any recipient if that's the case.
     */
    private boolean acceptNoneActive() {

        // Uses the same scan as isCorrectlyFilled to find an active row but does not look at cell
        // values.
        if (myTableModel == null)
            return false;

        boolean activeRecipient = false;

        for (int r = 0; r < myTableModel.getRowCount(); r++) {
            for (int c = 1; c < myTableModel.getColumnCount(); c++) {
                if (myTableModel.isCellEditable(r, c)) {
                    activeRecipient = true;
                }
            }
        }

        if (!activeRecipient) {
            String text = Resources.global.getString("ESIGNATURE_CONFIRM_NO_RECIPIENTS");
            String title = Resources.global.getString("ESIGNATURE_CONFIRM_NO_RECIPIENTS_TITLE");
            int result =
                    JOptionPane.showConfirmDialog(owner, text, title, JOptionPane.OK_CANCEL_OPTION);
            // Closing the dialog returns CLOSED_OPTION, which is treated the same as Cancel.
            return result == JOptionPane.OK_OPTION; // if 'ok' then continue
        }

        return true;
    }

    /**
     * Select all recipients.
     */
    private void selectAll(boolean active) {
        // Writes a Boolean into column 0 of every row through the model; what that does to the
        // other columns depends on the model's setValueAt.
        for (int i = 0; i < myTableModel.getRowCount(); i++) {
            myTableModel.setValueAt(active, i, 0);
        }
    }

    /*************/
    /* Accessors */
    /*************/

    public boolean isReview() {
        // True only after Review has been accepted; callers read it to tell a review from other
        // outcomes.
        return isReview;
    }

    /**************/
    /* Interfaces */
    /**************/

    /**
     * Recipient table panel
     */
    public JPanel getJMainPanel() {
        // Built once; later calls return the same panel. Info text goes on top, the recipient
        // table in the centre and messages plus buttons at the bottom.
        if (jMainPanel == null) {
            jMainPanel = new JPanel();
            jMainPanel.setLayout(new BorderLayout());
            jMainPanel.add(getJPanelInfo(), BorderLayout.NORTH);
            jMainPanel.add(getJPanelTable(), BorderLayout.CENTER);
            jMainPanel.add(getJBottomPanel(), BorderLayout.SOUTH);
        }

        return jMainPanel;
    }

    private JPanel getJPanelInfo() {
        if (jPanelInfo == null) {
            jPanelInfo = new JPanel();
            jPanelInfo.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            jInfoLabel = new JLabel();
            jInfoLabel.setText(Resources.global.getString("RECIPIENT_INSTRUCTIONS"));
            jInfoLabel.setPreferredSize(new Dimension(570, 50));

            jPanelInfo.add(jInfoLabel, null);
            jPanelInfo.add(getJPanelHelp(), null); // help
        }

        return jPanelInfo;
    }

    private JPanel getJPanelHelp() {
        if (jPanelHelp == null) {
            jPanelHelp = new JPanel();
            // The nested getJPanelHelp call returns the panel assigned just above, since the field
            // is no longer null.
            jPanelHelp.setLayout(new BoxLayout(this.getJPanelHelp(), BoxLayout.Y_AXIS));
            jPanelHelp.setPreferredSize(new Dimension(22, 50));
            jPanelHelp.add(getJButtonHelp(), null);
        }

        return jPanelHelp;
    }

    private JButton getJButtonHelp() {
        if (jButtonHelp == null) {
            jButtonHelp = new JButton();
            jButtonHelp.setIcon(new ImageIcon(this.getClass().getResource("/images/helphelp.png")));
            jButtonHelp.setToolTipText(Resources.global.getString("RECIPIENT_HELP_TOOLTIP"));
            jButtonHelp.setMargin(new Insets(0, 0, 0, 0));

            // set listener
            jButtonHelp.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Opens the URL stored under URL_DOCUSIGN_HELP in the urls resource bundle in
                    // the desktop browser.
                    DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_DOCUSIGN_HELP"));
                }
            });
        }

        return jButtonHelp;
    }

    private JPanel getJPanelTable() {
        if (jPanelTable == null) {
            jPanelTable = new JPanel();
            jPanelTable.setLayout(new BoxLayout(jPanelTable, BoxLayout.PAGE_AXIS));
            // set some margins
            Border empty = BorderFactory.createEmptyBorder(10, 10, 10, 10);
            jPanelTable.setBorder(empty);
            jPanelTable.add(getJCheckBoxAll(), null);
            jPanelTable.add(getJScrollPane());
        }
        return jPanelTable;
    }

    private JCheckBox getJCheckBoxAll() {
        if (jCheckBoxAll == null) {
            jCheckBoxAll = new JCheckBox();
            jCheckBoxAll.setText(Resources.global.getString("RECIPIENT_SELECT_ALL"));
            // Selected before the listener is attached, so this initial state does not call
            // selectAll.
            jCheckBoxAll.setSelected(true);
            // we move it next to check boxes in first column of jtable
            Border current = jCheckBoxAll.getBorder();
            Border empty = BorderFactory.createEmptyBorder(0, 5, 5, 0);
            // The empty border sits outside the check box's own border, adding 5 pixels on the
            // left and bottom.
            Border both = BorderFactory.createCompoundBorder(empty, current);
            jCheckBoxAll.setBorder(both);

            // set listener
            jCheckBoxAll.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Checking the box marks every row and clearing it unmarks every row.
                    selectAll(e.getStateChange() == ItemEvent.SELECTED);
                }
            });
        }

        return jCheckBoxAll;
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getJRecipientTable());
            jScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        return jScrollPane;
    }

    /**
     * This method initializes jTable
     * 
     * @return javax.swing.JTable
     */
    private JTable getJRecipientTable() {
        if (jTable == null) {
            jTable = new JTable(this.myTableModel);
            Dimension dim = jTable.getPreferredScrollableViewportSize();
            // The viewport shows at most 20 rows: with 35 rows and a 16-pixel row height the
            // height is 20 * 16 = 320 pixels, with 3 rows it is 48. It is computed once, so rows
            // added later do not change it.
            int max = myTableModel.getRowCount();
            if (max > 20)
                max = 20;
            dim.height = jTable.getRowHeight() * max;
            jTable.setPreferredScrollableViewportSize(dim);
            jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // set custom editor for integer columns
            jTable.setDefaultEditor(Integer.class, new PositiveIntegerEditor());
            // stop editing when columns are resized or moved
            jTable.getColumnModel().addColumnModelListener(new SaveEditListener(jTable));
            // set custom renderers for disabled cells
            jTable.setDefaultRenderer(Object.class, new DisabledTableCellRenderer());
            // Integer cells get the right-aligned variant of the same disabled-aware renderer.
            jTable.setDefaultRenderer(Integer.class, new DisabledNumberCellRenderer());
            // set a proper width of the columns
            jTable.getColumnModel().getColumn(0).setMaxWidth(30); // checkbox
            // Requires the model to have at least five columns.
            jTable.getColumnModel().getColumn(4).setPreferredWidth(20); // signing order
        }

        return jTable;
    }

    /**
     * This method initializes jBottomPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJBottomPanel() {
        if (jBottomPanel == null) {
            jBottomPanel = new JPanel();
            jBottomPanel.setLayout(new BorderLayout());
            // Error messages above the buttons, the review warning below them.
            jBottomPanel.add(getJMessagePanel(), BorderLayout.NORTH);
            jBottomPanel.add(getJButtonPanel(), BorderLayout.CENTER);
            jBottomPanel.add(getJConfirmMessagePanel(), BorderLayout.SOUTH);
        }

        return jBottomPanel;
    }

    /**
     * This method initializes jMessagePanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJMessagePanel() {
        if (jMessagePanel == null) {
            jMessagePanel = new JPanel();
            jMessagePanel.setPreferredSize(new Dimension(20, 25));
            jMessagePanel.add(getJMessageLabel());
        }

        return jMessagePanel;
    }

    /**
     * This method initializes jMessageLabel
     * 
     * @return javax.swing.JLabel
     */
    private JLabel getJMessageLabel() {
        if (jMessageLabel == null) {
            jMessageLabel = new JLabel();
            jMessageLabel.setText(Resources.global.getString("RECIPIENT_FILL_ALL_DATA"));
            jMessageLabel.setForeground(Color.RED);
            // Hidden until displayMessage sets its text and shows it; the initial text is always
            // replaced first.
            jMessageLabel.setVisible(false);
        }

        return jMessageLabel;
    }

    /**
     * This method initializes jButtonPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJButtonPanel() {
        if (jButtonPanel == null) {
            jButtonPanel = new JPanel();
            jButtonPanel.setLayout(new BoxLayout(jButtonPanel, BoxLayout.PAGE_AXIS));

            // First row holds Preview, Send and Cancel with 20-pixel gaps; Review sits alone in a
            // second row below a 15-pixel gap.
            Box top = Box.createHorizontalBox();

            top.add(getJPreviewButton(), null);
            top.add(Box.createHorizontalStrut(20));
            top.add(getJSendButton(), null);
            top.add(Box.createHorizontalStrut(20));
            top.add(getJCancelButton(), null);

            jButtonPanel.add(top);
            jButtonPanel.add(Box.createVerticalStrut(15));

            JPanel bottom = new JPanel();
            bottom.add(getJReviewButton());

            jButtonPanel.add(bottom);
        }

        return jButtonPanel;
    }

    /**
     * This method initializes jPreviewButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getJPreviewButton() {
        if (jPreviewButton == null) {
            jPreviewButton = new JButton();
            jPreviewButton.setText(Resources.global.getString("RECIPIENT_PREVIEW"));
            jPreviewButton.setIcon(new ImageIcon(this.getClass().getResource(
                    "/images/documentSearch.png")));
            jPreviewButton.setToolTipText(Resources.global.getString("RECIPIENT_PREVIEW_TOOLTIP"));
            // Each action button registers this object, and actionPerformed tells them apart by
            // event source.
            jPreviewButton.addActionListener(this);
        }

        return jPreviewButton;
    }

    /**
     * This method initializes jSendButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getJSendButton() {
        if (jSendButton == null) {
            jSendButton = new JButton();
            jSendButton.setText(Resources.global.getString("RECIPIENT_SEND"));
            jSendButton.setIcon(new ImageIcon(this.getClass().getResource(
                    "/images/transferIn.png")));
            jSendButton.setToolTipText(Resources.global.getString("RECIPIENT_SEND_TOOLTIP"));
            jSendButton.addActionListener(this);
        }

        return jSendButton;

    }

    /**
     * This method initializes jReviewButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getJReviewButton() {
        if (jReviewButton == null) {
            jReviewButton = new JButton();
            jReviewButton.setText(Resources.global.getString("RECIPIENT_REVIEW"));
            jReviewButton.setIcon(new ImageIcon(this.getClass().getResource(
                    "/images/exportTransaction16.png")));
            jReviewButton.setToolTipText(Resources.global.getString("RECIPIENT_REVIEW_TOOLTIP"));
            jReviewButton.addActionListener(this);
        }

        return jReviewButton;
    }

    /**
     * This method initializes jCancelButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getJCancelButton() {
        if (jCancelButton == null) {
            jCancelButton = new JButton();
            jCancelButton.setText(Resources.global.getString("IDCANCEL"));
            jCancelButton.setIcon(new ImageIcon(this.getClass().getResource(
                    "/images/cancel.png")));
            jCancelButton.addActionListener(this);
        }

        return jCancelButton;

    }

    /**
     * This method initializes jConfirmMessagePanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJConfirmMessagePanel() {
        if (jConfirmMessagePanel == null) {
            jConfirmMessagePanel = new JPanel();
            jLabelConfirmMessage = new JLabel();

            // The warning icon comes from the current look and feel.
            Icon icon = UIManager.getIcon("OptionPane.warningIcon");
            jLabelConfirmMessage.setIcon(icon);
            jLabelConfirmMessage.setText(Resources.global.getString("ESIGNATURE_CONFIRM_REVIEW"));
            jLabelConfirmMessage.setPreferredSize(new Dimension(570, 70));
            jConfirmMessagePanel.add(jLabelConfirmMessage);
        }

        return jConfirmMessagePanel;
    }

    /***********/
    /* Classes */
    /***********/

    /**
     * Disabled cell renderer for right-aligned numbers.
     */
    private class DisabledNumberCellRenderer extends DisabledTableCellRenderer {

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        public DisabledNumberCellRenderer() {
            // Inherits the disabled-cell handling of DisabledTableCellRenderer and only aligns
            // numbers to the right.
            this.setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }

    /**
     * We want positive integer only in certain cells.
     */
    private class PositiveIntegerEditor extends DefaultCellEditor {

        /**
         * serialVersionUID
         */
        private static final long serialVersionUID = 1L;

        /**
         * Parsed result of the last stopCellEditing; null when editing has just started or the
         * field was left empty.
         */
        Integer value;

        public PositiveIntegerEditor() {
            super(new JTextField());
            ((JTextField) this.getComponent()).setHorizontalAlignment(JTextField.RIGHT);
        }

        /**
         * Because the cell's old number is dropped, committing an empty field stores null in the
         * cell instead of keeping the previous value.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            // reset the edited value
            this.value = null;
            // reset the border to black
            ((JComponent) this.getComponent()).setBorder(new LineBorder(Color.BLACK));
            // start editing with an empty text
            return super.getTableCellEditorComponent(table, "", isSelected, row, column);
        }

        /**
         * Examples: "7" sets value to 7 and ends editing; "0" or "-2" fail the positive check;
         * "abc" or "1.5" throw NumberFormatException, caught below. Any failure turns the border
         * red and returns false, so the table keeps the editor open.
         */
        @Override
        public boolean stopCellEditing() {
            // get string
            String s = (String) super.getCellEditorValue();
            // ignore if empty
            if ("".equals(s)) {
                // value is still null from getTableCellEditorComponent, so the model receives
                // null.
                return super.stopCellEditing();
            }

            // check for integer
            boolean fail = false;
            try {
                value = new Integer(s);
                // check for positive
                if (value.intValue() < 1)
                    fail = true;
            } catch (Exception e) {
                fail = true;
            }
            if (fail) {
                // show red lines
                ((JComponent) this.getComponent()).setBorder(new LineBorder(Color.red));
                // do not continue
                return false;
            } else {
                return super.stopCellEditing();
            }
        }

        @Override
        public Object getCellEditorValue() {
            // Returns the parsed Integer rather than the typed text, so the model gets an Integer
            // or null.
            return value;
        }

    }

    // Class to react to this.jTable.getColumnModel() changes
    private class SaveEditListener implements TableColumnModelListener {

        /**
         * Commits an open edit when a column is resized or dragged so the editor is not left over
         * a moved cell.
         */
        private JTable table;

        public SaveEditListener(JTable table) {
            this.table = table;
        }

        @Override
        public void columnAdded(TableColumnModelEvent e) {
        }

        @Override
        public void columnMarginChanged(ChangeEvent e) {
            if (table.isEditing()) {
                // If PositiveIntegerEditor rejects the text, this returns false and editing
                // continues.
                table.getCellEditor().stopCellEditing();
            }
        }

        @Override
        public void columnMoved(TableColumnModelEvent e) {
            if (table.isEditing()) {
                table.getCellEditor().stopCellEditing();
            }
        }

        @Override
        public void columnRemoved(TableColumnModelEvent e) {
        }

        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }

    }

}
