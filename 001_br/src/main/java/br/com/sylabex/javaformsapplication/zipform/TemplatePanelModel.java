/*
 * Supplies the template-specific parts of a PanelModel form: a titled status panel with Agent,
 * Global and Office radio buttons in one ButtonGroup, and a locations combo wrapped in a
 * Placeholder that starts hidden. addTemplateStatus and addTemplateLocation create these
 * components lazily, so they must run before the other overrides, which read the fields without
 * null checks. setTemplateTypeRadio shows the document's stored type and locks all three buttons.
 * enableTemplateTypeRadio instead enables buttons by user profile and fills the combo. isFilled
 * checks the name and the location choice, and setTemplateType writes the chosen status and
 * LocationGuid back into the document.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsLocations;
import br.com.sylabex.ui.Placeholder;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Template dialog
 *
 */
public class TemplatePanelModel extends PanelModel {
    /**
     * Built on the first call to getJPanelStatus; the three radio buttons stay null until then.
     */
    private JPanel jPanelStatus = null;
    private JRadioButton jRadioButtonAgent = null;
    private JRadioButton jRadioButtonGlobal = null;
    private JRadioButton jRadioButtonOffice = null;
    /**
     * Created by getJComboLocations when addTemplateLocation runs; it stays empty until
     * enableTemplateTypeRadio gives it a model of mapKeyValue items.
     */
    private JComboBox jComboLocations = null;
    /**
     * Wraps the combo so the focus listeners can show or hide it without rebuilding the layout.
     */
    private Placeholder jPanelLocations = null;

    public TemplatePanelModel(MainPanel mainPanel) {
        super(mainPanel);
    }

    /**
     * Constructor for the given document.
     */
    public TemplatePanelModel(MainPanel mainPanel, ClsXmlDocument document) {
        super(mainPanel, document);
    }

    /**
     * Constructor for the given document.
     * @param fromTemplate Flag indicating if from a template
     */
    public TemplatePanelModel(MainPanel mainPanel, ClsXmlDocument document, boolean fromTemplate) {
        super(mainPanel, document, fromTemplate);
    }


    /**
     * Set the correct template type radio button
     */
    @Override
    protected void setTemplateTypeRadio() {
        // The match ignores case; a status matching none of the three leaves the group's default
        // selection, Agent, from getJPanelStatus.
        if (doc.oTransDetail._strStatus.equalsIgnoreCase("Agent"))
            jRadioButtonAgent.setSelected(true);
        else if (doc.oTransDetail._strStatus.equalsIgnoreCase("Global"))
            jRadioButtonGlobal.setSelected(true);
        else if (doc.oTransDetail._strStatus.equalsIgnoreCase("Office"))
            jRadioButtonOffice.setSelected(true);

        // All three are disabled whether or not a status matched, so the stored type is shown but
        // cannot be changed.
        jRadioButtonGlobal.setEnabled(false);
        jRadioButtonOffice.setEnabled(false);
        jRadioButtonAgent.setEnabled(false);
    }

