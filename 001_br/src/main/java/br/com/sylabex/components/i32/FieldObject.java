/*
 * Represents one form field: it keeps the data id, description and owning RainierImage, pairs a
 * CffFieldProperties with a CffDataProperties, and forwards drawing, focus, font, layout and
 * hit-testing calls to its FieldBase. The two property objects may arrive in either order;
 * setProperties and setDatum each update the datum's tab-stop flag when the other is already
 * present. Value access goes to the datum. runCalculationCode runs the datum's script through the
 * image's ScriptEngine and, when the value changes, saveDatumAndCalculate hands the datum back to
 * the image.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.script.ScriptEngine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * Essencia de Fields - Campos
 * - delega o comportamento grafico para o <code>FieldBase</code>
 */
public class FieldObject implements Comparable<FieldObject>{
	private static final long	serialVersionUID	= -4545795338788646537L;
	/**
	 * Target of every delegated call below; each call passes this object as its first argument.
	 */
	private FieldBase 			fieldBase;
	private int dataId;	//id do campo
	private String description;
	private RainierImage image;

	/**
	 * Null until setProperties runs. hasFieldMatched, isDisplayable, isSpell, isBigEdit,
	 * actOnSmartScript and isRadioButton treat null as an unmatched field, while compareTo,
	 * createFormatter and the second step of isEditable expect it to be set.
	 */
	private CffFieldProperties	m_fieldProperties;
	private CffDataProperties	m_datumProperties;
	private boolean dialogMode;
	
	public FieldObject(FieldBase base){
		this.fieldBase = base;
	}
	
	// getters e setters ========================================================================================================
	public void setDescription(String description){
		this.description = description;
	}
	public String getDescription(){
		return this.description;
	}
	public void setDataId(int id){
		this.dataId = id;
	}
	public int getDataId(){
		return this.dataId;
	}
	public FieldBase queryFieldBase(){
		return fieldBase;
	}
	public void setImage(RainierImage image){
		this.image = image;
	}
	public RainierImage getImage(){
		return image;
	}
	

	/**
	 * ================================================
	 * Propriedades correspondendo a acumulacao de dados dos
	 * elements
	 */
	public CffDataProperties getDatum(){ 
		return m_datumProperties; 
	}
    
    /**
     * Sets the datum for this field
     * @param datum the new datum data
     */
   public void setDatum(CffDataProperties datum){
        // The tab-stop flag is true for any tab-stop setting other than CFF_TS_NEVER.
        m_datumProperties= datum;
        if(m_fieldProperties != null) // the field's properties were read first
            datum.m_bHasTabStopField = m_fieldProperties.m_sTabStop != CffFieldProperties.CFF_TS_NEVER;
         // automatic Multiline Single Field fix, when datum is read after the field
        mlsFix(datum);
    }
   /**
    * Acts only on data type 3 once field properties exist. A non-blank m_formatAddInfo switches
    * the datum to type 0, raises the document's max length to at least the trimmed text's length
    * (for example, " ABCD " gives 4, so a max of 2 becomes 4 and a max of 10 stays 10), and sets
    * the signature edit mode.
    */
   private void mlsFix(CffDataProperties datum){
        if(datum.getDataType() != 3 || m_fieldProperties == null) return;
        int valToStoreLen = m_fieldProperties.m_formatAddInfo.trim().length();  //where it keeps the fixed length for single line nl fields
        if(valToStoreLen > 0){
            datum.m_sDataType = 0;
            ZipPlainDocument datumDoc = datum.getData().datumDoc; 
            if(datumDoc.getMaxLength() < valToStoreLen)
                datumDoc.setMaxLength(valToStoreLen);
            m_fieldProperties.setNewSignatureEditMode();           
        }
    }
    
   public CffFieldProperties getProperties(){
       return m_fieldProperties; 
   }
   public void setProperties(CffFieldProperties source){
        m_fieldProperties = source;
        // Links the properties back to this field; setProperties does not call mlsFix.
        source.parentField = this;
        // Mirrors setDatum, so the flag is correct whichever setter runs last.
        if(m_datumProperties != null)
            m_datumProperties.m_bHasTabStopField = m_fieldProperties.m_sTabStop != CffFieldProperties.CFF_TS_NEVER;

    } 

