/*
 * Builds a Swing form where the user names a transaction, picks one of three transaction types and
 * one of eight property types, and can choose a template and a location. Each constructor stores
 * the main panel and document and sets multipleLocations, then initialize builds the widgets and
 * onStart fills them. This order matters because building the widgets reads multipleLocations, and
 * filling them needs the widgets to exist. isTransactionFilled writes the entries back into doc,
 * creating doc (and loading a chosen template into doc1) when none was given. Subclasses supply
 * the label texts, the type title and the name check, and may add widgets through the empty hook
 * methods.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.ValidNameTextField;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTxHeader;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsLocations;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.w3c.dom.Node;

/**
 * Subclasses must implement isFilled, getLabelText, getLabelText1 and getTypeTitle. The three text
 * methods are called from the superclass constructor through getJPanel, before the subclass's own
 * field initializers run, so they must not depend on subclass instance fields.
 */
public abstract class PanelModel extends javax.swing.JPanel {
    
	protected JPanel jPanel = null;
	protected JPanel jPanelTransactionType = null;
	protected JPanel jPanelPropertyType = null;
	protected JLabel jLabel3 = null;
	protected ValidNameTextField jTextFieldTransactionName = null;	
	protected ValidNameTextField jTextFieldTransactionName1 = null;
	protected JRadioButton jRadioButtonListing = null;
	protected JRadioButton jRadioButtonPurchase = null;
	protected JRadioButton jRadioButtonLease = null;
	protected JRadioButton jRadioButtonResidential = null;
	protected JRadioButton jRadioButtonCommercial = null;
	protected JRadioButton jRadioButtonIndustrial = null;
	protected JRadioButton jRadioButtonVacantLand = null;
	protected JRadioButton jPropTypeMultiUnit = null;
	protected JRadioButton jPropTypeFarmAndRanch = null;
	protected JRadioButton jPropTypeCondo = null;
	protected JRadioButton jPropTypeManufHome = null;
	protected JComboBox jComboBoxTemplate = null;
	protected JComboBox jComboBoxLocation = null;
	/**
	 * Set before initialize runs, because getJPanel reads it to decide whether to build the
	 * location label and combo. onStart reads it again to decide whether to fill that combo.
	 */
	protected boolean multipleLocations = false;
	
    protected MainPanel _mainPanel = null;
    
    /**
     * Holds the document whose header the form shows and edits. It stays null until
     * isTransactionFilled creates one when the panel was opened without a document.
     */
    public ClsXmlDocument doc = null;
    /**
     * Target for the selected template. It is created and loaded only inside isTransactionFilled,
     * and only when doc was null and a template entry is selected.
     */
    public ClsXmlDocument doc1 = null;
    /**
     * Holds the skey of the chosen location. It is set only when the location combo exists and
     * multipleLocations is true; otherwise it keeps its initial value.
     */
    public String strSelectedLocation = "";
    /**
     * HTML tooltip per location, indexed by the entry's position in the location combo model;
     * getLocations writes it and MyComboBoxRenderer reads it.
     */
    protected String[] tooltips;

    /**
     * Passes a null document, so the panel opens in new-transaction mode, where templates are
     * listed and the user's location count decides whether the location chooser appears.
     */
    public PanelModel(MainPanel mainPanel) {
        this(mainPanel, null);
    }
    
    public PanelModel(MainPanel mainPanel, ClsXmlDocument document) {
    	_mainPanel = mainPanel;
    	doc = document;
        // Must run after doc is assigned, since the check looks at doc, and before initialize,
        // which lays out the form from this flag.
        multipleLocations = isMultipleLocations();
    	initialize();
        onStart();
    }
    
    /**
     * Unlike the two-argument constructor, this one never shows the location chooser, whatever the
     * user's location count.
     */
    public PanelModel(MainPanel mainPanel, ClsXmlDocument document, boolean fromTemplate) {
    	_mainPanel = mainPanel;
    	doc = document;
    	multipleLocations = false;
    	initialize();
        onStart();
    }
    
