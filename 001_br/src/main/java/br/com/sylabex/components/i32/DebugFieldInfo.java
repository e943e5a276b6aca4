/*
 * A debug dialog that lists one form field's properties as property/value rows: data id,
 * description, area, font and alignment, then datum details and display and edit properties, with
 * numeric codes turned into labels. fillData appends these rows to the inherited data vector and
 * is called by the base class's initializeUI, so the field must be assigned before initializeUI
 * runs. Edits to the calculation row come back through updateScript and are written into the
 * datum's calculation code.
 */
package br.com.sylabex.components.i32;

import java.awt.Frame;
import java.awt.Point;

public class DebugFieldInfo extends DebugInfoDialog {

	private static final long serialVersionUID = 1L;

	private FieldObject field;

	public DebugFieldInfo(Frame parent, Point p, FieldObject field) {
		super(parent, p, "Field Info");
		
		// The field has to be set before initializeUI, because initializeUI calls fillData, which
		// reads it.
		this.field = field;
		initializeUI();
	}

	@Override
	protected void fillData() {
		data.add(makeVector("Data id", field.getDataId()));
		data.add(makeVector("Description", field.getDescription()));
		
		TextBlock textBlock = field.getTextBlock();
		createArea( textBlock.getBlockarea());
		createFont(field.getFont());
		createAlignment(field.getTextBlock());
		
		// Now we create data info
		data.add(makeVector("Data length",field.getDatum().m_sDataLength));
		createDataType();
		createScope();
		
		// Properties
		createTabStop();
		createDisplay();
		createEditMode();
		createCalc();

		// Format info and mutex group rows are added only when their strings are not empty.
		if (field.getProperties().m_formatAddInfo.length() > 0)
			data.add(makeVector("FormatAddInfo", field.getProperties().m_formatAddInfo));

		if (field.getDatum().m_MutexGroup.length() > 0)
			data.add(makeVector("Mutex group", field.getDatum().m_MutexGroup));
	}

	private void createDataType()
	{
		String temp = "";
		// A known code maps to a label, for example 4 gives Number; an unlisted code leaves the
		// label empty.
		switch(field.getDatum().m_sDataType) {
			case 0:
				temp = "Text";
				break;
			case 1:
				temp = "Currency";
				break;
			case 2:
				temp = "Date";
				break;
			case 3:
				temp = "Boolean";
				break;
			case 4:
				temp = "Number";
				break;
			case 5:
				temp = "Percent";
				break;
			case 6:
				temp = "Time";
				break;
			case 7:
				temp = "State";
				break;
			case 8:
				temp = "Postal Code";
				break;
			case 100:
				temp = "Special";
				break;
		}

		data.add(makeVector("Data type", temp));
	}
	
	private void createScope() {
		String temp = "";
		// These labels follow the scope codes set in DatumRecGroup: 0 form, 1 page, 2 application.
		switch (field.getDatum().getScope()) {
			case 0:
				temp = "Form";
				break;
			case 1:
				temp = "Page";
				break;
			case 2:
				temp = "Application";
				break;
		}
		data.add(makeVector("Data scope", temp));
	}
	
	private void createTabStop()
	{
		String temp = "";
		String cond = null;
		// Unlike the other switches, an unlisted tab-stop code is shown as its number, so 7 shows
		// as 7. Conditional also adds a second row with the condition code.
		switch(field.getProperties().m_sTabStop) {
			case 0:
				temp = "Always";
				break;
			case 1:
				temp = "Never";
				break;
			case 2:
				temp = "Conditional";
				cond = field.getProperties().m_TabCondition.getCode();
				break;
			case 3:
				temp = "Previous Field";
				break;
			case 4:
				temp = "Previous Occurence";
				break;
				
			default:
				temp = String.valueOf(field.getProperties().m_sTabStop);
		}
		data.add(makeVector("Tab stop", temp));
		if (cond != null)
			data.add(makeVector("Tab condition", cond));
	}
	
	private void createDisplay()
	{
		String temp = "";
		String cond = null;
		switch(field.getProperties().m_sDisplay) {
			case 0:
				temp = "Always";
				break;
			case 1:
				temp = "Never";
				break;
			case 2:
				temp = "Conditional";
				cond = field.getProperties().m_DispCondition.getCode();
				break;
		}
		data.add(makeVector("Diplay option", temp));
		if (cond != null)
			data.add(makeVector("Display condition", cond));
	}
	
	private void createEditMode()
	{
		String mode = "";
		String style = null;
		// Only the combobox modes 1 and 5 add a combo style row, and a style code outside 0 to 2
		// gives null, so no style row is added.
		switch (field.getProperties().m_sEditModeAndOptions.mode()) {
			case 0:
				mode = "Edit box";
				break;
			case 1:
				mode = "Combobox";
				style = comboStyle();
				break;
			case 2:
				mode = "Compound";
				break;
			case 3:
				mode = "Radio button";
				break;
			case 4:
				mode = "Checkbox";
				break;
			case 5:
				mode = "Combo formatted";
				style = comboStyle();
				break;
		}
		data.add(makeVector("Edit mode", mode));
		if (style != null)
			data.add(makeVector("Combo style", style));
	}
	
	private String comboStyle() {
        switch(field.getProperties().m_sEditModeAndOptions.style()) {
	        case 0:
	        	return "Simple";
	        case 1:
	        	return "Dropdown";
	        case 2:
	        	return "Droplist";
        }
        
        return null;
	}
	
	private void createCalc()
	{
		String calc = "None";
		// The calculation code is shown only when the datum reports that it is calculated;
		// otherwise the row reads None.
		if (field.getDatum().Calculated())
			calc = field.getDatum().m_Calculation.getCode();
		data.add(makeVector("Calculation", calc));
	}
	
	@Override
	public void updateScript(String script) {
		// Writes the edited text straight into the datum's calculation. AreaEditor calls this when
		// the detail text has changed.
		field.getDatum().m_Calculation.setCode(script);
	}
}