    public void setDialogMode(boolean dialogMode) {
		this.dialogMode = dialogMode;
	}
	
	public boolean isDialogMode() {
		return this.dialogMode;
	}
	
	
	/**
	 * Retorna se o campo foi casado com algum campo do PDFCSD
	 */
	public boolean hasFieldMatched(){
		return this.m_fieldProperties != null; 
	}

	//==================================================================
	
    /**
     * Field comparison used to sort the data for SORTED columns
     * - notar que compara independente de "x,y", em funcao de "m_sTabOrder"
     */
    @Override
    public int compareTo(FieldObject o){
        // Orders by tab order alone, so two fields with equal m_sTabOrder compare as 0 even at
        // different positions.
        if(this.m_fieldProperties.m_sTabOrder == o.m_fieldProperties.m_sTabOrder) 
        	return 0;
        return this.m_fieldProperties.m_sTabOrder < o.m_fieldProperties.m_sTabOrder? -1:1;
    }	    
	
	
	// 	 delegacao
	// ===(Adaptaque)====================================================================================================
	
	public void fillArea(Graphics2D g2d){
		this.fieldBase.fillArea(this, g2d);
	}
	public void focusGained(FocusEvent e){
		this.fieldBase.focusGained(this, e);
	}
	public void focusLost(FocusEvent e, boolean isDatumChanged){
		this.fieldBase.focusLost(this, e, isDatumChanged);
	}
	public GFont getFont(){
		return this.fieldBase.getFont(this);
	}
	public JPanel getTargetAdjusted(){
		return this.fieldBase.getTargetAdjusted(this);
	}
	public void setData(String data){
		this.fieldBase.setData(this, data);
	}
	public void editUpdate(Container parent){
		this.fieldBase.editUpdate(this, parent);
	}
	public boolean isDisplayable() {
		if (this.fieldBase.isDisplayable(this)) {
			// Once the FieldBase allows display, a field without properties counts as displayable;
			// otherwise its display condition decides.
			boolean displayable = m_fieldProperties == null ? true : m_fieldProperties.GetDisplayCond();
			return displayable;
		}
		return false;
	}
	public boolean isEditable() {
		if (this.fieldBase.isEditable(this)) {
			// Editing is also refused while Spyglass.fieldLocked is true.
			return (m_fieldProperties.GetTabCond() && !Spyglass.fieldLocked);
		}
		return false;
	}
	public int getAlignment() {
		return this.fieldBase.getAlignment(this);
	}
	public boolean consumesEnter() {
		return this.fieldBase.consumesEnter(this);
	}
	
    public boolean hasSubform(){
        // True only for a non-null, non-empty subform name.
        return m_datumProperties.m_SubForm != null && m_datumProperties.m_SubForm.length() > 0;
    }	
	public int getLinesMax(){
		return this.fieldBase.getLinesMax(this);
	}
	
	public void restoreFont(){
		this.fieldBase.restoreFont(this);
	}	
	public void reduceFont(){
		this.fieldBase.reduceFont(this);
	}
	public int testFit(String str){
		return this.fieldBase.testFit(this, str);
	}
	public boolean contains(int x, int y){
		return this.fieldBase.contains(this, x, y);
	}
	public boolean isSpell(){
		// Spell checking needs both property objects, text data, checkSpell() equal to 1 and a tab
		// stop of CFF_TS_ALWAYS.
		return  m_datumProperties != null &&
				m_fieldProperties != null &&
				m_datumProperties.IsText() &&
				m_datumProperties.m_sEditOptions.checkSpell() == 1 && 
				m_fieldProperties.m_sTabStop == CffFieldProperties.CFF_TS_ALWAYS; 
	}
	public String getValue() {
		return this.m_datumProperties.getValue();
	}
	public void setValue(String value){
		this.m_datumProperties.setValue(value);
	}
    
    public JPanel getTarget(){
		return this.fieldBase.getTarget(this);
	} 	
    
    public ActionListener getActionListener(){
    	return this.fieldBase.getActionListener(this);
    }