    /**
     * Returns true only when the current user's profile has a location list with more than one
     * entry and the panel is for a new transaction. That means doc is null, or doc is a dummy
     * whose GUID is blank after trimming. Example: three locations and doc null gives true; three
     * locations and a doc with a non-blank GUID gives false; any null along the user, profile or
     * list chain gives false.
     */
    private boolean isMultipleLocations() {
    	if (MainPanel.getInstance().currentUser != null &&
            MainPanel.getInstance().currentUser.userProfile != null &&
            MainPanel.getInstance().currentUser.userProfile.Locations != null &&
            ((doc != null && doc.oTransDetail._strGuId.trim().length() == 0 && doc.isDummy) ||
             doc == null))
            return MainPanel.getInstance().currentUser.userProfile.Locations.size() > 1;

       return false;
    }
    
    /**
     * With a document, this copies its name and header codes into the widgets and hides the
     * template chooser, so a template can be picked only when no document was given. Without a
     * document, it loads the template list and leaves it unselected. In both modes the location
     * combo is filled when multipleLocations is set.
     */
    private void onStart() {
    	if (doc != null) {
    		jTextFieldTransactionName.setText(doc.oTransDetail._strName);
    		// The integer codes match the ones isTransactionFilled writes: 0 Listing, 1 Purchase,
    		// 2 Lease. Any other value leaves the Listing default set by the button group in
    		// getJPanelTransactionType.
    		switch (doc.oHeader._intTransactiontype){
    		case 0: jRadioButtonListing.setSelected(true);break;
    		case 1: jRadioButtonPurchase.setSelected(true);break;
    		case 2: jRadioButtonLease.setSelected(true);break;
    		}

    		// Codes 0 to 7 follow the same order as the writes in isTransactionFilled. An unknown
    		// code leaves the Residential default set in getJPanelPropertyType.
    		switch (doc.oHeader._intPropertType){
    		case 0: jRadioButtonResidential.setSelected(true);break;
    		case 1: jRadioButtonCommercial.setSelected(true);break;
    		case 2: jRadioButtonIndustrial.setSelected(true);break;
    		case 3: jRadioButtonVacantLand.setSelected(true);break;
			case 4: jPropTypeMultiUnit.setSelected(true); break;
			case 5: jPropTypeFarmAndRanch.setSelected(true); break;
			case 6: jPropTypeCondo.setSelected(true); break;
			case 7: jPropTypeManufHome.setSelected(true); break;
    		}

    		// Subclass hook, called only in the document branch; the base version does nothing.
    		setTemplateTypeRadio();

    		jComboBoxTemplate.setVisible(false);
        	jLabel3.setVisible(false);
        	
        	if (multipleLocations) {
        		// getLocations places the default location first when one matches, so index 0
        		// selects it.
        		getLocations();
        		if (jComboBoxLocation != null) 
        			jComboBoxLocation.setSelectedIndex(0);
        	}
    	}
    	else {
    		getTemplates();
    		if (jComboBoxTemplate != null)
    			jComboBoxTemplate.setSelectedIndex(-1);
    		
    		if (multipleLocations) {
    			getLocations();
    			if (jComboBoxLocation != null) 
    				jComboBoxLocation.setSelectedIndex(0);
    		}
    		
    		// Subclass hook, called only when no document was given; the base version does
    		// nothing.
    		enableTemplateTypeRadio();
    	}    	
    }
    
    protected void setTemplateTypeRadio() {}
    protected void enableTemplateTypeRadio() {}
    