    /**
     * Enables the template type radio buttons according to the user profile and fills the locations combo.
     */
    @Override
    protected void enableTemplateTypeRadio() {
        // Global is enabled only when the user is neither an agent nor a power user, and Office
        // for any non-agent. The Agent button is not touched here and keeps its current enabled
        // state.
        UserProfile cp = _mainPanel.currentUser.userProfile;
        jRadioButtonGlobal.setEnabled(!cp._IsAgent && !cp._IsPowerUser);
        jRadioButtonOffice.setEnabled(!cp._IsAgent);

        ArrayList<clsLocations> oLoc = _mainPanel.currentUser.userProfile.Locations;
        ArrayList<mapKeyValue> tmpLoc = new ArrayList<mapKeyValue>();

        String priLocId = _mainPanel.currentUser.userProfile._strPrimaryLocationId;

        for (int i = 0; i < oLoc.size(); i++) {
            clsLocations loc = oLoc.get(i);
            tmpLoc.add(new mapKeyValue(loc._locationId, loc._name));
        }

        // The prompt entry goes first and reuses the first real location's key; for example,
        // locations [L1, L2] become [prompt(L1), L1, L2].
        if (tmpLoc.size() > 0) {
            tmpLoc.add(0, new mapKeyValue(tmpLoc.get(0).skey, Resources.global.getString("SELECT_FROM_EXISTING_LOCATION")));
        } else {
            // With no locations, the prompt carries the primary location id and Office is disabled
            // because there is nothing to pick.
            tmpLoc.add(new mapKeyValue(priLocId, Resources.global.getString("SELECT_FROM_EXISTING_LOCATION")));
            jRadioButtonOffice.setEnabled(false);
        }

        jComboLocations.setModel(new DefaultComboBoxModel(tmpLoc.toArray()));
        // Index 0 is always the prompt, so isFilled counts the location as missing until the user
        // picks another entry.
        jComboLocations.setSelectedIndex(0);

        // The listeners are installed only when there are at least two real locations besides the
        // prompt. Otherwise the Placeholder stays hidden, as addTemplateLocation left it.
        if (tmpLoc.size() > 2) {
            // One shared listener lets Agent and Global hide the location picker when either gains
            // focus.
            FocusListener lis = new FocusListener() {
                public void focusGained(FocusEvent e) {
                    jPanelLocations.hideComponent();
                }

                public void focusLost(FocusEvent e) {}
            };

            jRadioButtonGlobal.addFocusListener(lis);
            jRadioButtonAgent.addFocusListener(lis);
            // Each time Office gains focus, the combo resets to the prompt and is revealed, so a
            // new choice is needed on every visit.
            jRadioButtonOffice.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    jComboLocations.setSelectedIndex(0);
                    jPanelLocations.showComponent();
                }

                public void focusLost(FocusEvent e) {}
            });
        }
    }

    /**
     * Verify if the name is given and any location is selected.
     * @param name The given name
     * @return Method result
     */
    @Override
    protected boolean isFilled(String name) {
        // When the combo is not visible, 1 is used so the location check passes. When it is
        // visible, the prompt at index 0 fails the check.
        int _locationSelected = -1;
        if (jComboLocations.isVisible()) {
            _locationSelected = jComboLocations.getSelectedIndex();
        } else {
            _locationSelected = 1;
        }

        // Example: name "X" with the combo at index 0 shows only the location message; an empty
        // name at index 0 shows both messages.
        if (name.length() > 0 && _locationSelected > 0) {
            return true;
        } else {
            String strMessage = "";
            if (name.length() == 0) {
                strMessage = Resources.global.getString("TNX_WITH_EMPTY_NAME");
            }
            if (_locationSelected <= 0) {
                // The newline is added only when a name message comes first, so a single message
                // has no leading blank line.
                if (strMessage.trim().length() > 0) {
                    strMessage += "\n";
                }
                strMessage += Resources.global.getString("LOCATION_NOT_EMPTY");
            }

            JOptionPane.showMessageDialog(TemplatePanelModel.this, strMessage);
            return false;
        }
    }

    /**
     * Locate and Set the selected Template Type Radio Button
     * @param _isModified  Modification Flag to be changed
     * @return Updated Modification Flag
     */
    @Override
    protected boolean setTemplateType(boolean _isModified) {
        // _isModified is only ever set to true here, never cleared, and the status comparison
        // ignores case.
        if (jRadioButtonAgent.isSelected()) {
            if (!doc.oTransDetail._strStatus.equalsIgnoreCase("agent"))
                _isModified = true;
            doc.oTransDetail._strStatus = "Agent";
            // LocationGuid depends on the type: the member id for Agent, the primary location id
            // for Global, and the selected combo key for Office.
            doc.oHeader.LocationGuid = this._mainPanel.currentUser.userProfile._strMemberId;
        } else if (jRadioButtonGlobal.isSelected()) {
            if (!doc.oTransDetail._strStatus.equalsIgnoreCase("global"))
                _isModified = true;
            doc.oTransDetail._strStatus = "Global";
            doc.oHeader.LocationGuid = this._mainPanel.currentUser.userProfile._strPrimaryLocationId;
        } else if (jRadioButtonOffice.isSelected()) {
            if (!doc.oTransDetail._strStatus.equalsIgnoreCase("office"))
                _isModified = true;

            doc.oTransDetail._strStatus = "Office";
            // If the combo is left on the prompt, this key is the prompt's key: the first
            // location's id, or the primary location id when there are no locations.
            doc.oHeader.LocationGuid = ((mapKeyValue) jComboLocations.getSelectedItem()).skey;
        }

        return _isModified;
    }

    /**
     * Returns the template Name label
     */
    @Override
    protected String getLabelText() {
        return Resources.global.getString("TRANSACTION_HEADER_TPL_NAME");
    }

    /**
     * Returns the template Name label used on creation
     */
    @Override
    protected String getLabelText1() {
        return Resources.global.getString("CREATE_TRANSACTION_HEADER_TPL_NAME");
    }

    /**
     * Return the template type panel title
     */
    @Override
    protected String getTypeTitle() {
        return Resources.global.getString("TEMPLATE_TYPE");
    }

    /**
     * Add the template properties to the Model Form
     * @param panel The Model Form panel to be updated
     */
    @Override
    protected void addTemplateStatus(JPanel panel) {
        // The first call builds the status panel and its radio buttons; later calls add the same
        // instance.
        panel.add(getJPanelStatus());
    }

    /**
     * Add the Office selection panel to the Template
     * @param panel
     */
    @Override
    protected void addTemplateLocation(JPanel panel) {
        // Last thing Add the Locations Panel
        jPanelLocations = new Placeholder(getJComboLocations());
        // The picker starts hidden; only the Office focus listener installed by
        // enableTemplateTypeRadio shows it. The empty border adds a 5-pixel gap above it.
        jPanelLocations.hideComponent();
        jPanelLocations.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        panel.add(jPanelLocations);
    }

    /**
     * Status properties panel
     * @return Status panel
     */
    private JPanel getJPanelStatus() {
        // The lazy check also keeps the buttons from being added to a second ButtonGroup.
        if (jPanelStatus == null) {
            jPanelStatus = new JPanel();

            // Zero rows with one column stacks the buttons vertically, one per row.
            jPanelStatus.setLayout(new GridLayout(0, 1));
            jPanelStatus.setBorder(BorderFactory.createTitledBorder(null, Resources.global.getString("TEMPLATE_PROPERTY_STATUS"),
                                                                    TitledBorder.DEFAULT_JUSTIFICATION,
                                                                    TitledBorder.DEFAULT_POSITION,
                                                                    new Font("Dialog", Font.BOLD, 12),
                                                                    new Color(51, 51, 51)));
            jPanelStatus.add(getJRadioButtonAgent(), null);
            jPanelStatus.add(getJRadioButtonGlobal(), null);
            jPanelStatus.add(getJRadioButtonOffice(), null);

            ButtonGroup group = new ButtonGroup();
            group.add(getJRadioButtonAgent());
            group.add(getJRadioButtonGlobal());
            group.add(getJRadioButtonOffice());

            // Agent is the default selection until setTemplateTypeRadio or the user changes it.
            group.setSelected(getJRadioButtonAgent().getModel(), true);
        }
        return jPanelStatus;
    }

    /**
     * Instantiate Radio Button for Agent
     * @return Agent Radio Button
     */
    private JRadioButton getJRadioButtonAgent() {
        // Each radio getter returns one shared instance, so the panel, the group and the override
        // methods all work on the same button.
        if (jRadioButtonAgent == null) {
            jRadioButtonAgent = new JRadioButton();
            jRadioButtonAgent.setText(Resources.global.getString("TEMPLATE_STATUS_AGENT"));
        }
        return jRadioButtonAgent;
    }

    /**
     * Instantiate Radio Button for Global
     * @return Global Radio Button
     */
    private JRadioButton getJRadioButtonGlobal() {
        if (jRadioButtonGlobal == null) {
            jRadioButtonGlobal = new JRadioButton();
            jRadioButtonGlobal.setText(Resources.global.getString("TEMPLATE_STATUS_GLOBAL"));
        }
        return jRadioButtonGlobal;
    }

    /**
     * Instantiate Radio Button for Office
     * @return Office Radio Button
     */
    private JRadioButton getJRadioButtonOffice() {
        if (jRadioButtonOffice == null) {
            jRadioButtonOffice = new JRadioButton();
            jRadioButtonOffice.setText(Resources.global.getString("TEMPLATE_STATUS_OFFICE"));
        }
        return jRadioButtonOffice;
    }

    /**
     * The combo has no items until enableTemplateTypeRadio sets its model.
     */
    private JComboBox getJComboLocations() {
        if (jComboLocations == null) {
            jComboLocations = new JComboBox();
        }
        return jComboLocations;
    }
}