    public void runCalculationCode() {
		boolean modified = false;
    	// A null code means the datum has no calculation, and nothing runs.
    	String code = getDatum().m_Calculation.getCode();
  		if(code != null){	//has calculation code
  			ScriptEngine vbInstance = getImage().getVBinstance();
  			try {
  				// Both branches evaluate the expression for the datum's page. A nonzero script
  				// type also discards the result when isMissingResult() is true. A null result, or
  				// one equal to the current value, stores nothing.
  				if(getDatum().m_Calculation.ScriptType != 0) {
  					String ret = vbInstance.executeExpression(code, getDatum().getData()._intPage);
  					if(!getDatum().m_Calculation.isMissingResult() && ret != null && !getDatum().getData().getValue().equals(ret)) {
  						getDatum().getData().setValue(ret);
  						modified = true;
  					}
  				} else {
  					String ret = vbInstance.executeExpression(code, getDatum().getData()._intPage);
  					if(ret != null && !getDatum().getData().getValue().equals(ret)) {
  						getDatum().getData().setValue(ret);
  						modified = true;
  					}
  				}
  			}catch (Exception e) {
				//do nothing
			}
  		}
  		// Only a stored change reaches saveDatumAndCalculate.
  		if(modified) saveDatumAndCalculate();
	}
	
	public void saveDatumAndCalculate() {
		// Requires the target panel's parent to be a Spyglass. The change goes to the image only
		// when the active form has a container.
		Spyglass spy = (Spyglass)getTarget().getParent();	
		if (spy.getActiveForm()._container != null) {
			getImage().dataChange(getDatum());
		}
	}
	
	public Color getTextColor(){
		return this.fieldBase.getTextColor(this);
	}
	public void changeTextColor(Color newColor){
		this.fieldBase.changeTextColor(this, newColor);
	}
	public NumberFormat createFormatter() {
        // Option 1 uses a plain pattern that prefixes negatives with a minus sign. Any other
        // value, including 0, wraps negatives in parentheses, so -1234.5 with 2 places formats as
        // (1,234.50).
        int negOpt = getProperties().m_sFormatOpt.digit_negSymbol();
        String pattern;
        switch (negOpt) {
            case 0:
                pattern = "#,##0.00;(#,##0.00)";
                break;
            case 1:
                pattern = "#,##0.00";
                break;
            default:
                pattern = "#,##0.00;(#,##0.00)";
            break;
        }
        // Locale.US fixes comma grouping and a period decimal point regardless of the default
        // locale. The cast relies on getInstance returning a DecimalFormat for this locale.
        NumberFormat format = DecimalFormat.getInstance(Locale.US);
        ((DecimalFormat) format).applyPattern(pattern);
        format.setGroupingUsed(true);
        // Setting both limits to the datum's decimal places overrides the pattern's two digits:
        // 1234.56 becomes 1,235 with 0 places and 1,234.560 with 3.
        format.setMaximumFractionDigits(getDatum().m_sDecimalPlaces);
        format.setMinimumFractionDigits(getDatum().m_sDecimalPlaces);
        return format;
    }	
	public void updateConditions(){
		boolean isTab = false;
		if (this.getProperties() != null) {
			// Without properties the target is made non-focusable, and isEditable is not reached.
			isTab = isEditable(); 
		}
		this.getTarget().setFocusable(isTab);
	}
	
    public void drawFastFill(DrawContext context, Rect clipArea) {
    	this.fieldBase.drawFastFill(this, context, clipArea);
    }
    public int getTextHeight(int i){ return this.fieldBase.getTextHeight(this, i); }
    public TextBlock getTextBlock(){ return	this.fieldBase.getTextBlock(); }
    public void detachField(){	
    	this.fieldBase.detachField(this);
    }
    
  	public boolean shouldVerify() {
		return this.fieldBase.shouldVerify();
	}
  	
  	public boolean isBigEdit(){
        return  m_fieldProperties != null && m_fieldProperties.m_bBigEdit;
    }
  	
	public void actOnSmartScript(Component field, String value, int pageNumber){
		// Does nothing for an unmatched field.
		if (m_fieldProperties != null) 
			m_fieldProperties.actOnSmartScript(field, value, pageNumber);
	}
    public boolean isRadioButton(){
    	if (this.m_fieldProperties != null)
    		return this.m_fieldProperties.isRadioButton();
    	return false;
    }
}