	/**
	 * Returns false, with no changes, when isFilled rejects the trimmed name. Otherwise it writes
	 * the name and both header codes into doc, sets the modified flag only when a value differs,
	 * hides the panel and returns true. Example: doc holds name "A" and type 0; the user keeps "A"
	 * and selects Purchase, so the Purchase branch sets _isModified, and the code becomes 1.
	 */
	public boolean isTransactionFilled() {
		 String name = jTextFieldTransactionName.getText().trim();  		
		 if(!isFilled(name)) 	return false;
		 
         if (doc == null) {
                // The new document is stored both in the main panel and in doc, so getTransaction
                // and the main panel share one object. StartDocument is called before anything
                // else uses it.
                _mainPanel._Document = new ClsXmlDocument(_mainPanel);
                _mainPanel._Document.StartDocument();
                doc = _mainPanel._Document;
                
                // This runs only on the call that creates doc. Later calls find doc set and never
                // reload a template.
                mapKeyValue selected = (mapKeyValue)jComboBoxTemplate.getSelectedItem();
                if (selected != null)
                {
                	if (doc1 == null)
                		doc1 = new ClsXmlDocument(null);
        			// In applet mode skey is passed to the web service; otherwise it is opened as
        			// a file path. getTemplates sets skey to a local path when the template has a
        			// local transaction, and to the server GUID otherwise.
        			if (MainPanel._FromApplet)
        	        {
                		// The busy bar is cleared after the try whether the call succeeds or
                		// throws RemoteCallFailure. The catch only prints the trace, so doc1 is
                		// left unloaded and the method carries on.
                		MainPanel.ShowBusyBar(true);
                		try {
	            			Node xzfx = MainPanel.get_webService().getZFOXzfx(selected.skey);
	                		doc1.loadXmlDocument(xzfx, true);
                		}
                		catch (RemoteCallFailure ex) {
                			ex.printStackTrace();
                		}
            			MainPanel.ShowBusyBar(false);
        	        }
        	        else
        	        {
        	        	doc1.loadXmlDocument(new File(selected.skey));
        	        }
                }
         }         
         
         // Both conditions are checked because the combo is built only when multipleLocations was
         // true at construction time.
         if (jComboBoxLocation != null && multipleLocations) {
        	 mapKeyValue selectedLoc = (mapKeyValue)jComboBoxLocation.getSelectedItem();
        	 strSelectedLocation = selectedLoc.skey;
         }
         
         // Collects changes across the name, both radio groups and the setTemplateType hook. Each
         // branch sets the flag only when the old code differs, but it always overwrites the code
         // and its enum.
         boolean _isModified = false;
         if(!doc.oTransDetail._strName.trim().equals(name))
             _isModified=true;
         doc.oTransDetail._strName = name;
         
         // The group starts with Listing selected, so one of these three branches runs. The int
         // code and the enum are kept in step.
         if (jRadioButtonListing.isSelected()){
        	 if (doc.oHeader._intTransactiontype != 0)
        		 _isModified= true;
             doc.oHeader._intTransactiontype = 0;
             doc.oHeader.TransactionType = ClsTxHeader.enmTransactionType.Listing;
         }
         else if (jRadioButtonPurchase.isSelected()){
             if  (doc.oHeader._intTransactiontype != 1)
            	 _isModified= true;
             doc.oHeader._intTransactiontype = 1;
             doc.oHeader.TransactionType = ClsTxHeader.enmTransactionType.Purchase;
         }
         else if (jRadioButtonLease.isSelected()){
             if (doc.oHeader._intTransactiontype != 2)
            	 _isModified= true;
             doc.oHeader._intTransactiontype = 2;
             doc.oHeader.TransactionType = ClsTxHeader.enmTransactionType.Lease;
         }

         // The code numbers here must stay in step with the switch in onStart, or reopened
         // documents would show the wrong button.
         if (jRadioButtonResidential.isSelected()){ 
        	 if (doc.oHeader._intPropertType != 0)
        		 _isModified= true;
             doc.oHeader._intPropertType =0;
             doc.oHeader.PropertyType = ClsTxHeader.enmPropertyType.Residential;
         }
         else if (jRadioButtonCommercial.isSelected()){
             if  (doc.oHeader._intPropertType != 1)
            	 _isModified= true;
             doc.oHeader._intPropertType = 1;
             doc.oHeader.PropertyType = ClsTxHeader.enmPropertyType.Commercial;
         }
         else if (jRadioButtonIndustrial.isSelected()){
             if (doc.oHeader._intPropertType != 2)
            	 _isModified= true;
             doc.oHeader._intPropertType = 2;
             doc.oHeader.PropertyType = ClsTxHeader.enmPropertyType.Industrial;
         }
         else if (jRadioButtonVacantLand.isSelected()) {
        	 if (doc.oHeader._intPropertType != 3)
        		 _isModified = true;
        	 doc.oHeader._intPropertType = 3;
        	 doc.oHeader.PropertyType = ClsTxHeader.enmPropertyType.Vacantland;
         }
		 else if (jPropTypeMultiUnit.isSelected()) {
			 if (doc.oHeader._intPropertType != 4)
				 _isModified = true;
    	     doc.oHeader._intPropertType = 4;
    	     doc.oHeader.PropertyType = ClsTxHeader.enmPropertyType.Multiunit;
         } 
		 else if (jPropTypeFarmAndRanch.isSelected()) {
			 if (doc.oHeader._intPropertType != 5) 
				 _isModified= true;
			 doc.oHeader._intPropertType = 5;
			 doc.oHeader.PropertyType = ClsTxHeader.enmPropertyType.FarmAndRanch;
         } 
		 else if (jPropTypeCondo.isSelected()) {
        	 if (doc.oHeader._intPropertType != 6) 
        		 _isModified= true;
			 doc.oHeader._intPropertType = 6;
			 doc.oHeader.PropertyType = ClsTxHeader.enmPropertyType.Condominium;
         } 
		 else if (jPropTypeManufHome.isSelected()) {
			 if (doc.oHeader._intPropertType != 7) 
				 _isModified= true;
			 doc.oHeader._intPropertType = 7;
			 doc.oHeader.PropertyType = ClsTxHeader.enmPropertyType.ManufacturedHome;
         }  
		 
		 // The base hook returns the flag unchanged; a subclass may fold its own template fields
		 // into it.
		 _isModified = setTemplateType(_isModified);		
		 
         // Records the combined flag on the document only after every field has been compared and
         // written.
         doc.setModifiedHeader(_isModified);         

         setVisible(false);

		 return true;
	}

	
	/**
	 * Decides whether the trimmed name is acceptable. Returning false makes isTransactionFilled
	 * stop before creating or changing any document.
	 */
	abstract protected boolean isFilled(String name); 
	protected boolean setTemplateType(boolean _isModified){return _isModified;}
	
