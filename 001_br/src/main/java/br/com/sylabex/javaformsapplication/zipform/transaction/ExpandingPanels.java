/*
 * Builds collapsible contact sections in Swing and carries data between them, the transaction and
 * the address book. The constructor fills two static parallel arrays, aps with ActionPanel headers
 * and panels with bodies built from each clstxContactPanel's fields; the static methods that read
 * them need it to have run first. getChanges turns every body into changed values keyed by field
 * ID and one clsContact per section, matches those against stored contacts from ContactsManager,
 * asks which to save, then imports the values. fillPanel copies a chosen contact into one section.
 * Components are matched by name: section acronym plus suffix.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.DataImporter;
import br.com.sylabex.javaformsapplication.zipform.FormMortgageCalculator;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.clstxContactPanel;
import br.com.sylabex.javaformsapplication.zipform.clstxContactsField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

/**
 * One instance lays out every section, but the arrays it fills are static and shared with the
 * static methods, so constructing a second instance replaces the sections that getChanges,
 * fillPanel and refreshPanel work on.
 */
public class ExpandingPanels extends MouseAdapter {

    /**
     * Section headers in list order. Entry j stays null when the source list holds null at j.
     * getPanelIndex maps a header back to its index, which is also its body's index in panels.
     */
    static ActionPanel aps[];
    /**
     * Section bodies, parallel to aps: panels[j] is the unnamed BorderLayout wrapper from
     * createNewPanel. When the descriptor has fields, the wrapper holds a GridBagLayout panel
     * named after the section in its center, and the lookups in getChanges, fillPanel and
     * createContacsList search for that named child.
     */
    static JPanel panels[];

    /**
     * Choices for every state combo. Code here treats index 0 as "no state": selections above 0
     * count as real, setTextField searches from index 1, and custom values are inserted at index
     * 1.
     */
    ArrayList<clsState> _stateList = null;
    private JButton jButtonAddFromContacts = null;

    /**
     * Contact passed to the last fillPanel call. The fill*Contact helpers read it here instead of
     * taking a parameter, so it must be set before they run; createContacsList reuses whatever
     * value it still holds.
     */
    private static clsContact tmpUseContact = null;

    /**
     * Month/day/year display form with slashes, used for date text the user edits. getStringToEdit
     * converts stored dates into it and addData converts back out of it.
     */
    private static SimpleDateFormat _format = new SimpleDateFormat("MM/dd/yyyy");
    /**
     * Stored date form of eight digits, year then month then day, with no separators. addData
     * writes date fields back in this form.
     */
    private static DateFormat zipDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Contacts harvested by getChanges, at most one per section, dropping sections with no name or
     * address content. checkForNewUpdateContacts sorts them into createNew and update. getChanges
     * nulls it at the end and the next call recreates it if needed.
     */
    private static ArrayList<clsContact> listOfContacts = new ArrayList<clsContact>();
    /**
     * Stored contacts that checkForNewUpdateContacts loads for matching; lives only for one
     * getChanges run.
     */
    private static ArrayList<Reportable> localDatabase = null;
    /**
     * Harvested contacts that matched a stored contact and differ from it; getChanges offers each
     * for update.
     */
    private static ArrayList<Reportable> update = null;
    /**
     * Harvested contacts with no stored match, or every harvested contact when nothing could be
     * loaded; getChanges offers each for creation.
     */
    private static ArrayList<Reportable> createNew = null;

    /**
     * Selected contact ID's for updating fields
     */
    public static LinkedHashMap<String, Integer> selContactIDs = new LinkedHashMap<String, Integer>();

    /**
     * Both arrays are sized from listPanels, so index j in aps and panels always refers to the
     * same descriptor. Each ActionPanel receives this instance.
     */
    public ExpandingPanels(ArrayList<clstxContactPanel> listPanels, ArrayList<clsState> stateList) {
        _stateList = stateList;
        assembleActionPanels(listPanels);
        assemblePanels(listPanels);
    }

    /**
     * Sets each header's selected flag to true and shows its body, in header order. CollapseAll
     * below does the same with false.
     */
    public void ExpandAll() {
        for (int j = 0; j < aps.length; j++) {
            aps[j].selected = true;
            togglePanelVisibilityOther(aps[j], true);
        }
    }

    public void CollapseAll() {
        for (int j = 0; j < aps.length; j++) {
            aps[j].selected = false;
            togglePanelVisibilityOther(aps[j], false);
        }
    }

    // Toggle the visibility of the panels.  And also repaint the body of the
    // ActionPanel
    private void togglePanelVisibilityOther(ActionPanel ap, boolean show) {
        // ap comes from aps on both callers, so the index found here is a valid position in
        // panels.
        int index = getPanelIndex(ap);
        panels[index].setVisible(show);

        Component tmpComp = null;
        JButton tmpButton = null;
        // Only unnamed buttons on the header go to setExpand; buttons that carry a name are left
        // in their current state.
        for (int ii = 0; ii < ap.getComponentCount(); ii++) {
            tmpComp = ap.getComponent(ii);
            if (tmpComp instanceof JButton) {
                tmpButton = (JButton) tmpComp;
                if (tmpButton.getName() == null) {
                    ap.setExpand(tmpButton);
                }
            }
        }

        // Revalidates the header's container so the layout reflows after the body appears or
        // disappears.
        ap.getParent().validate();
    }

    // Toggle the visibility of the panel and revalidate the parent
    public static void togglePanelVisibility(ActionPanel ap, boolean show) {
        // Precondition: ap must be an element of aps, since otherwise getPanelIndex returns -1 and
        // the array access throws. Unlike togglePanelVisibilityOther, this leaves the header's
        // buttons untouched.
        int index = getPanelIndex(ap);

        panels[index].setVisible(show);
        ap.getParent().validate();
    }

    // Map a panel to its index in the ActionPanel array
    private static int getPanelIndex(ActionPanel ap) {
        // Identity comparison: the same ActionPanel object, not an equal one, must be passed in.
        for (int j = 0; j < aps.length; j++) {
            if (ap == aps[j]) {
                return j;
            }
        }
        return -1;
    }

    // Build the ActionPanels
    private void assembleActionPanels(ArrayList<clstxContactPanel> listPanels) {
        clstxContactPanel tmpPanel = null;
        // Sized to the whole list so positions match panels even when a descriptor is null and its
        // header slot stays empty.
        aps = new ActionPanel[listPanels.size()];
        for (int j = 0; j < aps.length; j++) {
            tmpPanel = listPanels.get(j);
            if (tmpPanel != null) {
                aps[j] = new ActionPanel(tmpPanel, this);
            }
        }
    }