	/**
	 * Returns null when the panel had no document and isTransactionFilled has not yet succeeded.
	 */
	public ClsXmlDocument getTransaction() {
		return doc;
	}
	
	/**
	 * Creates one mapKeyValue per template returned by the manager, and casts each entry to
	 * ClsSyncTransaction. The key is the local path when a local transaction exists, otherwise the
	 * server GUID, and otherwise it stays empty; the label comes from toString. With zero
	 * templates the combo keeps its empty default model.
	 */
	private void getTemplates() {
        ClsTransactionManager mgr = new ClsTransactionManager(_mainPanel);
        mgr.loadTemplates(false);

		ArrayList<Reportable> all = mgr.getAllTemplates();
        mapKeyValue map [] = new mapKeyValue[all.size()];
        for (int k = 0; k < all.size(); k++) {
            ClsSyncTransaction t = (ClsSyncTransaction)all.get(k);
            map[k] = new mapKeyValue();
            if (t.localTransaction != null) {
                map[k].skey = t.localTransaction.getXzfxPath();
            }
            else if (t.serverTransaction != null) {
                map[k].skey = t.serverTransaction._strGuId;
            }
            map[k].sval = t.toString();
        }

        if (map.length > 0)
			jComboBoxTemplate.setModel(new DefaultComboBoxModel(map));        
	}
    