    // Dynamically build the GUI from clstxContactPanels
    //For given Panel dynamically build the GUI from ArrayList<clstxContactsFields>
    private JPanel createNewPanel(clstxContactPanel txContPanel) {
        // Always returns the wrapper. When the descriptor has no fields the wrapper stays empty,
        // with no named child for the lookups in getChanges or fillPanel to find.
        JPanel wrapperPanel = new JPanel(new BorderLayout());
        JPanel fieldsPanel = null;
        GridBagConstraints gbc = new GridBagConstraints();
        // One constraints object serves every row of this section; addComponents rewrites its
        // anchor and gridwidth for each label and editor pair.
        gbc.insets = new Insets(2, 1, 2, 1);
        gbc.weightx = 1;
        gbc.weighty = 1;
        clstxContactsField tmpField = null;
        JTextFieldMaxLength tmptextFiled = null;
        JComboBox jComboBoxState = null;
        JTextField tmpNumber = null;
        JTextFieldMaxLength tOver = null;
        JFormattedPhoneField jPhone = null;

        if (txContPanel.fieldsArray != null && txContPanel.fieldsArray.size() > 0) {
            fieldsPanel = new JPanel(new GridBagLayout());
            // Naming the field panel after the section acronym is what getChanges, fillPanel,
            // refreshPanel and updateParentPanel search for. Field names are that acronym plus a
            // suffix, for example b1 plus fname gives b1fname.
            fieldsPanel.setName(txContPanel.panelName);

            for (int i = 0; i < txContPanel.fieldsArray.size(); i++) {
                tmpField = (clstxContactsField) txContPanel.fieldsArray.get(i);
                if (tmpField != null) {
                    // fieldType picks the editor: 0 text, 1 editable state combo, 2 masked phone
                    // with a free-text alternative, 3 numeric field with a free-text alternative,
                    // 4 date panel. Any other value adds no row.
                    switch (tmpField.fieldType) {
                        case 0:
                            // Length limit comes from fieldSize; the stored value is also set as
                            // the text.
                            tmptextFiled = new JTextFieldMaxLength(tmpField.fieldValue, tmpField.fieldSize);
                            tmptextFiled.setName(tmpField.fieldName);
                            if (tmpField.fieldValue != null) {
                                tmptextFiled.setText(tmpField.fieldValue);
                            }
                            // Only fields flagged useFull refresh the section's header summary
                            // when they lose focus. The name checks below route name parts to
                            // fillFullName and address parts or the company name to
                            // fillFullAddress.
                            if (tmpField.useFull) {
                                final String ssname = tmpField.fieldName;
                                final JPanel parentPanel = fieldsPanel;
                                final String sArc = tmpField.acronim;
                                tmptextFiled.addFocusListener(new FocusListener() {

                                    @Override
                                    public void focusLost(FocusEvent e) {
                                        // Matching is case-insensitive against the section acronym
                                        // plus suffix, so a field named B1FNAME in section b1
                                        // still triggers the name summary.
                                        if (ssname.equalsIgnoreCase(sArc + "fname") || ssname.equalsIgnoreCase(sArc + "mname") || ssname.equalsIgnoreCase(sArc + "lname") || ssname.equalsIgnoreCase(sArc + "fullname")) {
                                            fillFullName(ssname, parentPanel, sArc);
                                        }

                                        // compname is grouped with the address parts because
                                        // fillFullAddress puts the company name on the header of
                                        // every section except prop.
                                        if (ssname.equalsIgnoreCase(sArc + "street") || ssname.equalsIgnoreCase(sArc + "city") || ssname.equalsIgnoreCase(sArc + "zip") || ssname.equalsIgnoreCase(sArc + "compname")) {
                                            fillFullAddress(ssname, parentPanel, sArc);
                                        }
                                    }

                                    @Override
                                    public void focusGained(FocusEvent e) {
                                    }
                                });
                            }
                            addComponents(new JLabel(tmpField.Description), tmptextFiled, fieldsPanel, gbc);
                            break;
                        case 1:
                            jComboBoxState = new JComboBox();
                            jComboBoxState.setName(tmpField.fieldName);
                            jComboBoxState.setPreferredSize(new Dimension(200, 20));
                            // Each combo gets its own model from a fresh array of _stateList, so
                            // inserting a custom entry below affects only this combo.
                            DefaultComboBoxModel model = new DefaultComboBoxModel(_stateList.toArray());
                            jComboBoxState.setModel(model);

                            jComboBoxState.setFont(new Font("Dialog", Font.PLAIN, 12));
                            // Editable so the user can type a state that is not in the list. Typed
                            // text that matches no item leaves the selected index at -1 with the
                            // text as the selected item, the case fillFullAddress and addData read
                            // as a custom state.
                            jComboBoxState.setEditable(true);
                            int nsel = 0;
                            boolean isFound = false;

                            // Preselects by comparing the stored value, ignoring case, with each
                            // state's full name and short name; nsel tracks the position so the
                            // first match is selected.
                            if (tmpField.fieldValue != null && tmpField.fieldValue.trim().length() > 0) {
                                for (clsState tmState : _stateList) {
                                    if (tmState._strState.equalsIgnoreCase(tmpField.fieldValue) || tmState._strShortname.equalsIgnoreCase(tmpField.fieldValue)) {
                                        jComboBoxState.setSelectedIndex(nsel);
                                        isFound = true;
                                        break;
                                    }
                                    nsel++;
                                }
                            }

                            // A non-empty stored value that matched nothing is kept as a choice:
                            // it becomes a new clsState whose name and short name both equal the
                            // text, inserted at index 1 right after the placeholder and selected.
                            // A stored XX therefore shows as item 1, XX.
                            if (!isFound && tmpField.fieldValue != null && tmpField.fieldValue.trim().length() > 0) {
                                clsState ostrate = new clsState();
                                ostrate._strShortname = tmpField.fieldValue;
                                ostrate._strState = tmpField.fieldValue;
                                model.insertElementAt(ostrate, 1);
                                jComboBoxState.setModel(model);
                                jComboBoxState.setSelectedIndex(1);
                            }

                            if (tmpField.useFull) {
                                final String ssname = tmpField.fieldName;
                                final JPanel parentPanel = fieldsPanel;
                                final String sArc = tmpField.acronim;
                                // Any selection change refreshes the address summary. The focus
                                // listener below refreshes only when this combo is the section's
                                // state field.
                                jComboBoxState.addItemListener(new ItemListener() {

                                    @Override
                                    public void itemStateChanged(ItemEvent e) {
                                        fillFullAddress(ssname, parentPanel, sArc);
                                    }
                                });

                                jComboBoxState.addFocusListener(new FocusListener() {

                                    @Override
                                    public void focusLost(FocusEvent e) {
                                        if (ssname.equalsIgnoreCase(sArc + "state")) {
                                            fillFullAddress(ssname, parentPanel, sArc);
                                        }
                                    }

                                    @Override
                                    public void focusGained(FocusEvent e) {
                                        // With the placeholder selected, the editor text is
                                        // selected on focus, so typing replaces it instead of
                                        // appending.
                                        if (((JComboBox) e.getSource()).getSelectedIndex() == 0) {
                                            ((JComboBox) e.getSource()).getEditor().selectAll();
                                        }
                                    }
                                });

                                // Applies the same placeholder text selection after an action
                                // event, such as the user committing a choice.
                                jComboBoxState.addActionListener(new ActionListener() {

                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                        if (((JComboBox) e.getSource()).getSelectedIndex() == 0) {
                                            ((JComboBox) e.getSource()).getEditor().selectAll();
                                        }
                                    }
                                });
                            }
                            addComponents(new JLabel(tmpField.Description), jComboBoxState, fieldsPanel, gbc);
                            break;
                        case 2:
                            // A ParseException from building the phone field abandons the whole
                            // row, so neither the label nor either input is added for this field.
                            try {
                                jPhone = new JFormattedPhoneField();
                                jPhone.setName(tmpField.fieldName);
                                jPhone.setVisible(true);
                                jPhone.addKeyListener(new KeyListener() {

                                    @Override
                                    public void keyTyped(KeyEvent e) {
                                    }

                                    @Override
                                    public void keyReleased(KeyEvent e) {
                                    }

                                    // Space swaps the masked phone field for its free-text
                                    // overwrite input: the phone field hides, and the sibling
                                    // named with a trailing t (b1cell to b1cellt) is shown,
                                    // focused and repainted.
                                    @Override
                                    public void keyPressed(KeyEvent e) {
                                        switch (e.getKeyCode()) {
                                            case KeyEvent.VK_SPACE:
                                                String ename = ((JFormattedPhoneField) e.getComponent()).getName();
                                                ename += "t";
                                                ((JFormattedPhoneField) e.getComponent()).setVisible(false);

                                                // The parent is the holder from
                                                // createOverWritePanel, which holds only this field
                                                // and its overwrite input.
                                                JPanel parent = (JPanel) e.getComponent().getParent();
                                                Component tmpComp = null;
                                                JTextFieldMaxLength tmpText = null;

                                                for (int ii = 0; ii < parent.getComponentCount(); ii++) {
                                                    tmpComp = parent.getComponent(ii);
                                                    if (tmpComp != null) {
                                                        String sNAme1 = tmpComp.getName();

                                                        if (sNAme1 != null && sNAme1.trim().equalsIgnoreCase(ename)) {
                                                            tmpText = (JTextFieldMaxLength) tmpComp;
                                                            tmpText.setVisible(true);
                                                            tmpText.requestFocus();
                                                            refreshPanel(parent);
                                                            break;
                                                        }
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                });

                                // The overwrite input starts hidden and holds the raw stored text.
                                // Passing an empty calName means Escape restores only the phone
                                // field.
                                tOver = createOverWriteInput(tmpField.fieldName, 20, 2, tmpField.fieldValue, "");
                                tOver.setVisible(false);
                                if (tmpField.fieldValue != null) {
                                    // A stored value that fits the phone mask goes into the masked
                                    // field, stripped of punctuation by parsePhone. Otherwise the
                                    // masked field hides and the raw text shows in the overwrite
                                    // input, so 1234567890 stays masked while 123-456-7890 appears
                                    // as typed text.
                                    if (checkValue(tmpField.fieldValue)) {
                                        jPhone.setText(parsePhone(tmpField.fieldValue));
                                    } else {
                                        jPhone.setVisible(false);
                                        tOver.setVisible(true);
                                    }
                                }

                                // Holder named fieldName plus pnl. getChanges and the fill helpers
                                // look inside it and use whichever of the two inputs is visible.
                                JPanel tpanel = createOverWritePanel(tmpField.fieldName);
                                tpanel.add(jPhone);
                                tpanel.add(tOver);
                                addComponents(new JLabel(tmpField.Description), tpanel, fieldsPanel, gbc);
                            } catch (ParseException e) {
                            }
                            break;
                        case 3:
                            tmpNumber = new JTextField();
                            tmpNumber.setName(tmpField.fieldName);
                            tmpNumber.setPreferredSize(new Dimension(200, 20));
                            // The numeric document takes the field's decimal count and size, so
                            // input is shaped by those descriptor values.
                            tmpNumber.setDocument(new FormMortgageCalculator.NumericDocument(tmpField.decimal, false, tmpField.fieldSize));
                            tmpNumber.addKeyListener(new KeyListener() {

                                @Override
                                public void keyTyped(KeyEvent e) {
                                }

                                @Override
                                public void keyReleased(KeyEvent e) {
                                }

                                @Override
                                public void keyPressed(KeyEvent e) {
                                    // Same Space-key swap as the phone field: hides the numeric
                                    // field and shows and focuses its overwrite input named with a
                                    // trailing t.
                                    switch (e.getKeyCode()) {
                                        case KeyEvent.VK_SPACE:
                                            String ename = ((JTextField) e.getComponent()).getName();
                                            ename += "t";
                                            ((JTextField) e.getComponent()).setVisible(false);

                                            JPanel parent = (JPanel) e.getComponent().getParent();
                                            Component tmpComp = null;
                                            JTextFieldMaxLength tmpText = null;

                                            for (int ii = 0; ii < parent.getComponentCount(); ii++) {
                                                tmpComp = parent.getComponent(ii);
                                                if (tmpComp != null) {
                                                    String sNAme1 = tmpComp.getName();

                                                    if (sNAme1 != null && sNAme1.trim().equalsIgnoreCase(ename)) {
                                                        tmpText = (JTextFieldMaxLength) tmpComp;
                                                        tmpText.setVisible(true);
                                                        tmpText.requestFocus();
                                                        refreshPanel(parent);
                                                        break;
                                                    }
                                                }
                                            }

                                            break;
                                    }
                                }
                            });

                            tOver = createOverWriteInput(tmpField.fieldName, 20, 2, tmpField.fieldValue, "");
                            tOver.setVisible(false);
                            if (tmpField.fieldValue != null) {
                                // A non-empty value that Double.parseDouble accepts goes into the
                                // numeric field. Any other non-null value, blank text included,
                                // shows in the overwrite input instead; a null value leaves the
                                // numeric field on show and the overwrite input hidden.
                                if (tmpField.fieldValue.trim().length() > 0 && checkIfNumber(tmpField.fieldValue)) {
                                    tmpNumber.setText(tmpField.fieldValue);
                                    tmpNumber.setVisible(true);
                                } else {
                                    tmpNumber.setVisible(false);
                                    tOver.setVisible(true);
                                }
                            }

                            JPanel tpanel = createOverWritePanel(tmpField.fieldName);
                            tpanel.add(tmpNumber);
                            tpanel.add(tOver);
                            addComponents(new JLabel(tmpField.Description), tpanel, fieldsPanel, gbc);
                            break;
                        case 4:
                            // Stored eight-digit dates become month/day/year text for editing; see
                            // getStringToEdit.
                            String strDate = getStringToEdit(tmpField.fieldValue);
                            // The date panel gets the field name, display text and inFreeText
                            // flag; its internal components are what getChanges later reads by
                            // name.
                            JDatePanel jPanelDate = new JDatePanel(tmpField.fieldName, strDate, tmpField.inFreeText);
                            addComponents(new JLabel(tmpField.Description), jPanelDate, fieldsPanel, gbc);
                        default:
                            break;
                    }

                }
            }

            // The named field panel is only added when there are fields, which is why the wrapper
            // itself never carries the section name.
            wrapperPanel.add(fieldsPanel, BorderLayout.CENTER);
        }

        return wrapperPanel;
    }

    /**
     * Accepts whatever Double.parseDouble accepts, so 12.5, 1e3 and text with surrounding spaces
     * pass, while 1,000 fails because of the comma.
     */
    private boolean checkIfNumber(String in) {
        try {
            Double.parseDouble(in);
        } catch (NumberFormatException ex) {
            return false;
        }

        return true;
    }

    private JPanel createOverWritePanel(String name) {
        JPanel tpanel = new JPanel();
        // The pnl suffix is how fillBuyerContact and its siblings spot a holder and look inside it
        // for the visible input.
        tpanel.setName(name + "pnl");
        tpanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // Horizontal box layout places the two inputs side by side; only one is visible at a time,
        // so the row shows a single editor.
        BoxLayout box1 = new BoxLayout(tpanel, BoxLayout.X_AXIS);
        tpanel.setLayout(box1);
        tpanel.setOpaque(false);
        return tpanel;
    }

    /**
     * The mask has ten digit slots around literal brackets and a dash, then six any-character
     * slots, and literals are not expected in the input. The value passes when its first ten
     * characters are digits: 1234567890 passes, while 123-456-7890 fails when the dash reaches a
     * digit slot. Characters beyond the sixteenth are ignored.
     */
    private boolean checkValue(String s) {
        boolean nRet = true;
        try {
            formatString(s, "(###)###-####******");
        } catch (ParseException e) {
            nRet = false;
        }
        return nRet;
    }

    public static String formatString(String string, String mask) throws ParseException {
        // MaskFormatter mask syntax: # takes a digit, * takes any character, and other characters
        // are literals that the formatter inserts.
        MaskFormatter mf = new MaskFormatter(mask);
        // Tells the formatter the value has no literals of its own, so valueToString inserts the
        // brackets and dash itself and treats the input as only the characters for the slots.
        mf.setValueContainsLiteralCharacters(false);
        return mf.valueToString(string);
    }

    /**
     * Turns stored eight-digit year-month-day text into month/day/year for display. Text that
     * fails to parse is returned unchanged, and null or empty text becomes an empty string, so
     * callers never get null.
     */
    public String getStringToEdit(String zipDate) {
        if (zipDate != null && zipDate.length() != 0) {

            try {
                // The shared zipDateFormat is lenient by default, so out-of-range parts roll over
                // into a valid date instead of failing.
                Date date = (Date) zipDateFormat.parseObject(zipDate);
                zipDate = _format.format(date);
            } catch (ParseException e) {
            }

        } else {
            zipDate = "";
        }
        return zipDate;
    }

    /**
     * Rebuilds the header summary for an address-style section by reading the street, city, zip,
     * state and company components that are direct children of panel. The prop section shows the
     * assembled address; every other section shows its company name. Components matched by those
     * names must be JTextFieldMaxLength, or JComboBox for state, or the casts throw.
     */
    private static void fillFullAddress(String name, JPanel panel, String acr) {
        Component tmpComp = null;
        JTextFieldMaxLength tmpText = null;
        JTextFieldMaxLength tmpTextFull = null;
        JTextFieldMaxLength tmpCityState = null;
        JTextFieldMaxLength tmpCityStateZip = null;
        JTextFieldMaxLength tmpCompCityState = null;
        JComboBox tmpCombo = null;

        String sCompanyName = "";
        String sStreet = "";
        String sCity = "";
        String sZip = "";
        String sState = "";

        for (int ii = 0; ii < panel.getComponentCount(); ii++) {
            tmpComp = panel.getComponent(ii);
            if (tmpComp != null) {
                String sNAme1 = tmpComp.getName();
                if (sNAme1 != null) {
                    if (sNAme1.equalsIgnoreCase(acr + "street")) {
                        tmpText = (JTextFieldMaxLength) tmpComp;
                        sStreet = tmpText.getText();
                    }
                    if (sNAme1.equalsIgnoreCase(acr + "city")) {
                        tmpText = (JTextFieldMaxLength) tmpComp;
                        sCity = tmpText.getText();
                    }
                    if (sNAme1.equalsIgnoreCase(acr + "zip")) {
                        tmpText = (JTextFieldMaxLength) tmpComp;
                        sZip = tmpText.getText();
                    }
                    // State text depends on the combo: a real selection above 0 gives the short
                    // name, typed text at index -1 gives that text, and the placeholder gives an
                    // empty string.
                    if (sNAme1.equalsIgnoreCase(acr + "state")) {
                        tmpCombo = (JComboBox) tmpComp;
                        if (tmpCombo.getSelectedIndex() > 0) {
                            sState = ((clsState) tmpCombo.getSelectedItem())._strShortname;
                        } else if (tmpCombo.getSelectedItem() != null && tmpCombo.getSelectedIndex() == -1) {
                            sState = (String) tmpCombo.getSelectedItem();
                        }
                    }
                    if (sNAme1.equalsIgnoreCase(acr + "compname")) {
                        tmpText = (JTextFieldMaxLength) tmpComp;
                        sCompanyName = tmpText.getText();
                    }
                    if (sNAme1.equalsIgnoreCase(acr + "fulladdress")) {
                        tmpTextFull = (JTextFieldMaxLength) tmpComp;
                    }
                    if (sNAme1.equalsIgnoreCase(acr + "citystate")) {
                        tmpCityState = (JTextFieldMaxLength) tmpComp;
                    }
                    if (sNAme1.equalsIgnoreCase(acr + "citystatezip")) {
                        tmpCityStateZip = (JTextFieldMaxLength) tmpComp;
                    }
                    if (sNAme1.equalsIgnoreCase(acr + "compcitystate")) {
                        tmpCompCityState = (JTextFieldMaxLength) tmpComp;
                    }

                }
            }
        }

        if (sStreet == null) {
            sStreet = "";
        }
        if (sCity == null) {
            sCity = "";
        }
        if (sState == null) {
            sState = "";
        }
        if (sZip == null) {
            sZip = "";
        }

        // Result is street, space, city, comma, state, space, zip with each part trimmed and then
        // the whole trimmed. With only city C filled in, the result is "C,".
        String strFullAddress = "";
        if (sStreet.trim().length() > 0 || sCity.trim().length() > 0 || sState.trim().length() > 0 || sZip.trim().length() > 0) {
            // Blank parts still leave their separators, which is why a lone city keeps its
            // trailing comma after trimming.
            strFullAddress = (sStreet.trim() + " " + sCity.trim() + "," + sState.trim() + " " + sZip.trim()).trim();
        }

        // The company name is the default label text, replaced by the address only for the prop
        // section.
        String value = sCompanyName;
        if (acr.equalsIgnoreCase("prop")) {
            value = strFullAddress;
        }

        // The header label is named acronym plus lbl and lives on the ActionPanel, not in panel,
        // so updateParentPanel finds it through aps.
        updateParentPanel(panel, acr + "lbl", value);
    }

    /**
     * Rebuilds a person's header summary from the name-part components and keeps the section's
     * full-name field in step with those parts. The name argument is not read, which lets the fill
     * helpers pass an empty string.
     */
    private static void fillFullName(String name, JPanel panel, String acr) {
        Component tmpComp = null;
        JTextFieldMaxLength tmpText = null;
        JTextFieldMaxLength tmpTextFull = null;
        String sFirst = "";
        String sMiddle = "";
        String sLast = "";
        String sFullName = "";

        for (int ii = 0; ii < panel.getComponentCount(); ii++) {
            tmpComp = panel.getComponent(ii);
            if (tmpComp != null) {
                String sNAme1 = tmpComp.getName();
                if (sNAme1 != null) {
                    if (sNAme1.equalsIgnoreCase(acr + "fname")) {
                        tmpText = (JTextFieldMaxLength) tmpComp;
                        sFirst = tmpText.getText();
                    }
                    if (sNAme1.equalsIgnoreCase(acr + "mname")) {
                        tmpText = (JTextFieldMaxLength) tmpComp;
                        sMiddle = tmpText.getText();
                    }
                    if (sNAme1.equalsIgnoreCase(acr + "lname")) {
                        tmpText = (JTextFieldMaxLength) tmpComp;
                        sLast = tmpText.getText();
                    }
                    if (sNAme1.equalsIgnoreCase(acr + "fullname")) {
                        tmpTextFull = (JTextFieldMaxLength) tmpComp;
                        sFullName = tmpTextFull.getText();
                    }

                }
            }
        }

        // Parts are trimmed and joined with single spaces, so an empty middle name leaves two
        // spaces between first and last, for example "F  L".
        String sValue = (sFirst.trim() + " " + sMiddle.trim() + " " + sLast.trim()).trim();

        // The full-name field is overwritten only when some part has text, so a full name typed on
        // its own survives when all parts are blank.
        if (tmpTextFull != null && (sFirst.trim().length() > 0 || sMiddle.trim().length() > 0 || sLast.trim().length() > 0)) {
            tmpTextFull.setText(sValue);
        }

        // With all parts blank, the header falls back to the full-name field's text.
        if (sFirst.trim().length() == 0 && sMiddle.trim().length() == 0 && sLast.trim().length() == 0 && sFullName.trim().length() > 0) {
            sValue = sFullName.trim();
        }

        updateParentPanel(panel, acr + "lbl", sValue);

    }

    public boolean isValidDate(String inDate) {

        if (inDate == null) {
            return false;
        }

        //set the format to use as a constructor argument
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

        // Non-lenient parsing rejects out-of-range values such as month 13 instead of rolling them
        // into the next year.
        dateFormat.setLenient(false);

        try {
            //parse the inDate parameter
            dateFormat.parse(inDate.trim());
        } catch (ParseException pe) {
            return false;
        }
        return true;
    }

    private static String parsePhone(String propValue) {
        String nRet = propValue;
        if (propValue != null) {
            // Strips brackets, dashes, dots, spaces and underscores, so "(123) 456-7890" becomes
            // 1234567890. A mask rendered with only underscore placeholders reduces to an empty
            // string.
            propValue = propValue.replace("(", "");
            propValue = propValue.replace(")", "");
            propValue = propValue.replace("-", "");
            propValue = propValue.replace(".", "");
            propValue = propValue.replace(" ", "");
            propValue = propValue.replace("_", "");

            nRet = propValue;

        } else {
            // null maps to an empty string, so callers can compare or trim the result without a
            // null check.
            nRet = "";
        }
        return nRet;
    }

    /**
     * Returns a formatter for a valid mask; an invalid mask prints the parse message and
     * terminates the JVM with status -1 instead of returning.
     */
    protected MaskFormatter createFormatter(String mask) {
        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter(mask);
        } catch (ParseException exc) {
            System.err.println("formatter is bad: " + exc.getMessage());
            System.exit(-1);
        }
        return formatter;

    }

    // Create the panels for the ActionPanels
    private void assemblePanels(ArrayList<clstxContactPanel> listPanels) {
        // Builds one body per descriptor in list order, so panels[i] pairs with aps[i] from
        // assembleActionPanels.
        panels = new JPanel[listPanels.size()];
        clstxContactPanel tmpPanel = null;
        for (int i = 0; i < listPanels.size(); i++) {
            tmpPanel = (clstxContactPanel) listPanels.get(i);
            panels[i] = createNewPanel(tmpPanel);
        }
    }

    /**
     * Adds one form row: c1 anchored east with RELATIVE width as next-to-last, then c2 anchored
     * west with REMAINDER, which ends the row so the next call starts a new one.
     */
    private void addComponents(Component c1, Component c2,
            Container c, GridBagConstraints gbc) {

        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridwidth = GridBagConstraints.RELATIVE; // next-to-last
        c.add(c1, gbc);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER; // end row
        c.add(c2, gbc);
    }

    // Create the GUI
    public JPanel getComponent() {
        // Stacks each header directly above its body, full width, one per grid row. Every body
        // starts hidden until its header or ExpandAll shows it.
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(1, 3, 0, 3); //top, left, bottom, right
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER puts every added component on its own row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        for (int j = 0; j < aps.length; j++) {
            panel.add(aps[j], gbc);
            panel.add(panels[j], gbc);

            panels[j].setVisible(false);
        }

        // Pad the bottom of the area where the GridBagLayout is assembled.
        JLabel padding = new JLabel();
        // weighty on the final filler alone makes it take the spare height, keeping the sections
        // packed at the top.
        gbc.weighty = 1;
        panel.add(padding, gbc);

        return panel;
    }

    //Get changed fields from all panels
    public static void getChanges() {
        // Harvests every section in a fixed order: read components into dataMap and
        // listOfContacts, classify contacts, run the address-book dialogs and save, then import
        // field changes into the document. It ends by resetting all static harvest state,
        // including selContactIDs.
        JPanel tmpPanel = null;
        ActionPanel tmpAction = null;
        JPanel tmpPanel1 = null;

        Component tmpComp = null;

        clstxContactPanel txContactPanel = null;

        String sPanelName = "";
        String sCompName = "";

        clsContact tmpContact = null;

        if (listOfContacts != null) {
            listOfContacts.clear();
        }

        // Field ID to new value, in insertion order. addData enters only fields whose value
        // differs from the stored fieldValue; accepted new contacts can add a rebuilt full name
        // here as well.
        LinkedHashMap<Integer, clsTXData> dataMap = new LinkedHashMap<Integer, clsTXData>();

        for (int i = 0; i < panels.length; i++) {
            //If contact exists retrieve panel name
            sPanelName = panels[i].getName();
            if (sPanelName != null) {
                tmpPanel = panels[i];
            } else {
                // Wrappers are unnamed, so the section is found through the first named JPanel
                // inside, and that name becomes the acronym for the field lookups below.
                for (int ii = 0; ii < panels[i].getComponentCount(); ii++) {
                    tmpComp = panels[i].getComponent(ii);
                    if (tmpComp instanceof JPanel) {
                        tmpPanel1 = (JPanel) tmpComp;
                        String sName = tmpPanel1.getName();
                        if (sName != null) {
                            tmpPanel = tmpPanel1;
                            sPanelName = sName;
                            break;
                        }
                    }
                }
            }

            // aps[i] supplies the descriptor whose field list drives matching, relying on aps and
            // panels sharing indexes.
            if (tmpPanel != null) {
                tmpAction = aps[i];
                //get corespondnet clstxContactPanel from ActionPanel,containing information for contact (panel)
                txContactPanel = tmpAction.pnlContact;
                if (txContactPanel.fieldsArray != null) {
                    tmpContact = new clsContact();
                    // A section linked to a known contact through selContactIDs carries that ID so
                    // it is matched as an existing record. Otherwise the ID keeps clsContact's
                    // default, and checkForNewUpdateContacts treats -1 as a contact not yet
                    // stored.
                    if (selContactIDs != null && selContactIDs.containsKey(sPanelName)) {
                        int nId = selContactIDs.get(sPanelName);
                        tmpContact.ID = nId;
                    }

                    //process panel
                    for (int ii = 0; ii < tmpPanel.getComponentCount(); ii++) {
                        tmpComp = tmpPanel.getComponent(ii);
                        sCompName = tmpComp.getName();

                        // Named JPanel children include the pnl holders. Only visible inner
                        // components are read, so of a masked field and its overwrite input only
                        // the one on show counts, matched by field name or field name plus t.
                        if (sCompName != null && tmpComp instanceof JPanel) {
                            JPanel datePanel = (JPanel) tmpComp;

                            for (int j = 0; j < datePanel.getComponentCount(); j++) {
                                tmpComp = datePanel.getComponent(j);
                                sCompName = tmpComp.getName();
                                if (sCompName != null && tmpComp.isVisible()) {
                                    for (clstxContactsField ofield : txContactPanel.fieldsArray) {
                                        if (sCompName != null && (sCompName.equalsIgnoreCase(ofield.fieldName) || sCompName.equalsIgnoreCase(ofield.fieldName + "t"))) {
                                            addData(dataMap, ofield, sCompName, tmpComp, sPanelName, tmpContact);
                                        }
                                    }
                                }
                            }
                        } else // Go through every text field and check for changes
                        {
                            // Direct children such as text fields and combos must match a field
                            // name exactly, ignoring case; unnamed labels never match.
                            for (clstxContactsField ofield : txContactPanel.fieldsArray) {
                                sCompName = tmpComp.getName();
                                if (sCompName != null && sCompName.equalsIgnoreCase(ofield.fieldName)) {
                                    addData(dataMap, ofield, sCompName, tmpComp, sPanelName, tmpContact);
                                }

                            }
                        }
                    }
                    if (listOfContacts == null) {
                        listOfContacts = new ArrayList<>();
                    }
                    // A contact is kept only if a name part, full name, company, street, city,
                    // state or full address has content. Commas are removed first, so a state or
                    // full address that is only "," counts as empty. Phones or email alone do not
                    // keep it.
                    if (tmpContact != null && (tmpContact._strFirstName.trim().length() > 0 || tmpContact._strMiddleName.trim().length() > 0 || tmpContact._strLastName.trim().length() > 0 || tmpContact._strFullName.trim().length() > 0 || tmpContact._strCompanyName.trim().length() > 0 || tmpContact._strAddress1.trim().length() > 0 || tmpContact._strCity.trim().length() > 0 || (tmpContact._strState != null && tmpContact._strState.replace(",", "").trim().length() > 0) || tmpContact._strFullAddress.replace(",", "").trim().length() > 0)) {
                        listOfContacts.add(tmpContact);
                    }
                }
            }

        }

        // Fills createNew and update from listOfContacts; the dialogs below depend on those lists.
        checkForNewUpdateContacts();
        //Check if contact list contains contact or fields were changed		
        boolean showConfirm = false;
        // Prompts only when something was harvested and at least one contact is new or changed.
        if ((listOfContacts != null && listOfContacts.size() > 0) && ((createNew != null && createNew.size() > 0) || (update != null && update.size() > 0))) {
            // Option positions matter below: 0 is yes, 1 yes to all, 2 no, 3 no to all, by their
            // resource keys. Choosing 3 skips the whole save block.
            String[] options = new String[]{Resources.global.getString("TX_INFO_YES"), Resources.global.getString("TX_INFO_YES_ALL"), Resources.global.getString("TX_INFO_NO"), Resources.global.getString("TX_INFO_NO_ALL")};
            int result = JOptionPane.showOptionDialog(null, Resources.global.getString("TX_ADDRESS_BOOK_CHANGED"), "", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);

            // Choices 0 and 2 turn on per-contact confirmation; choice 1 leaves it off, so
            // contacts are accepted without yes/no prompts, though split and update-option dialogs
            // can still appear.
            if (result < 3) {
                switch (result) {
                    case 0:
                        showConfirm = true;
                        break;
                    case 2:
                        showConfirm = true;
                        break;
                }

                // Saving goes through this manager; accepted contacts collect in newArray and are
                // saved together in one call.
                ContactsManager cm = new ContactsManager(MainPanel.getInstance());
                boolean success = false;
                clsContact tcontact = null;
                ArrayList<Reportable> newArray = null;

                int result1 = -1;
                String strName = "";

                if (createNew != null && createNew.size() > 0) {
                    for (int i = 0; i < createNew.size(); i++) {
                        // From the second contact on, unless yes to all was chosen, the four-way
                        // question is asked again. -1 from no to all or closing stops the loop, 2
                        // skips this contact, 0 confirms each one and 1 stops all further
                        // prompting.
                        if (i > 0 && result != 1) {
                            result = showAgain();
                            showConfirm = (result == 0);
                            if (result == -1) {
                                break;
                            }
                            if (result == 2) {
                                continue;
                            }

                        }

                        tcontact = (clsContact) createNew.get(i);

                        if (showConfirm) {
                            // The name shown in the confirmation is the trimmed parts joined with
                            // spaces, or the full name when every part is blank.
                            strName = tcontact._strFirstName.trim() + " " + tcontact._strMiddleName.trim() + " " + tcontact._strLastName.trim();
                            if (strName.trim().length() == 0) {
                                strName = tcontact._strFullName.trim();
                            }
                            result1 = JOptionPane.showConfirmDialog(null, MessageFormat.format(Resources.global.getString("TX_ADDRESS_BOOK_NEW"), strName, tcontact._strCompanyName.trim()), "", JOptionPane.YES_NO_OPTION);
                        } else {
                            result1 = JOptionPane.YES_OPTION;
                        }

                        if (result1 == JOptionPane.YES_OPTION) {

                            // Fills missing name or address parts from the full values and sets
                            // the split flags; either flag being set brings up the split dialog
                            // for correction.
                            splitFullNameAddressNew(tcontact);
                            int result2 = -1;
                            if (tcontact.splitName == false && tcontact.splitAddress == false) {
                                result2 = JOptionPane.YES_OPTION;
                            } else {
                                result2 = showSplitScreen(tcontact);
                            }
                            if (result2 == JOptionPane.YES_OPTION) {
                                // Encodes the text fields for the save and fills in a blank member
                                // ID; the same object is returned.
                                tcontact = prepareContact(tcontact);
                                if (newArray == null) {
                                    newArray = new ArrayList();
                                }
                                newArray.add(tcontact);
                                // fullfieldId is set by addData when the section has a fullname
                                // field. After acceptance, that field in the transaction is
                                // replaced by first, optional middle and last joined with single
                                // spaces.
                                if (tcontact.fullfieldId > -1) {
                                    String newFullValue = tcontact._strFirstName.trim();
                                    if (tcontact._strMiddleName.trim().length() > 0) {
                                        newFullValue += (" " + tcontact._strMiddleName.trim());
                                    }
                                    newFullValue += (" " + tcontact._strLastName.trim());

                                    clsTXData tData = new clsTXData();
                                    // The parts have just been through prepareContact's xmlEncode,
                                    // so they are passed through XmlUtil.xmlDecode before going
                                    // into dataMap.
                                    tData.value = XmlUtil.xmlDecode(newFullValue.trim());
                                    dataMap.put((int) tcontact.fullfieldId, tData);
                                }
                            }

                        }

                    }
                }

                if (update != null && update.size() > 0) {
                    if (result != 3) {
                        for (int i = 0; i < update.size(); i++) {
                            // A plain no at the first prompt skips the first update, and resetting
                            // result to -1 makes the next pass ask again through showAgain.
                            if (result == 2) {
                                result = -1;
                            } else {
                                if (i > 0 && result != 1) {
                                    result = showAgain();
                                    showConfirm = (result == 0);
                                    if (result == -1) {
                                        break;
                                    }
                                    if (result == 2) {
                                        result = -1;
                                        continue;
                                    }
                                }
                                tcontact = (clsContact) update.get(i);
                                if (showConfirm) {
                                    strName = tcontact._strFirstName.trim() + " " + tcontact._strMiddleName.trim() + " " + tcontact._strLastName.trim();
                                    if (strName.trim().length() == 0) {
                                        strName = tcontact._strFullName.trim();
                                    }
                                    result1 = JOptionPane.showConfirmDialog(null, MessageFormat.format(Resources.global.getString("TX_ADDRESS_BOOK_UPDATE"), strName, tcontact._strCompanyName.trim()), "", JOptionPane.YES_NO_OPTION);
                                } else {
                                    result1 = JOptionPane.YES_OPTION;
                                }
                                if (result1 == JOptionPane.YES_OPTION) {
                                    // Asks whether to update the stored record or create a
                                    // duplicate before any split. Cancelling returns -1, which
                                    // leaves the contact updating the existing record.
                                    int nSel = showOptionScreen();
                                    splitFullNameAddressNew(tcontact);
                                    int result2 = -1;
                                    if (tcontact.splitName == false && tcontact.splitAddress == false) {
                                        result2 = JOptionPane.YES_OPTION;
                                    } else {
                                        result2 = showSplitScreen(tcontact);
                                    }
                                    if (result2 == JOptionPane.YES_OPTION) {
                                        // Choice 1, the create-duplicate option, clears the ID to
                                        // -1, the value this code uses for contacts not yet
                                        // stored.
                                        if (nSel == 1) {
                                            tcontact.ID = -1;
                                        }
                                        tcontact = prepareContact(tcontact);
                                        if (newArray == null) {
                                            newArray = new ArrayList();
                                        }

                                        newArray.add(tcontact);

                                    }

                                }
                            }

                        }
                    }
                }

                // New and updated contacts go out in one save; the wait dialog is cleared and a
                // single message reports success or failure.
                if (newArray != null && newArray.size() > 0) {
                    success = cm.saveContact(newArray);
                    MainPanel.get_webService().setShowWaitDialog(null);
                    JOptionPane.showMessageDialog(null, Resources.global.getString((success) ? "TX_CONTACTS_SUCCESSFUL" : "TX_CONTACTS_FAILED"));
                }
            }

        }

        // Field values are imported even when no contact dialog ran, for example when every
        // harvested contact was unchanged.
        if (dataMap != null && dataMap.size() > 0) {

            // A document is created first when none is open, so the import always has a target.
            if (MainPanel.getInstance()._Document == null) {
                MainPanel.getInstance().createDocument();
            }

            DataImporter.importIntoTransaction(dataMap, true, false, false);
            if (MainPanel.getInstance()._Document != null) {
                // After importing, the document is flagged modified and the current form, if any,
                // is recalculated so dependent fields reflect the new values.
                MainPanel.getInstance()._Document.setModified(true);
                if (MainPanel.getInstance()._spyglassPanel.getCurrentForm() != null) {
                    ClsFormDetail txDetail = MainPanel.getInstance()._spyglassPanel.getCurrentForm();
                    txDetail.getLanForm().recalcAll(0);
                }
            }
        }
        // cleanup
        listOfContacts = null;
        // Static harvest state is dropped so the next call starts from scratch; clearing
        // selContactIDs means contact links apply to one harvest only.
        localDatabase = null;
        update = null;
        createNew = null;
        selContactIDs.clear();
    }

    private static int showAgain() {
        int nRet = -1;
        String[] options1 = new String[]{Resources.global.getString("TX_INFO_YES"), Resources.global.getString("TX_INFO_YES_ALL"), Resources.global.getString("TX_INFO_NO"), Resources.global.getString("TX_INFO_NO_ALL")};
        int result3 = JOptionPane.showOptionDialog(null, Resources.global.getString("TX_ADDRESS_BOOK_CHANGED"), "", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options1, options1[0]);
        // Returns 0, 1 or 2 as chosen; both no to all (3) and closing the dialog (-1) come back as
        // -1, which callers treat as stop.
        if (result3 != 3) {
            nRet = result3;
        }
        return nRet;
    }

    /**
     * Converts one component's value for ofield. It adds an entry to dataMap when the value
     * differs, ignoring case, from the stored fieldValue, and copies the value into tmpContact
     * through setValueToContact. The component's class must match fieldType, or the casts throw.
     */
    private static void addData(LinkedHashMap<Integer, clsTXData> dataMap,
            clstxContactsField ofield, String sCompName, Component tmpComp, String sPanelName, clsContact tmpContact) {
        JTextFieldMaxLength tmpText = null;
        JFormattedPhoneField tmpPhone = null;
        JComboBox tmpCombo = null;
        JTextField tmpNumber = null;
        JFormattedDateField tmpDate = null;

        String sStateAbr = "";
        String sState = "";

        clsTXData tmpTXData = new clsTXData();
        switch (ofield.fieldType) {
            case 0: // text
                tmpText = (JTextFieldMaxLength) tmpComp;
                tmpTXData.value = tmpText.getText();

                if (!tmpText.getText().equalsIgnoreCase(ofield.fieldValue)) {
                    dataMap.put((int) ofield.fieldID, tmpTXData);
                }
                setValueToContact(tmpContact, sCompName, tmpText.getText(), sPanelName);
                // Remembers which field holds the section's full name so getChanges can overwrite
                // it after a new contact is split and accepted.
                if (sCompName.equalsIgnoreCase(sPanelName + "fullname")) {
                    tmpContact.fullfieldId = ofield.fieldID;
                }
                break;
            case 1: // combo
                tmpCombo = (JComboBox) tmpComp;

                // A real selection writes the short name unless the stored value already equals
                // the chosen state's name or short name, so stored Illinois and chosen IL both
                // count as unchanged when the item pairs them. The contact always gets the short
                // name.
                if (tmpCombo.getSelectedIndex() > 0) {
                    sStateAbr = ((clsState) tmpCombo.getSelectedItem())._strShortname;
                    sState = ((clsState) tmpCombo.getSelectedItem())._strState;
                    // If state name != old state name and state abr != old abr then set the value

                    if ((sState == null || !sState.equalsIgnoreCase(ofield.fieldValue)) && (sStateAbr == null || !sStateAbr.equalsIgnoreCase(ofield.fieldValue))) {
                        tmpTXData.value = sStateAbr;
                        dataMap.put((int) ofield.fieldID, tmpTXData);
                    }
                    setValueToContact(tmpContact, sCompName, sStateAbr, sPanelName);

                } else {
                    // At the placeholder sState stays empty, so a non-empty stored state is
                    // replaced with an empty value; at index -1 the typed text is used. In both
                    // cases the contact is only updated when the value changed.
                    if (tmpCombo.getSelectedItem() != null && tmpCombo.getSelectedIndex() == -1) { // check for custom state text
                        sState = (String) tmpCombo.getSelectedItem();
                    }

                    if (ofield.fieldValue != null && sState != null && !ofield.fieldValue.trim().equalsIgnoreCase(sState.trim())) {
                        tmpTXData.value = sState;
                        dataMap.put((int) ofield.fieldID, tmpTXData);
                        setValueToContact(tmpContact, sCompName, tmpTXData.value, sPanelName);
                    }
                }
                break;
            case 2: // phone
                String sPhone = "";
                // The masked field and the overwrite input are both reduced with parsePhone, so
                // "(123)456-7890" shown against stored 1234567890 adds no entry. Values from the
                // overwrite input are flagged inOverwrite.
                if (tmpComp instanceof JFormattedPhoneField) {
                    tmpPhone = (JFormattedPhoneField) tmpComp;
                    sPhone = parsePhone(tmpPhone.getText());
                } else {
                    tmpText = (JTextFieldMaxLength) tmpComp;
                    sPhone = parsePhone(tmpText.getText());
                    tmpTXData.inOverwrite = true;
                }

                // The stored value is not normalised, so a stored "123-456-7890" differs from any
                // parsed phone text and is always written back.
                if (!sPhone.equalsIgnoreCase(ofield.fieldValue)) {
                    tmpTXData.value = sPhone;
                    dataMap.put((int) ofield.fieldID, tmpTXData);
                }

                setValueToContact(tmpContact, sCompName, sPhone, sPanelName);
                break;
            case 3:
                String sValue = "";
                // The overwrite input is checked first and flagged inOverwrite; any other
                // component is read as the plain numeric text field.
                if (tmpComp instanceof JTextFieldMaxLength) {
                    tmpText = (JTextFieldMaxLength) tmpComp;
                    sValue = tmpText.getText();
                    tmpTXData.inOverwrite = true;
                } else {
                    tmpNumber = (JTextField) tmpComp;
                    sValue = tmpNumber.getText();
                }

                if (!sValue.equalsIgnoreCase(ofield.fieldValue)) {
                    tmpTXData.value = sValue;
                    dataMap.put((int) ofield.fieldID, tmpTXData);
                }

                setValueToContact(tmpContact, sCompName, sValue, sPanelName);
                break;
            case 4: //date
                String value = "";
                // Date text that parses as month/day/year is written in the stored eight-digit
                // form; anything else is written as typed without slashes and underscores.
                if (tmpComp instanceof JFormattedDateField) {
                    tmpDate = (JFormattedDateField) tmpComp;
                    try {
                        Date date = (Date) _format.parseObject(tmpDate.getText());
                        value = zipDateFormat.format(date);

                    } catch (ParseException e) {

                        // Partial mask text such as "12/__/____" becomes 12.
                        value = tmpDate.getText();
                        value = value.replaceAll("/", "");
                        value = value.replaceAll("_", "");

                    }

                } else if (tmpComp instanceof JTextFieldMaxLength) {
                    tmpText = (JTextFieldMaxLength) tmpComp;
                    value = tmpText.getText();
                    tmpTXData.inOverwrite = true;
                }

                // The overwrite input's text goes as typed with inOverwrite set, while the date
                // field's value is first converted as above.
                if (!value.equalsIgnoreCase(ofield.fieldValue)) {
                    tmpTXData.value = value;
                    dataMap.put((int) ofield.fieldID, tmpTXData);
                }

                setValueToContact(tmpContact, sCompName, value, sPanelName);

                break;
        }

    }

    private static void splitFullNameAddressNew(clsContact oCont) {
        String[] splitFullName = null;
        String[] splitFullAddress = null;
        String mstr = "";

        // Runs only when the name parts are all blank with a full name present, or the address
        // parts are all blank with a full address present. Once it runs, both the name split and
        // the address split below are applied.
        if (oCont != null && ((oCont._strFirstName.trim().length() == 0 && oCont._strMiddleName.trim().length() == 0 && oCont._strLastName.trim().length() == 0 && oCont._strFullName.trim().length() > 0) || (oCont._strAddress1.trim().length() == 0 && oCont._strCity.trim().length() == 0 && oCont._strState.trim().length() == 0 && oCont._strZipCode.trim().length() == 0 && oCont._strFullAddress.trim().length() > 0))) {

            // String.split always returns at least one element, so once this branch runs both
            // flags end up true and callers show the split dialog.
            splitFullName = oCont._strFullName.split(" ");
            if (splitFullName != null & splitFullName.length > 0) {
                oCont._strFirstName = splitFullName[0];

                mstr = "";
                if (splitFullName.length > 1) {
                    // First word becomes the first name, last word the last name, and the words
                    // between, joined with single spaces, the middle name. For example, "A B C D"
                    // gives A, "B C" and D.
                    for (int j = 1; j < splitFullName.length - 1; j++) {
                        mstr += splitFullName[j] + " ";
                    }
                    mstr = mstr.trim();
                    oCont._strMiddleName = mstr;
                    oCont._strLastName = splitFullName[splitFullName.length - 1];
                }

                // A single word ends up as the last name with the first name cleared, so "X" gives
                // last name X.
                if (oCont._strFirstName.trim().length() > 0 && oCont._strMiddleName.trim().length() == 0 && oCont._strLastName.trim().length() == 0) {
                    oCont._strLastName = oCont._strFirstName;
                    oCont._strFirstName = "";
                }
                oCont.splitName = true;
            }

            splitFullAddress = oCont._strFullAddress.split(" ");

            if (splitFullAddress != null & splitFullAddress.length > 0) {
                mstr = "";
                // A full address of more than one word goes, words rejoined with single spaces,
                // into the first address line; city, state and zip are not derived. A single-word
                // address leaves the first line as it was.
                if (splitFullAddress.length > 1) {
                    for (int j = 0; j < splitFullAddress.length; j++) {
                        mstr += splitFullAddress[j] + " ";
                    }
                    mstr = mstr.trim();
                    oCont._strAddress1 = mstr;

                }
                oCont.splitAddress = true;
            }

        }

    }

    /**
     * Shows the split dialog until the user supplies both a first and a last name or cancels.
     * Cancel returns -1 and leaves the contact untouched. On success the corrected name and
     * address parts are copied back and the OK result is returned.
     */
    private static int showSplitScreen(clsContact contact) {
        boolean shValid = false;
        int result = -1;

        int nRet = -1;

        frmSplitNameAddress radioBtnDlgPanel = null;
        clsContact tmCont = null;
        // Each attempt builds a new dialog from the original contact, so corrections from a
        // rejected attempt are not carried into the next one.
        while (!shValid) {
            radioBtnDlgPanel = new frmSplitNameAddress(contact, Resources.global.getString("TX_HOW_TO_SPLIT"));
            result = JOptionPane.showConfirmDialog(null, radioBtnDlgPanel, "", JOptionPane.OK_CANCEL_OPTION);
            if (result != JOptionPane.YES_OPTION) {
                return nRet;
            }

            tmCont = frmSplitNameAddress.getUpdatedContact();

            // Middle name and address parts are optional; only first and last name must be
            // non-blank.
            shValid = tmCont._strFirstName.trim().length() > 0 && tmCont._strLastName.trim().length() > 0;
            if (!shValid) {
                JOptionPane.showMessageDialog(null, Resources.global.getString("TX_REQ_MANDATORY"));
                radioBtnDlgPanel = null;
            }
        }

        contact._strFirstName = tmCont._strFirstName;
        contact._strMiddleName = tmCont._strMiddleName;
        contact._strLastName = tmCont._strLastName;
        contact._strAddress1 = tmCont._strAddress1;
        contact._strCity = tmCont._strCity;
        contact._strState = tmCont._strState;
        contact._strZipCode = tmCont._strZipCode;

        nRet = result;

        return nRet;
    }

    private static int showOptionScreen() {
        int nRet = -1;
        String[] BUTTON_TEXTS = new String[]{Resources.global.getString("TX_UPDATE_EXISTING"), Resources.global.getString("TX_CREATE_DUBLICATE")};
        RadioBtnDialogPanel radioBtnDlgPanel = new RadioBtnDialogPanel(BUTTON_TEXTS, Resources.global.getString("TX_ADDRES_BOOK_UPDATE_EXISTING"), 0);
        int result = JOptionPane.showConfirmDialog(null, radioBtnDlgPanel, Resources.global.getString("TX_CONTACTS_UPDATE_TITLE"), JOptionPane.OK_CANCEL_OPTION);
        // Returns the chosen option index, 0 to update the existing contact or 1 to create a
        // duplicate, or -1 when the dialog is cancelled; option 0 is preselected.
        if (result == JOptionPane.YES_OPTION) {
            nRet = radioBtnDlgPanel.getSelectedButtonText();
        }
        return nRet;
    }

    /**
     * Sorts listOfContacts into createNew and update against the stored contacts for the current
     * member. Contacts with an ID are matched by ID; contacts at -1 are matched by name and
     * company and, once matched, take the stored ID. Matched contacts also take stored values for
     * parts they lack. The return value is always false.
     */
    private static boolean checkForNewUpdateContacts() {
        boolean nRet = false;
        ContactsManager cm = new ContactsManager(MainPanel.getInstance());
        clsContact likecontact = new clsContact();
        try {
            // The member ID narrows the load to the current user's contacts. If reading it throws,
            // the template keeps its default member ID.
            likecontact._strMemberID = MainPanel.getInstance().currentUser.userProfile._strMemberId;
        } catch (Exception e) {
        }
        clsContact locContact = null;
        boolean exists = false;
        boolean needUpdate = false;

        if (createNew == null) {
            createNew = new ArrayList();
        }
        if (update == null) {
            update = new ArrayList<Reportable>();
        }

        // Both lists are emptied on every call, so their contents reflect only this harvest.
        createNew.clear();
        update.clear();

        // An empty or null result sends every harvested contact to createNew in the else branch
        // below.
        localDatabase = cm.loadContacts(likecontact, true);

        if (localDatabase != null && localDatabase.size() > 0) {
            for (clsContact tmpCont : listOfContacts) {
                if (tmpCont != null) {
                    if (tmpCont.ID != -1) {

                        exists = true;
                        for (int i = 0; i < localDatabase.size(); i++) {
                            locContact = (clsContact) localDatabase.get(i);
                            //when only the full name or full address is given, take the split parts from the stored contact
                            if (locContact != null && locContact.ID == tmpCont.ID) {
                                // A section that holds only a full name or only a full address
                                // takes its split parts from the stored record, so those fields
                                // are not compared as blank against stored values.
                                if (tmpCont._strFirstName.trim().length() == 0 && tmpCont._strMiddleName.trim().length() == 0 && tmpCont._strLastName.trim().length() == 0 && tmpCont._strFullName.trim().length() > 0) {
                                    tmpCont._strFirstName = locContact._strFirstName;
                                    tmpCont._strMiddleName = locContact._strMiddleName;
                                    tmpCont._strLastName = locContact._strLastName;
                                }
                                if (tmpCont._strAddress1.trim().length() == 0 && tmpCont._strCity.trim().length() == 0 && tmpCont._strState.trim().length() == 0 && tmpCont._strZipCode.trim().length() == 0 && tmpCont._strFullAddress.trim().length() > 0) {
                                    tmpCont._strAddress1 = locContact._strAddress1;
                                    tmpCont._strCity = locContact._strCity;
                                    tmpCont._strState = locContact._strState;
                                    tmpCont._strZipCode = locContact._strZipCode;
                                }
                                // Fields that panels never fill, plus company and business fax
                                // when left blank, take the stored values so the update does not
                                // clear them.
                                keepNotHeld(tmpCont, locContact);
                            }
                            // Any difference, ignoring case and surrounding spaces, in a name
                            // part, address part, phones, fax or email marks the contact for
                            // update.
                            if (locContact != null && locContact.ID == tmpCont.ID) {
                                needUpdate = false;

                                if (!locContact._strFirstName.trim().equalsIgnoreCase(tmpCont._strFirstName.trim())) {
                                    needUpdate = true;
                                }
                                if (!locContact._strMiddleName.trim().equalsIgnoreCase(tmpCont._strMiddleName.trim())) {
                                    needUpdate = true;
                                }
                                if (!locContact._strLastName.trim().equalsIgnoreCase(tmpCont._strLastName.trim())) {
                                    needUpdate = true;
                                }
                                if (!locContact._strAddress1.trim().equalsIgnoreCase(tmpCont._strAddress1.trim())) {
                                    needUpdate = true;
                                }

                                if (!locContact._strCity.trim().equalsIgnoreCase(tmpCont._strCity.trim())) {
                                    needUpdate = true;
                                }

                                if (!locContact._strState.trim().equalsIgnoreCase(tmpCont._strState.trim())) {
                                    needUpdate = true;
                                }
                                if (!locContact._strZipCode.trim().equalsIgnoreCase(tmpCont._strZipCode.trim())) {
                                    needUpdate = true;
                                }
                                if (!locContact._strBusinessPhone.trim().equalsIgnoreCase(tmpCont._strBusinessPhone.trim())) {
                                    needUpdate = true;
                                }

                                if (!locContact._strBusinessFax.trim().equalsIgnoreCase(tmpCont._strBusinessFax.trim())) {
                                    needUpdate = true;
                                }

                                if (!locContact._strHomePhone.trim().equalsIgnoreCase(tmpCont._strHomePhone.trim())) {
                                    needUpdate = true;
                                }

                                if (!locContact._strMobilePhone.trim().equalsIgnoreCase(tmpCont._strMobilePhone.trim())) {
                                    needUpdate = true;
                                }

                                if (!locContact._strEmail.trim().equalsIgnoreCase(tmpCont._strEmail.trim())) {
                                    needUpdate = true;
                                }

                                // Stored parts are rebuilt as street, second line and city joined
                                // by spaces, then a comma, then state and zip. The panel side is
                                // built the same way, or taken from its full-address text when it
                                // has no parts, and the two are compared ignoring case.
                                String sfullAddr = locContact._strAddress1.trim() + " " + locContact._strAddress2.trim() + " " + locContact._strCity.trim();
                                String srest = locContact._strState.trim() + " " + locContact._strZipCode.trim();
                                if (sfullAddr.trim().length() <= 0 && srest.trim().length() <= 0) {
                                    sfullAddr = "";
                                } else {
                                    sfullAddr += ("," + srest);
                                }

                                String sfullAddr1 = tmpCont._strAddress1.trim() + " " + tmpCont._strAddress2.trim() + " " + tmpCont._strCity;
                                String srest1 = tmpCont._strState.trim() + " " + tmpCont._strZipCode.trim();
                                if (sfullAddr1.trim().length() <= 0 && srest1.trim().length() <= 0) {
                                    sfullAddr1 = "";
                                } else {
                                    sfullAddr1 += ("," + srest1);
                                }

                                if ((tmpCont._strAddress1.trim().length() == 0 && tmpCont._strAddress2.trim().length() == 0 && tmpCont._strCity.trim().length() == 0 && tmpCont._strState.trim().length() == 0 && tmpCont._strZipCode.trim().length() == 0)) {
                                    sfullAddr1 = tmpCont._strFullAddress;
                                }

                                if (!sfullAddr1.equalsIgnoreCase(sfullAddr)) {
                                    needUpdate = true;
                                }

                                // The panel's full name must equal the stored parts joined with
                                // single spaces, or an update is flagged.
                                if (!tmpCont._strFullName.trim().equalsIgnoreCase((locContact._strFirstName.trim() + " " + locContact._strMiddleName.trim() + " " + locContact._strLastName.trim()).trim())) {
                                    needUpdate = true;
                                }

                                break;

                            }
                        }

                    } else // for creating new contact 
                    {
                        // Without an ID the contact is treated as new unless some stored contact
                        // matches by name and company.
                        exists = false;
                        for (int i = 0; i < localDatabase.size(); i++) {
                            locContact = (clsContact) localDatabase.get(i);
                            if (locContact != null) {
                                String sFirst = locContact._strFirstName.trim();
                                String sMiddle = locContact._strMiddleName.trim();
                                String sLast = locContact._strLastName.trim();
                                String sFirst1 = tmpCont._strFirstName.trim();
                                String sMiddle1 = tmpCont._strMiddleName.trim();
                                String sLast1 = tmpCont._strLastName.trim();
                                String sCompany = locContact._strCompanyName.trim();
                                String sCompany1 = tmpCont._strCompanyName.trim();
                                // Stored full name is first, middle only when present, and last,
                                // joined with single spaces; for first A, no middle and last B it
                                // is "A B".
                                String sFullName = sFirst;
                                if (sMiddle.length() > 0) {
                                    sFullName += (" " + sMiddle);
                                }
                                sFullName += (" " + sLast);
                                sFullName = sFullName.trim();

                                // A match needs the company equal and either all three name parts
                                // equal or the stored full name equal to the panel's full name,
                                // ignoring case. With & binding tighter than ||, the test groups
                                // as ((first and middle and last) or full name) and company.
                                if ((sFirst.equalsIgnoreCase(sFirst1) & sMiddle.equalsIgnoreCase(sMiddle1) && sLast.equalsIgnoreCase(sLast1) || sFullName.equalsIgnoreCase(tmpCont._strFullName.trim())) && sCompany.equalsIgnoreCase(sCompany1)) {
                                    exists = true;
                                    needUpdate = false;

                                    // When the panel has only a full name, its parts are blank and
                                    // would always differ, so part comparison is skipped in that
                                    // case.
                                    if (!(tmpCont._strFirstName.trim().length() == 0 && tmpCont._strMiddleName.trim().length() == 0 && tmpCont._strLastName.trim().length() == 0 && tmpCont._strFullName.trim().length() > 0)) {
                                        if (!locContact._strFirstName.trim().equalsIgnoreCase(tmpCont._strFirstName.trim())) {
                                            needUpdate = true;
                                        }
                                        if (!locContact._strMiddleName.trim().equalsIgnoreCase(tmpCont._strMiddleName.trim())) {
                                            needUpdate = true;
                                        }
                                        if (!locContact._strLastName.trim().equalsIgnoreCase(tmpCont._strLastName.trim())) {
                                            needUpdate = true;
                                        }
                                    }

                                    if (!locContact._strAddress1.trim().equalsIgnoreCase(tmpCont._strAddress1.trim())) {
                                        needUpdate = true;
                                    }

                                    if (!locContact._strCity.trim().equalsIgnoreCase(tmpCont._strCity.trim())) {
                                        needUpdate = true;
                                    }

                                    if (!locContact._strState.trim().equalsIgnoreCase(tmpCont._strState.trim())) {
                                        needUpdate = true;
                                    }
                                    if (!locContact._strZipCode.trim().equalsIgnoreCase(tmpCont._strZipCode.trim())) {
                                        needUpdate = true;
                                    }
                                    if (!locContact._strBusinessPhone.trim().equalsIgnoreCase(tmpCont._strBusinessPhone.trim())) {
                                        needUpdate = true;
                                    }

                                    if (!locContact._strBusinessFax.trim().equalsIgnoreCase(tmpCont._strBusinessFax.trim())) {
                                        needUpdate = true;
                                    }

                                    if (!locContact._strHomePhone.trim().equalsIgnoreCase(tmpCont._strHomePhone.trim())) {
                                        needUpdate = true;
                                    }

                                    if (!locContact._strMobilePhone.trim().equalsIgnoreCase(tmpCont._strMobilePhone.trim())) {
                                        needUpdate = true;
                                    }

                                    if (!locContact._strEmail.trim().equalsIgnoreCase(tmpCont._strEmail.trim())) {
                                        needUpdate = true;
                                    }

                                    String sfullAddr = locContact._strAddress1.trim() + " " + locContact._strAddress2.trim() + " " + locContact._strCity.trim();
                                    String srest = locContact._strState.trim() + " " + locContact._strZipCode.trim();
                                    if (sfullAddr.trim().length() <= 0 && srest.trim().length() <= 0) {
                                        sfullAddr = "";
                                    } else {
                                        sfullAddr += ("," + srest);
                                    }

                                    String sfullAddr1 = tmpCont._strAddress1.trim() + " " + tmpCont._strAddress2.trim() + " " + tmpCont._strCity;
                                    String srest1 = tmpCont._strState.trim() + " " + tmpCont._strZipCode.trim();
                                    if (sfullAddr1.trim().length() <= 0 && srest1.trim().length() <= 0) {
                                        sfullAddr1 = "";
                                    } else {
                                        sfullAddr1 += ("," + srest1);
                                    }

                                    if ((tmpCont._strAddress1.trim().length() == 0 && tmpCont._strAddress2.trim().length() == 0 && tmpCont._strCity.trim().length() == 0 && tmpCont._strState.trim().length() == 0 && tmpCont._strZipCode.trim().length() == 0)) {
                                        sfullAddr1 = tmpCont._strFullAddress;
                                    }

                                    if (!sfullAddr1.equalsIgnoreCase(sfullAddr)) {
                                        needUpdate = true;
                                    }
                                    // Runs of whitespace collapse to one space first, so "A  B"
                                    // from fillFullName equals the stored "A B".
                                    if (!tmpCont._strFullName.trim().replaceAll("\\s+", " ").equalsIgnoreCase(sFullName)) {
                                        needUpdate = true;
                                    }

                                    // Adopting the stored ID turns this from a new contact into an
                                    // update of that record.
                                    tmpCont.ID = locContact.ID;
                                    keepNotHeld(tmpCont, locContact);
                                    if (tmpCont._strFirstName.trim().length() == 0 && tmpCont._strMiddleName.trim().length() == 0 && tmpCont._strLastName.trim().length() == 0 && tmpCont._strFullName.trim().length() > 0) {
                                        tmpCont._strFirstName = locContact._strFirstName;
                                        tmpCont._strMiddleName = locContact._strMiddleName;
                                        tmpCont._strLastName = locContact._strLastName;
                                    }
                                    if (tmpCont._strAddress1.trim().length() == 0 && tmpCont._strCity.trim().length() == 0 && tmpCont._strState.trim().length() == 0 && tmpCont._strZipCode.trim().length() == 0 && tmpCont._strFullAddress.trim().length() > 0) {
                                        tmpCont._strAddress1 = locContact._strAddress1;
                                        tmpCont._strCity = locContact._strCity;
                                        tmpCont._strState = locContact._strState;
                                        tmpCont._strZipCode = locContact._strZipCode;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Unmatched contacts go to createNew and matched, changed ones to update; matched
                // contacts with no differences go to neither list and are not offered.
                if (!exists) {
                    createNew.add(tmpCont);
                } else if (needUpdate) {
                    update.add(tmpCont);
                }
            }
        } else {
            for (clsContact tmpCont : listOfContacts) {
                if (tmpCont != null) {
                    createNew.add(tmpCont);
                }
            }
        }
        return nRet;
    }

    /**
     * The update keeps the stored values of what the panel does not hold (or leaves empty).
     */
    private static void keepNotHeld(clsContact cont, clsContact stored) {
        // Company name and business fax can come from a panel, so a blank value there falls back
        // to the stored one; the other fields listed are never set from a panel and always take
        // the stored values when blank.
        cont._strCompanyName = keep(cont._strCompanyName, stored._strCompanyName);
        cont._strBusinessFax = keep(cont._strBusinessFax, stored._strBusinessFax);
        cont._strHomeFax = keep(cont._strHomeFax, stored._strHomeFax);
        cont._strWebPage = keep(cont._strWebPage, stored._strWebPage);
        cont._strAddress2 = keep(cont._strAddress2, stored._strAddress2);
        cont._strNotes = keep(cont._strNotes, stored._strNotes);
        cont._strCategory = keep(cont._strCategory, stored._strCategory);
        cont._strSuffix = keep(cont._strSuffix, stored._strSuffix);
        cont._strPrefix = keep(cont._strPrefix, stored._strPrefix);
        cont._strCountry = keep(cont._strCountry, stored._strCountry);
    }

    private static String keep(String value, String stored) {
        // value must not be null; whitespace-only counts as empty, so keep of "  " and X gives X.
        return value.trim().length() > 0 ? value : stored;
    }

    private static clsContact prepareContact(clsContact contact) {
        clsContact nRet = contact;
        // if there is empty member ID use our current user Member ID
        if (nRet._strMemberID.trim().length() == 0) {
            // Blank member IDs take the current user's ID so the saved contact belongs to that
            // user.
            nRet._strMemberID = MainPanel.getInstance().currentUser.userProfile._strMemberId;
        }

        // Name, company, address, web page and full values are encoded with quotes escaped; state,
        // zip, phones and email are left as they are. The passed contact is changed in place.
        nRet._strFirstName = xmlEncode(nRet._strFirstName, true);
        nRet._strMiddleName = xmlEncode(nRet._strMiddleName, true);
        nRet._strLastName = xmlEncode(nRet._strLastName, true);

        nRet._strCompanyName = xmlEncode(nRet._strCompanyName, true);

        nRet._strAddress1 = xmlEncode(nRet._strAddress1, true);
        nRet._strAddress2 = xmlEncode(nRet._strAddress2, true);
        nRet._strCity = xmlEncode(nRet._strCity, true);

        nRet._strWebPage = xmlEncode(nRet._strWebPage, true);

        nRet._strFullName = xmlEncode(nRet._strFullName, true);
        nRet._strFullAddress = xmlEncode(nRet._strFullAddress, true);

        return nRet;
    }

    private static String xmlEncode(String dataIN, boolean flagQuotes) {
        if (dataIN.length() != 0) {
            // Ampersands are replaced first so the entities added by later steps are not escaped
            // again: "A&B<C" becomes "A&amp;B&lt;C". A null input throws here, and empty input is
            // returned unchanged.
            dataIN = dataIN.replace("&", "&amp;");
            dataIN = dataIN.replace("@", "&#x40;");
            dataIN = dataIN.replace("<", "&lt;");
            dataIN = dataIN.replace(">", "&gt;");

            if (flagQuotes == true) {
                // Straight double quotes become &quot; only when flagQuotes is true;
                // prepareContact always passes true.
                dataIN = dataIN.replace("\"", "&quot;");
            }

            // Only the typographic right single quote becomes &apos;; the plain ASCII apostrophe
            // is left as it is.
            dataIN = dataIN.replace("’", "&apos;");

            int nASC = 0;

            // The numeric reference is built from the character's own code point, so the output is
            // a decimal character reference for that symbol.
            nASC = (int) "®".codePointAt(0);
            dataIN = dataIN.replace("®", "&#" + nASC + ";");

            nASC = (int) "©".codePointAt(0);
            dataIN = dataIN.replace("©", "&#" + nASC + ";");

            nASC = (int) "§".codePointAt(0);
            dataIN = dataIN.replace("§", "&#" + nASC + ";");

            // Turns every character still outside the allowed ASCII range into a numeric
            // reference.
            dataIN = xmlASCCode(dataIN);
        }
        return dataIN;
    }

    private static String xmlASCCode(String DataIN) {
        int nASC1 = 0;
        // The loop bound is re-read each pass because each replacement lengthens the string; the
        // inserted reference is plain ASCII, so scanning on through it changes nothing.
        for (int ii = 0; ii < DataIN.length(); ii++) {
            if (ii < DataIN.length()) {
                if (DataIN.charAt(ii) == '&' && DataIN.charAt(ii + 1) == '#') {
                    // skip an already encoded character reference
                    while (DataIN.charAt(ii) != ';') {
                        ii++;
                    }

                } else {
                    try {

                        nASC1 = (int) DataIN.charAt(ii);
                        // Carriage return, line feed and codes 32 to 127 are kept; every other
                        // character, tab included, is replaced, so a tab becomes &#9;.
                        if (nASC1 == 13 || nASC1 == 10 || (nASC1 >= 32 && nASC1 <= 127)) {

                        } else {

                            // String.replace converts every occurrence of the character at once,
                            // so later copies are already encoded when the scan reaches them.
                            DataIN = DataIN.replace(String.valueOf((char) nASC1), "&#" + String.valueOf(nASC1) + ";");

                        }
                    } catch (Exception e) {

                    }
                }
            }
        }

        return DataIN;
    }

    //fill panel with contact supplied by user
    public static void fillPanel(String buttonName, String panelName, clsContact tmpContactUsed) {
        // Stores the contact for the fill helpers, finds the section whose name starts with the
        // acronym taken from buttonName, asks how to apply when the section already has a value,
        // then dispatches on the acronym. buttonName must contain Btn, or substring gets -1 and
        // throws.
        tmpUseContact = tmpContactUsed;

        JPanel tmpPanel = null;
        JPanel tmpPanel1 = null;
        Component tmpComp = null;
        // The acronym is everything before Btn, so b1BtnAdd gives b1.
        String ss = buttonName.substring(0, buttonName.indexOf("Btn"));

        String sPanelName = "";

        boolean oWrite = false;
        boolean tCont = true;

        //identify panel to process
        for (int i = 0; i < panels.length; i++) {
            // Wrappers carry no name, so in practice the section is found through the else branch,
            // which searches the wrapper's named inner panel.
            sPanelName = panels[i].getName();
            if (sPanelName != null && sPanelName.startsWith(ss)) {
                tmpPanel = panels[i];
                break;
            } else {

                for (int ii = 0; ii < panels[i].getComponentCount(); ii++) {
                    tmpComp = panels[i].getComponent(ii);
                    if (tmpComp instanceof JPanel) {
                        tmpPanel1 = (JPanel) tmpComp;
                        String sName = tmpPanel1.getName();
                        if (sName != null && sName.startsWith(ss)) {
                            tmpPanel = tmpPanel1;
                            break;
                        }
                    }
                }
                if (tmpPanel != null) {
                    break;
                }
            }

        }

        // With no section found, nothing is filled and the stored contact is only remembered.
        if (tmpPanel != null) {
            //check if panel has entry to ask user for overwrite
            oWrite = checkIsEntryEmpty(tmpPanel, ss);
            // The question is only asked when some listed field already holds a value; an empty
            // section is filled outright.
            if (oWrite) {
                String[] BUTTON_TEXTS = new String[]{Resources.global.getString("TX_OVERWRITE_ALL"), Resources.global.getString("TX_OVERWRITE")};
                RadioBtnDialogPanel radioBtnDlgPanel = new RadioBtnDialogPanel(BUTTON_TEXTS, Resources.global.getString("TX_HOW_TO_APPLY"), 0);
                int result = JOptionPane.showConfirmDialog(null, radioBtnDlgPanel, Resources.global.getString("TX_OVERWRITE_TITLE"), JOptionPane.OK_CANCEL_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    int nSelect = radioBtnDlgPanel.getSelectedButtonText();
                    // The first option (index 0) makes the helpers replace every field; the second
                    // sets aplyOnEmpty so only fields that are still empty are written.
                    oWrite = nSelect != 0;    //return true if selected string is overwrite

                } else {
                    // Cancelling the dialog skips filling entirely.
                    tCont = false;

                }
            }

            if (tCont) {

                // b1, b2, s1 and s2 get separate name fields; b3, b4, s3 and s4 a single full
                // name; bba and sba broker fields; apr, disc, esc, hw, tit and pest company
                // fields. Any other acronym fills nothing.
                if (!ss.equalsIgnoreCase("b1") && !ss.equalsIgnoreCase("b2") && !ss.equalsIgnoreCase("s1") && !ss.equalsIgnoreCase("s2")) {
                    if (!ss.equalsIgnoreCase("b3") && !ss.equalsIgnoreCase("b4") && !ss.equalsIgnoreCase("s3") && !ss.equalsIgnoreCase("s4")) {
                        if (!ss.equalsIgnoreCase("bba") && !ss.equalsIgnoreCase("sba")) {
                            if (ss.equalsIgnoreCase("apr") || ss.equalsIgnoreCase("disc") || ss.equalsIgnoreCase("esc") || ss.equalsIgnoreCase("hw") || ss.equalsIgnoreCase("tit") || ss.equalsIgnoreCase("pest")) {
                                fillCompanyContact(tmpPanel, ss, oWrite);
                            }
                        } else {
                            fillBrokerContact(tmpPanel, ss, oWrite);
                        }
                    } else {
                        fillBuyer3Contact(tmpPanel, ss, oWrite);
                    }
                } else {
                    fillBuyerContact(tmpPanel, ss, oWrite);
                }
            }

        }
    }

    /**
     * Walks every section and dispatches with oWrite false, filling all fields of each from
     * whatever contact tmpUseContact still holds, so fillPanel must have set it first. Sections
     * are found through the named inner panel, whose name also drives the dispatch.
     */
    public static void createContacsList() {
        JPanel tmpPanel = null;
        JPanel tmpPanel1 = null;
        Component tmpComp = null;
        String sPanelName = "";
        boolean oWrite = false;

        String ss = null;

        //identify panel to process
        for (int i = 0; i < panels.length; i++) {
            sPanelName = panels[i].getName();
            if (sPanelName != null && sPanelName.startsWith(ss)) {
                tmpPanel = panels[i];
            } else {

                for (int ii = 0; ii < panels[i].getComponentCount(); ii++) {
                    tmpComp = panels[i].getComponent(ii);
                    if (tmpComp instanceof JPanel) {
                        tmpPanel1 = (JPanel) tmpComp;
                        String sName = tmpPanel1.getName();
                        if (sName != null) {
                            tmpPanel = tmpPanel1;
                            break;
                        }
                    }
                }
            }

            if (tmpPanel != null) {
                // The inner panel's full name is the acronym here, so dispatch needs an exact
                // match, unlike the prefix match in fillPanel.
                ss = tmpPanel.getName();

                if (!ss.equalsIgnoreCase("b1") && !ss.equalsIgnoreCase("b2") && !ss.equalsIgnoreCase("s1") && !ss.equalsIgnoreCase("s2")) {
                    if (!ss.equalsIgnoreCase("b3") && !ss.equalsIgnoreCase("b4") && !ss.equalsIgnoreCase("s3") && !ss.equalsIgnoreCase("s4")) {
                        if (!ss.equalsIgnoreCase("bba") && !ss.equalsIgnoreCase("sba")) {
                            if (ss.equalsIgnoreCase("apr") || ss.equalsIgnoreCase("disc") || ss.equalsIgnoreCase("esc") || ss.equalsIgnoreCase("hw") || ss.equalsIgnoreCase("tit") || ss.equalsIgnoreCase("pest")) {
                                fillCompanyContact(tmpPanel, ss, oWrite);
                            }
                        } else {
                            fillBrokerContact(tmpPanel, ss, oWrite);
                        }
                    } else {
                        fillBuyer3Contact(tmpPanel, ss, oWrite);
                    }
                } else {
                    fillBuyerContact(tmpPanel, ss, oWrite);
                }
            }
        }
    }

    //check if textfield of different type has value 
    private static boolean checktextField(Component tmpComp, String acronim, int type) {
        // Returns true only when the component's name equals acronim and it holds a value: text
        // for type 0, digits after parsePhone for type 1, a real selection for type 2. The
        // component's class must match type.
        boolean nRet = false;
        JTextFieldMaxLength tmpText = null;
        JFormattedPhoneField tmpPhone = null;
        JComboBox tmpCombo = null;
        String sValue = "";

        String sNAme1 = tmpComp.getName();
        if (sNAme1 != null && sNAme1.equalsIgnoreCase(acronim)) {
            switch (type) {
                case 0: // text
                    tmpText = (JTextFieldMaxLength) tmpComp;
                    sValue = tmpText.getText();
                    break;

                case 1: // phone
                    tmpPhone = (JFormattedPhoneField) tmpComp;
                    sValue = tmpPhone.getText();
                    // Punctuation and underscores are removed before testing, so an untouched mask
                    // such as "(___)___-____" counts as empty.
                    sValue = parsePhone(sValue);
                    break;
                case 2: // combo
                    tmpCombo = (JComboBox) tmpComp;
                    // Typed custom text sits at index -1 and the placeholder at 0, so both count
                    // as empty here.
                    if (tmpCombo.getSelectedIndex() > 0) {
                        sValue = "selected";
                    }
                    break;
            }

            if (sValue != null && sValue.trim().length() > 0) {
                nRet = true;
            }
        }

        return nRet;

    }

    //setting new value to component of differnt type
    private static void setTextField(Component tmpComp, String acronim, int type, String newValue) {

        // Writes newValue into the component named acronim. type must match the component's class:
        // 0 text field, 1 phone field, 2 state combo.
        JTextFieldMaxLength tmpText = null;
        JFormattedPhoneField tmpPhone = null;
        JComboBox tmpCombo = null;
        String sStateAbr = "";
        String sState = "";
        String sNAme1 = tmpComp.getName();

        if (sNAme1 != null && sNAme1.equalsIgnoreCase(acronim)) {
            switch (type) {
                case 0: // text
                    tmpText = (JTextFieldMaxLength) tmpComp;
                    tmpText.setText(newValue);
                    break;

                case 1: // phone
                    tmpPhone = (JFormattedPhoneField) tmpComp;
                    tmpPhone.setText(newValue);
                    break;
                case 2: // combo
                    tmpCombo = (JComboBox) tmpComp;
                    boolean isFound = false;
                    // Matches the new value against each state's full name or short name from
                    // index 1, skipping the placeholder; with no match the placeholder is
                    // selected, which replaces any typed custom state.
                    for (int i = 1; i < tmpCombo.getItemCount(); i++) {
                        sStateAbr = ((clsState) tmpCombo.getItemAt(i))._strShortname;
                        sState = ((clsState) tmpCombo.getItemAt(i))._strState;
                        if (sState.equalsIgnoreCase(newValue) || sStateAbr.equalsIgnoreCase(newValue)) {
                            tmpCombo.setSelectedIndex(i);
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        tmpCombo.setSelectedIndex(0);
                    }
                    break;
            }
        }

    }

    //Check if entry in panel is empty ,and return true if value already selected in panel
    private static boolean checkIsEntryEmpty(JPanel panel, String acronim) {
        // Despite its name, returns true as soon as a direct child named acronym plus one of the
        // listed suffixes holds a value, and false when none does. fillPanel uses this to decide
        // whether to ask how to apply a contact.
        boolean nRet = false;

        Component tmpComp = null;

        for (int ii = 0; ii < panel.getComponentCount(); ii++) {
            tmpComp = panel.getComponent(ii);
            if (tmpComp != null && tmpComp.getName() != null) {
                // Each component is tested against every suffix; a component matches at most one,
                // since each check also compares the name.
                nRet = checktextField(tmpComp, acronim + "fname", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "mname", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "lname", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "compname", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "email", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "homephone", 1);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "businessphone", 1);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "fax", 1);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "cell", 1);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "street", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "city", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "zip", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "state", 2);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "fullname", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "officername", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "lic", 0);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "brokerphone", 1);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "brokerfax", 1);
                if (nRet) {
                    return nRet;
                }

                nRet = checktextField(tmpComp, acronim + "agentphone", 1);
                if (nRet) {
                    return nRet;
                }

            }
        }

        return nRet;
    }

    //map supplide contact value to acronyms
    private static void setValueToContact(clsContact Contact, String CompName, String Value, String acronim) {
        // Copies Value into the contact field chosen by the component's suffix. The prop section
        // never changes the contact, so a property address is never saved to the address book.
        if (!acronim.equalsIgnoreCase("prop")) {
            if (CompName.equalsIgnoreCase(acronim + "fname")) {
                Contact._strFirstName = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "mname")) {
                Contact._strMiddleName = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "lname")) {
                Contact._strLastName = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "compname")) {
                Contact._strCompanyName = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "email")) {
                Contact._strEmail = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "homephone")) {
                Contact._strHomePhone = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "businessphone")) {
                Contact._strBusinessPhone = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "businessfax")) {
                Contact._strBusinessFax = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "cell")) {
                Contact._strMobilePhone = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "street")) {
                Contact._strAddress1 = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "city")) {
                Contact._strCity = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "state")) {
                Contact._strState = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "zip")) {
                Contact._strZipCode = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "fullname")) {
                Contact._strFullName = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "fulladdress")) {
                Contact._strFullAddress = Value;
            }

            // officername and lic both map to the full name, so company and broker sections store
            // their person text there.
            if (CompName.equalsIgnoreCase(acronim + "officername")) {
                Contact._strFullName = Value;
            }

            if (CompName.equalsIgnoreCase(acronim + "lic")) {
                Contact._strFullName = Value;
            }

            // Broker phone maps to business phone, broker fax to business fax, and agent phone to
            // home phone, mirroring fillBrokerContact.
            if (CompName.equalsIgnoreCase(acronim + "brokerphone")) {
                Contact._strBusinessPhone = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "brokerfax")) {
                Contact._strBusinessFax = Value;
            }
            if (CompName.equalsIgnoreCase(acronim + "agentphone")) {
                Contact._strHomePhone = Value;
            }

        }

    }

    //general method to fill buyer1 and buyer2 contact
    private static void fillBuyerContact(JPanel panel, String acronim, boolean aplyOnEmpty) {
        // Copies tmpUseContact into a section with separate name fields, then refreshes the header
        // and full-name field through fillFullName. With aplyOnEmpty true, a field is written only
        // when checktextField finds it empty; otherwise every matching field is replaced.
        Component tmpComp = null;

        for (int ii = 0; ii < panel.getComponentCount(); ii++) {
            tmpComp = panel.getComponent(ii);
            if (tmpComp != null) {
                String sNAme1 = tmpComp.getName();
                if (sNAme1 != null) {
                    // Inside a pnl holder, the first visible input stands in for the holder. When
                    // the overwrite input is on show, its trailing t means no suffix below
                    // matches, so it is left as it is.
                    if (sNAme1.endsWith("pnl") && tmpComp instanceof JPanel) {
                        JPanel tmpPan = (JPanel) tmpComp;

                        for (int j = 0; j < tmpPan.getComponentCount(); j++) {
                            tmpComp = tmpPan.getComponent(j);
                            if (tmpComp != null && tmpComp.isVisible()) {
                                sNAme1 = tmpComp.getName();
                                break;
                            }
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "fname")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "fname", 0))) {
                            setTextField(tmpComp, acronim + "fname", 0, tmpUseContact._strFirstName);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "mname")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "mname", 0))) {
                            setTextField(tmpComp, acronim + "mname", 0, tmpUseContact._strMiddleName);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "lname")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "lname", 0))) {
                            setTextField(tmpComp, acronim + "lname", 0, tmpUseContact._strLastName);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "compname")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "compname", 0))) {
                            setTextField(tmpComp, acronim + "compname", 0, tmpUseContact._strCompanyName);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "email")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "email", 0))) {
                            setTextField(tmpComp, acronim + "email", 0, tmpUseContact._strEmail);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "homephone")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "homephone", 1))) {
                            // Phones are stripped with parsePhone before going into the masked
                            // field, so stored punctuation does not conflict with the mask.
                            setTextField(tmpComp, acronim + "homephone", 1, parsePhone(tmpUseContact._strHomePhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "businessphone")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "businessphone", 1))) {
                            setTextField(tmpComp, acronim + "businessphone", 1, parsePhone(tmpUseContact._strBusinessPhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "fax")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "fax", 1))) {
                            setTextField(tmpComp, acronim + "fax", 1, parsePhone(tmpUseContact._strBusinessFax));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "cell")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "cell", 1))) {
                            setTextField(tmpComp, acronim + "cell", 1, parsePhone(tmpUseContact._strMobilePhone));
                        }
                    }
                    if (sNAme1.equalsIgnoreCase(acronim + "street")) {
                        // Street gets the first and second address lines, each trimmed and joined
                        // with one space.
                        String sStreet = tmpUseContact._strAddress1.trim() + " " + tmpUseContact._strAddress2.trim();
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "street", 0))) {
                            setTextField(tmpComp, acronim + "street", 0, sStreet);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "city")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "city", 0))) {
                            setTextField(tmpComp, acronim + "city", 0, tmpUseContact._strCity.trim());
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "zip")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "zip", 0))) {
                            setTextField(tmpComp, acronim + "zip", 0, tmpUseContact._strZipCode.trim());
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "state")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "state", 2))) {
                            setTextField(tmpComp, acronim + "state", 2, tmpUseContact._strState);
                        }
                    }

                }
            }
        }

        // The name argument of fillFullName is not read, so an empty string is passed.
        fillFullName("", panel, acronim);
    }

    //general method to fill buyer3 and buyer4 contact
    private static void fillBuyer3Contact(JPanel panel, String acronim, boolean aplyOnEmpty) {
        // Same fill as fillBuyerContact for sections holding one full-name field instead of name
        // parts; the header refresh through fillFullName then shows the full-name text.
        Component tmpComp = null;
        String sFullName = "";
        for (int ii = 0; ii < panel.getComponentCount(); ii++) {
            tmpComp = panel.getComponent(ii);
            if (tmpComp != null) {
                String sNAme1 = tmpComp.getName();
                if (sNAme1 != null) {
                    if (sNAme1.endsWith("pnl") && tmpComp instanceof JPanel) {
                        JPanel tmpPan = (JPanel) tmpComp;

                        for (int j = 0; j < tmpPan.getComponentCount(); j++) {
                            tmpComp = tmpPan.getComponent(j);
                            if (tmpComp != null && tmpComp.isVisible()) {
                                sNAme1 = tmpComp.getName();
                                break;
                            }
                        }
                    }
                    if (sNAme1.equalsIgnoreCase(acronim + "fullname")) {
                        // Parts are joined untrimmed with single spaces, so an empty middle name
                        // gives two spaces between first and last.
                        sFullName = tmpUseContact._strFirstName + " " + tmpUseContact._strMiddleName + " " + tmpUseContact._strLastName;
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "fullname", 0))) {
                            setTextField(tmpComp, acronim + "fullname", 0, sFullName);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "compname")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "compname", 0))) {
                            setTextField(tmpComp, acronim + "compname", 0, tmpUseContact._strCompanyName);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "email")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "email", 0))) {
                            setTextField(tmpComp, acronim + "email", 0, tmpUseContact._strEmail);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "homephone")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "homephone", 1))) {
                            setTextField(tmpComp, acronim + "homephone", 1, parsePhone(tmpUseContact._strHomePhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "businessphone")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "businessphone", 1))) {
                            setTextField(tmpComp, acronim + "businessphone", 1, parsePhone(tmpUseContact._strBusinessPhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "fax")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "fax", 1))) {
                            setTextField(tmpComp, acronim + "fax", 1, parsePhone(tmpUseContact._strBusinessFax));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "cell")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "cell", 1))) {
                            setTextField(tmpComp, acronim + "cell", 1, parsePhone(tmpUseContact._strMobilePhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "street")) {
                        String sStreet = tmpUseContact._strAddress1.trim() + " " + tmpUseContact._strAddress2.trim();
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "street", 0))) {
                            setTextField(tmpComp, acronim + "street", 0, sStreet);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "city")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "city", 0))) {
                            setTextField(tmpComp, acronim + "city", 0, tmpUseContact._strCity.trim());
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "zip")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "zip", 0))) {
                            setTextField(tmpComp, acronim + "zip", 0, tmpUseContact._strZipCode.trim());
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "state")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "state", 2))) {
                            setTextField(tmpComp, acronim + "state", 2, tmpUseContact._strState);
                        }
                    }

                }
            }
        }

        fillFullName("", panel, acronim);
    }

    //general method to fill company and agent contact
    private static void fillCompanyContact(JPanel panel, String acronim, boolean aplyOnEmpty) {
        // Fill for company-type sections: the officer name field gets the contact's joined name,
        // the rest follow the shared suffix rules, and fillFullAddress then refreshes the header
        // with the company name.
        Component tmpComp = null;
        String sFullName = "";
        for (int ii = 0; ii < panel.getComponentCount(); ii++) {
            tmpComp = panel.getComponent(ii);
            if (tmpComp != null) {
                String sNAme1 = tmpComp.getName();
                if (sNAme1 != null) {
                    if (sNAme1.endsWith("pnl") && tmpComp instanceof JPanel) {
                        JPanel tmpPan = (JPanel) tmpComp;

                        for (int j = 0; j < tmpPan.getComponentCount(); j++) {
                            tmpComp = tmpPan.getComponent(j);
                            if (tmpComp != null && tmpComp.isVisible()) {
                                sNAme1 = tmpComp.getName();
                                break;
                            }
                        }
                    }
                    if (sNAme1.equalsIgnoreCase(acronim + "officername")) {
                        // The joined name matches the one written into full-name fields, parts
                        // untrimmed and separated by single spaces.
                        sFullName = tmpUseContact._strFirstName + " " + tmpUseContact._strMiddleName + " " + tmpUseContact._strLastName;
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "officername", 0))) {
                            setTextField(tmpComp, acronim + "officername", 0, sFullName);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "compname")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "compname", 0))) {
                            setTextField(tmpComp, acronim + "compname", 0, tmpUseContact._strCompanyName);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "email")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "email", 0))) {
                            setTextField(tmpComp, acronim + "email", 0, tmpUseContact._strEmail);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "homephone")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "homephone", 1))) {
                            setTextField(tmpComp, acronim + "homephone", 1, parsePhone(tmpUseContact._strHomePhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "businessphone")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "businessphone", 1))) {
                            setTextField(tmpComp, acronim + "businessphone", 1, parsePhone(tmpUseContact._strBusinessPhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "fax")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "fax", 1))) {
                            setTextField(tmpComp, acronim + "fax", 1, parsePhone(tmpUseContact._strBusinessFax));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "cell")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "cell", 1))) {
                            setTextField(tmpComp, acronim + "cell", 1, parsePhone(tmpUseContact._strMobilePhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "street")) {
                        String sStreet = tmpUseContact._strAddress1.trim() + " " + tmpUseContact._strAddress2.trim();
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "street", 0))) {
                            setTextField(tmpComp, acronim + "street", 0, sStreet);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "city")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "city", 0))) {
                            setTextField(tmpComp, acronim + "city", 0, tmpUseContact._strCity.trim());
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "zip")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "zip", 0))) {
                            setTextField(tmpComp, acronim + "zip", 0, tmpUseContact._strZipCode.trim());
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "state")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "state", 2))) {
                            setTextField(tmpComp, acronim + "state", 2, tmpUseContact._strState);
                        }
                    }

                }
            }
        }

        fillFullAddress("", panel, acronim);
    }

    //general method to fill broker contact
    private static void fillBrokerContact(JPanel panel, String acronim, boolean aplyOnEmpty) {
        // Fill for broker sections: the lic field gets the contact's joined name, and the broker
        // phone, broker fax and agent phone fields take business phone, business fax and home
        // phone.
        Component tmpComp = null;
        String sFullName = "";
        for (int ii = 0; ii < panel.getComponentCount(); ii++) {
            tmpComp = panel.getComponent(ii);
            if (tmpComp != null) {
                String sNAme1 = tmpComp.getName();
                if (sNAme1 != null) {
                    if (sNAme1.endsWith("pnl") && tmpComp instanceof JPanel) {
                        JPanel tmpPan = (JPanel) tmpComp;

                        for (int j = 0; j < tmpPan.getComponentCount(); j++) {
                            tmpComp = tmpPan.getComponent(j);
                            if (tmpComp != null && tmpComp.isVisible()) {
                                sNAme1 = tmpComp.getName();
                                break;
                            }
                        }
                    }
                    if (sNAme1.equalsIgnoreCase(acronim + "lic")) {
                        sFullName = tmpUseContact._strFirstName + " " + tmpUseContact._strMiddleName + " " + tmpUseContact._strLastName;
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "lic", 0))) {
                            setTextField(tmpComp, acronim + "lic", 0, sFullName);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "compname")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "compname", 0))) {
                            setTextField(tmpComp, acronim + "compname", 0, tmpUseContact._strCompanyName);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "email")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "email", 0))) {
                            setTextField(tmpComp, acronim + "email", 0, tmpUseContact._strEmail);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "brokerphone")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "brokerphone", 1))) {
                            // The same parsePhone normalisation as the other phone fields, applied
                            // to the broker-specific names.
                            setTextField(tmpComp, acronim + "brokerphone", 1, parsePhone(tmpUseContact._strBusinessPhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "brokerfax")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "brokerfax", 1))) {
                            setTextField(tmpComp, acronim + "brokerfax", 1, parsePhone(tmpUseContact._strBusinessFax));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "agentphone")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "agentphone", 1))) {
                            setTextField(tmpComp, acronim + "agentphone", 1, parsePhone(tmpUseContact._strHomePhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "cell")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "cell", 1))) {
                            setTextField(tmpComp, acronim + "cell", 1, parsePhone(tmpUseContact._strMobilePhone));
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "street")) {
                        String sStreet = tmpUseContact._strAddress1.trim() + " " + tmpUseContact._strAddress2.trim();
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "street", 0))) {
                            setTextField(tmpComp, acronim + "street", 0, sStreet);
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "city")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "city", 0))) {
                            setTextField(tmpComp, acronim + "city", 0, tmpUseContact._strCity.trim());
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "zip")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "zip", 0))) {
                            setTextField(tmpComp, acronim + "zip", 0, tmpUseContact._strZipCode.trim());
                        }
                    }

                    if (sNAme1.equalsIgnoreCase(acronim + "state")) {
                        if (!aplyOnEmpty || (aplyOnEmpty && !checktextField(tmpComp, acronim + "state", 2))) {
                            setTextField(tmpComp, acronim + "state", 2, tmpUseContact._strState);
                        }
                    }

                }
            }
        }

        fillFullAddress("", panel, acronim);
    }

    //create textfield to use for overwite with new information
    public static JTextFieldMaxLength createOverWriteInput(String name, int size, int type, String Value, String calName) {

        // Builds the free-text alternative for a masked input, named with a trailing t and shown
        // in blue. Escape hides it and shows the sibling named without the t, plus a button named
        // calName if there is one. The type argument is not read.
        JTextFieldMaxLength tmptextfield = new JTextFieldMaxLength(size);
        tmptextfield.setName(name + "t");
        tmptextfield.setForeground(Color.BLUE);
        tmptextfield.setText(Value);

        tmptextfield.addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    // Escape is the reverse of the Space swap: createOverWriteInput with b1cell
                    // creates b1cellt, and Escape looks for b1cell among the siblings.
                    case KeyEvent.VK_ESCAPE:
                        String ename = ((JTextFieldMaxLength) e.getComponent()).getName();
                        if (ename.endsWith("t")) {
                            ename = ename.substring(0, ename.length() - 1);
                        }
                        ((JTextFieldMaxLength) e.getComponent()).setVisible(false);

                        JPanel parent = (JPanel) e.getComponent().getParent();
                        Component tmpComp = null;
                        JFormattedDateField tmpText = null;
                        JFormattedPhoneField tmpTextPhone = null;
                        JTextField tmpText1 = null;

                        JButton tmpButton = null;

                        for (int ii = 0; ii < parent.getComponentCount(); ii++) {
                            tmpComp = parent.getComponent(ii);
                            if (tmpComp != null) {
                                String sNAme1 = tmpComp.getName();

                                // The checks run in this order, date field, then phone field, then
                                // any JTextField; the date branch shows and focuses without
                                // calling refreshPanel.
                                if (sNAme1 != null && (sNAme1.trim().equalsIgnoreCase(name) || sNAme1.trim().equalsIgnoreCase(ename))) {
                                    if (tmpComp instanceof JFormattedDateField) {
                                        tmpText = (JFormattedDateField) tmpComp;
                                        tmpText.setVisible(true);
                                        tmpText.requestFocus();
                                    } else if (tmpComp instanceof JFormattedPhoneField) {
                                        tmpTextPhone = (JFormattedPhoneField) tmpComp;
                                        tmpTextPhone.setVisible(true);
                                        tmpTextPhone.requestFocus();
                                        refreshPanel(parent);
                                    } else if (tmpComp instanceof JTextField) {
                                        tmpText1 = (JTextField) tmpComp;
                                        tmpText1.setVisible(true);
                                        tmpText1.requestFocus();
                                        refreshPanel(parent);
                                    }
                                }
                                // A sibling named calName is cast to JButton and shown again.
                                if (sNAme1 != null && (sNAme1.trim().equalsIgnoreCase(calName))) {
                                    tmpButton = (JButton) tmpComp;
                                    tmpButton.setVisible(true);
                                }
                            }

                        }

                        break;
                }
            }
        });
        return tmptextfield;
    }

    // For full name and full address, update the label text when there is some input
    //update label text after change in original component based on type of label
    private static void updateParentPanel(JPanel parent, String lblName, String value) {
        // Sets the header label named lblName for the section whose descriptor name equals the
        // body panel's name. Non-empty text is padded with three spaces on each side; empty text
        // clears the label.
        String sPanelName = parent.getName();
        if (value.trim().length() > 0) {
            value = "   " + value + "   ";
        }

        Component tmpComp = null;
        if (aps != null && aps.length > 0) {
            for (int i = 0; i < aps.length; i++) {
                // Only the first header whose descriptor name matches, ignoring case, is updated.
                if (aps[i] != null && aps[i].pnlContact.panelName.equalsIgnoreCase(sPanelName)) {
                    for (int iii = 0; iii < aps[i].getComponentCount(); iii++) {
                        tmpComp = aps[i].getComponent(iii);
                        if (tmpComp != null && tmpComp instanceof JLabel && tmpComp.getName() != null && tmpComp.getName().equalsIgnoreCase(lblName)) {
                            ((JLabel) tmpComp).setText(value);
                        }
                    }
                    break;
                }
            }
        }
    }

    //refresh component to reflect changes after overwrite
    public static void refreshPanel(JPanel parent) {

        // Repaints and revalidates the section that holds parent. parent is a pnl holder, so its
        // own parent is the named section panel, and every named inner panel in panels with that
        // name, ignoring case, is refreshed.
        String sPanelName = parent.getParent().getName();
        String sPanelName1 = "";
        Component tmpComp = null;
        for (int i = 0; i < panels.length; i++) {
            for (int iii = 0; iii < panels[i].getComponentCount(); iii++) {
                tmpComp = panels[i].getComponent(iii);
                if (tmpComp instanceof JPanel) {
                    sPanelName1 = ((JPanel) tmpComp).getName();
                    if (sPanelName1 != null && sPanelName.equalsIgnoreCase(sPanelName1)) {
                        ((JPanel) tmpComp).repaint();
                        ((JPanel) tmpComp).validate();
                    }
                }

            }
        }
    }
}