    /**
     * When neither id equals the all-zero GUID string, a match needs equal ids (ignoring case) and
     * equal address ids. If either one equals it, only the address ids are compared. Example:
     * location id "ab", default id the all-zero string, address ids 7 and 7 gives true.
     */
    private boolean isDefault(String locationId, String defaultId, int locAddressid, int defaultAddressId){
        boolean nRet=false;
        if((!locationId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) && (!defaultId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))){
            if(locationId.equalsIgnoreCase(defaultId) && locAddressid == defaultAddressId){
                nRet=true;
            }
        }    
        else{
            if(locAddressid==defaultAddressId){
                nRet=true;
            }
        }
        return nRet;
    }
    
    /**
     * Builds a location entry and stores its tooltip at pos, so the tooltip index matches the
     * entry's position in the combo model. tooltips must already be sized above pos, which
     * getLocations does. The tooltip shows the type text, then the address, then city, state and
     * zip.
     */
    private mapKeyValue addNew(clsLocations t, int pos, String type){
        mapKeyValue tMap = new mapKeyValue();
        if (t._locationId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) { //no location id: key by address id
            tMap.skey = String.valueOf((t._addressId)); 
        }
        else {
            tMap.skey = t._locationId;
        }
        tMap.sval = t._name;
        String descr = "<html>" + type + "<br>" + t._address.trim() + ",<br>" + t._city.trim() + "," + t._state.trim() + " " + t._zip + "</html>";
        tooltips[pos] = descr;
        return tMap;
    }
     
    private void getLocations(){
        ArrayList<clsLocations> all = MainPanel.getInstance().currentUser.userProfile.Locations;
        String strDefault = MainPanel.getInstance().currentUser.userProfile._strDefaultLocationId;
        int defaultAddressId = MainPanel.getInstance().currentUser.userProfile._DefaultAddressId;

        int mapSize = all.size();
        mapKeyValue map [] = new mapKeyValue[mapSize];
        
        // Sized to the full list; slots past the last entry added stay null.
        tooltips = new String[mapSize];
        
        int kk = 0;
        for (int k = 0; k < all.size(); k++) {
            clsLocations t = (clsLocations)all.get(k);
            if (isDefault(t._locationId, strDefault, t._addressId, defaultAddressId)) {
            	map[kk] = addNew(t, kk, Resources.global.getString("DEFAULT_ADDRESS"));
            	kk++;
            	break;
            }
        }

        for (int k = 0; k < all.size(); k++) {
            clsLocations t = (clsLocations)all.get(k);
            if (t._statusName.equalsIgnoreCase("individual") && (!isDefault(t._locationId, strDefault, t._addressId, defaultAddressId))) {
            	map[kk] = addNew(t, kk, Resources.global.getString("INDIVIDUAL_ADDRESS"));
            	kk++;
            }
        }

        for (int k = 0; k < all.size(); k++) {
        	clsLocations t = (clsLocations)all.get(k);
        	if (t._statusName.equalsIgnoreCase("additional") && (!isDefault(t._locationId, strDefault, t._addressId, defaultAddressId))) {
            	map[kk] = addNew(t, kk, Resources.global.getString("ADDITIONAL_ADDRESS"));
            	kk++;
        	}
        }

        for (int k = 0; k < all.size(); k++) {
            clsLocations t = (clsLocations)all.get(k);
            if (t._statusName.equalsIgnoreCase("primary") && (!isDefault(t._locationId, strDefault, t._addressId, defaultAddressId))) {
            	map[kk] = addNew(t, kk, Resources.global.getString("PRIMARY_ADDRESS"));
            	kk++;
            	break;
            }
        }

        // The model gets only the kk filled entries, so trailing null slots never reach the combo.
        // The custom renderer is needed for the tooltips.
        if (map.length > 0) {
            jComboBoxLocation.setModel(new DefaultComboBoxModel(Arrays.copyOf(map, kk)));
            jComboBoxLocation.setRenderer(new MyComboBoxRenderer());
        }
    }
	
    /**
     * For the highlighted row, sets the list's tooltip to the matching tooltips entry. An index of
     * -1, used when painting the closed combo, gets no tooltip. The text comes from toString,
     * which for mapKeyValue is sval.
     */
    class MyComboBoxRenderer extends BasicComboBoxRenderer {  
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
                if (-1 < index) {
                    list.setToolTipText(tooltips[index]);
                }
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            setFont(list.getFont());
            setText((value == null) ? "" : value.toString());
            return this;
        }
    }	

	/**
	 * Pairs an identifier (a template path or GUID, a location id or an address id) with its
	 * display text. toString returns sval, so the combos show sval.
	 */
	public class mapKeyValue {
		public String skey = "";
		public String sval = "";
	 
		public mapKeyValue(String k, String v) {
			skey = k;
			sval = v;
		}
		
		@SuppressWarnings("unused") public mapKeyValue() {}
		
		@Override public String toString() {
			return sval;
		}
	}
	
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Everything visible is built in getJPanel; this only places it in the centre of the
		// panel.
		this.setLayout(new BorderLayout());
		this.add(getJPanel(), BorderLayout.CENTER);
	}
	
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// Built once. Labels go in a vertical column to the west, and the entry widgets go in a
		// vertical column in the centre. The location label and combo are added only when
		// multipleLocations is set, so that flag must be final before this runs.
		if(jPanel == null) {
			jLabel3 = new JLabel();
			jLabel3.setText(Resources.global.getString("TRANSACTION_HEADER_APPLY_TEMPLATE"));
			JLabel jLabel = new JLabel();			
			jLabel.setText(getLabelText());
			JLabel jLabel1 = new JLabel();
			jLabel1.setText(getLabelText1());
			
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout(10,0));
			jPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
			
			JPanel labels = new JPanel();
			labels.setLayout(new BoxLayout(labels, BoxLayout.Y_AXIS));
		    if(multipleLocations)
		    {
		    	labels.add(jLabel1);
		    	labels.add(Box.createRigidArea(new Dimension(0,20)));
		    }
		    labels.add(jLabel);
		    labels.add(Box.createVerticalGlue());
		    labels.add(jLabel3);
		    labels.add(Box.createRigidArea(new Dimension(0,5)));
			
			jPanel.add(labels, BorderLayout.WEST);
			
			JPanel entry = new JPanel();
			entry.setLayout(new BoxLayout(entry, BoxLayout.Y_AXIS));
			// Must test the same flag as the labels column above, so the location label and combo
			// appear or vanish together.
			if (multipleLocations) {
				entry.add(getJComboBoxLocation());
				entry.add(Box.createRigidArea(new Dimension(0,10)));
			}
			entry.add(getJTextFieldTransactionName());
			entry.add(Box.createRigidArea(new Dimension(0,10)));

			JPanel types = new JPanel();
			types.setLayout (new BoxLayout(types, BoxLayout.X_AXIS));
			types.add(getJPanelTransactionType(), null);
			types.add(getJPanelPropertyType(), null);
			
			// Hooks let subclasses add widgets beside the type groups and below them; the base
			// versions add nothing.
			addTemplateStatus(types);
			
			entry.add(types);
			
			addTemplateLocation(entry);
			entry.add(Box.createRigidArea(new Dimension(0,10)));
			// Always added, but onStart hides it and jLabel3 when a document was given.
			entry.add(getJComboBoxTemplate());
			jPanel.add(entry, BorderLayout.CENTER);
		}
		return jPanel;
	}
	
	abstract protected String getLabelText();
	abstract protected String getLabelText1();
	protected void addTemplateStatus(JPanel panel){
		
	}
	protected void addTemplateLocation(JPanel panel){
		
	}

	/**
	 * This method initializes jTextFieldTransactionName	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldTransactionName() {
		if(jTextFieldTransactionName == null) {
			jTextFieldTransactionName = new ValidNameTextField();
	        Dimension size = jTextFieldTransactionName.getPreferredSize();
	        // An unbounded maximum width lets BoxLayout stretch the field across the column while
	        // keeping its preferred height.
	        size.width = Integer.MAX_VALUE;
	        jTextFieldTransactionName.setMaximumSize(size);
		}
		return jTextFieldTransactionName;
	}

	/**
	 * This method initializes jPanelTransactionType	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTransactionType() {
		if(jPanelTransactionType == null) {
		    jPanelTransactionType = new JPanel();
			jPanelTransactionType.setLayout(new GridLayout(0,1));
			jPanelTransactionType.setBorder(BorderFactory.createTitledBorder(null, getTypeTitle(), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelTransactionType.add(getJRadioButtonListing(), null);
			jPanelTransactionType.add(getJRadioButtonPurchase(), null);
			jPanelTransactionType.add(getJRadioButtonLease(), null);

			// The group makes the three buttons mutually exclusive and starts with Listing
			// selected. That default stays when a document's code is outside 0 to 2.
			ButtonGroup group = new ButtonGroup();
			group.add(getJRadioButtonListing());
			group.add(getJRadioButtonPurchase());
			group.add(getJRadioButtonLease());
			group.setSelected(getJRadioButtonListing().getModel(), true);
		} 
		return jPanelTransactionType;
	}	
	abstract protected String getTypeTitle();
	
	/**
	 * This method initializes jRadioButtonListing	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonListing() {
		if(jRadioButtonListing == null) {
			jRadioButtonListing = new JRadioButton();
			jRadioButtonListing.setSelected(false);
			jRadioButtonListing.setText(Resources.global.getString("TRANSACTION_TEMPLATE_TYPE_LISTING"));
		}
		return jRadioButtonListing;
	}

	/**
	 * This method initializes jRadioButtonPurchase	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonPurchase() {
		if(jRadioButtonPurchase == null) {
			jRadioButtonPurchase = new JRadioButton();
			jRadioButtonPurchase.setText(Resources.global.getString("TRANSACTION_TEMPLATE_TYPE_PURCHASE"));
		}
		return jRadioButtonPurchase;
	}

	/**
	 * This method initializes jRadioButtonLease	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonLease() {
		if(jRadioButtonLease == null) {
			jRadioButtonLease = new JRadioButton();
			jRadioButtonLease.setText(Resources.global.getString("TRANSACTION_TEMPLATE_TYPE_LEASE"));
		}
		return jRadioButtonLease;
	}

	/**
	 * This method initializes jPanelPropertyType	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelPropertyType() {
		if(jPanelPropertyType == null) {
		    jPanelPropertyType = new JPanel();
			// Zero rows with two columns lets the grid grow as needed: eight buttons give four
			// rows.
			jPanelPropertyType.setLayout(new GridLayout(0, 2));
			jPanelPropertyType.setBorder(BorderFactory.createTitledBorder(null, Resources.global.getString("TRANSACTION_TEMPLATE_PROPERTY_TYPE"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanelPropertyType.add(getJRadioButtonResidential(), null);
			jPanelPropertyType.add(getJRadioButtonCommercial(), null);
			jPanelPropertyType.add(getJRadioButtonIndustrial(), null);
			jPanelPropertyType.add(getJRadioButtonVacantLand(), null);
			jPanelPropertyType.add(getJPropTypeMultiUnit(), null);
			jPanelPropertyType.add(getJPropTypeFarm(), null);
			jPanelPropertyType.add(getJPropTypeCondo(), null);
			jPanelPropertyType.add(getJPropTypeManuf(), null);
			ButtonGroup group = new ButtonGroup();
			group.add(getJRadioButtonResidential());
			group.add(getJRadioButtonCommercial());
			group.add(getJRadioButtonIndustrial());
			group.add(getJRadioButtonVacantLand());
			group.add(getJPropTypeMultiUnit());
			group.add(getJPropTypeFarm());
			group.add(getJPropTypeCondo());
			group.add(getJPropTypeManuf());
			// Residential is the starting choice and stays selected when a document's property
			// code is outside 0 to 7.
			group.setSelected(getJRadioButtonResidential().getModel(), true);
		}
		return jPanelPropertyType;
	}

	/**
	 * This method initializes jRadioButtonResidential	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonResidential() {
		if(jRadioButtonResidential == null) {
			jRadioButtonResidential = new JRadioButton();
			jRadioButtonResidential.setText(Resources.global.getString("TRANSACTION_TEMPLATE_PROPERTY_TYPE_RESIDENTIAL"));
		}
		return jRadioButtonResidential;
	}

	/**
	 * This method initializes jRadioButtonCommercial	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonCommercial() {
		if(jRadioButtonCommercial == null) {
			jRadioButtonCommercial = new JRadioButton();
			jRadioButtonCommercial.setText(Resources.global.getString("TRANSACTION_TEMPLATE_PROPERTY_TYPE_COMERCIAL"));
		}
		return jRadioButtonCommercial;
	}

	/**
	 * This method initializes jRadioButtonIndustrial	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonIndustrial() {
		if(jRadioButtonIndustrial == null) {
			jRadioButtonIndustrial = new JRadioButton();
			jRadioButtonIndustrial.setText(Resources.global.getString("TRANSACTION_TEMPLATE_PROPERTY_TYPE_INDUSTRIAL"));
		}
		return jRadioButtonIndustrial;
	}

	/**
	 * This method initializes jRadioButtonVacantLand	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonVacantLand() {
		if(jRadioButtonVacantLand == null) {
			jRadioButtonVacantLand = new JRadioButton();
			jRadioButtonVacantLand.setText(Resources.global.getString("TRANSACTION_TEMPLATE_PROPERTY_TYPE_VACANT_LAND"));
		}
		return jRadioButtonVacantLand;
	}
	
	private JComboBox getJComboBoxTemplate() {
		if(jComboBoxTemplate == null) {
			jComboBoxTemplate = new JComboBox();
			Dimension size = jComboBoxTemplate.getPreferredSize();
		    size.width = Integer.MAX_VALUE;
		    // Same stretch as the name field, so the template combo fills the column width.
		    jComboBoxTemplate.setMaximumSize(size);
		}
		return jComboBoxTemplate;
	}
	
	private JComboBox getJComboBoxLocation() {
		if(jComboBoxLocation == null) {
			jComboBoxLocation = new JComboBox();
			Dimension size = jComboBoxLocation.getPreferredSize();
		    size.width = Integer.MAX_VALUE;
		    // Same stretch as the name field, so the location combo fills the column width.
		    jComboBoxLocation.setMaximumSize(size);
		}
		return jComboBoxLocation;
	}
	
	 
	/**
	 * This and the three getters below supply the buttons for property codes 4 to 7.
	 * getJPanelPropertyType adds them to its grid and button group.
	 */
	private JRadioButton getJPropTypeMultiUnit() {
		if(jPropTypeMultiUnit == null){
			jPropTypeMultiUnit = new JRadioButton();
			jPropTypeMultiUnit.setText(Resources.global.getString("TRANSACTION_TEMPLATE_PROPERTY_TYPE_MULTI_UNIT"));
		}
    	return jPropTypeMultiUnit;
    } 
	
	private JRadioButton getJPropTypeFarm() {
		if(jPropTypeFarmAndRanch == null) {
			jPropTypeFarmAndRanch = new JRadioButton();
			jPropTypeFarmAndRanch.setText(Resources.global.getString("TRANSACTION_TEMPLATE_PROPERTY_TYPE_FARM_RANCH"));
		}
		return jPropTypeFarmAndRanch;
    }
	
	private JRadioButton getJPropTypeCondo() {
		if(jPropTypeCondo == null) {
			jPropTypeCondo = new JRadioButton();
			jPropTypeCondo.setText(Resources.global.getString("TRANSACTION_TEMPLATE_PROPERTY_TYPE_CONDO"));
		}
    	return jPropTypeCondo;
    }
	
	private JRadioButton getJPropTypeManuf() {
		if(jPropTypeManufHome == null) {
			jPropTypeManufHome = new JRadioButton();
			jPropTypeManufHome.setText(Resources.global.getString("TRANSACTION_TEMPLATE_PROPERTY_TYPE_MANUF"));
		}
    	return jPropTypeManufHome;
    }
	
}
