/*
 * An abstract base for debug dialogs that show a two-column Property/Value table. Subclasses fill
 * the shared data vector in fillData, which initializeUI calls before building the JTable from
 * that vector, so subclasses call initializeUI from their constructor after setting their own
 * fields. Helper methods format font, alignment and area rows. Every value cell opens a detail
 * window with the full text through AreaEditor; for a calculation row, when script editing is
 * allowed, that text is editable and changes are sent to updateScript when the window closes.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellEditor;

public abstract class DebugInfoDialog extends JDialog {
	private static final long serialVersionUID = -4323572274513916461L;

	private JTable table;
	private Vector<String> columnNames = new Vector<String>();
	protected Vector<Vector<Object>> data = new Vector<Vector<Object>>();
	
	public DebugInfoDialog(Frame owner, Point p, String title) {
		super(owner, title);
        
        this.setLocationRelativeTo(owner);
        this.setSize(375, 300);
	}
	
	protected void initializeUI() {
		columnNames.add("Property");
		columnNames.add("Value");
		
		// fillData must run first so that the rows exist when the table is built from data.
		fillData();
		
		table = new JTable(data, columnNames);
	    // Only the value column gets the editor, so clicking any value opens the detail window.
	    table.getColumnModel().getColumn(1).setCellEditor(new AreaEditor(this));
		JScrollPane scroll = new JScrollPane(table);
		this.add(scroll);
	}
	
	protected abstract void fillData();
	
	/**
	 * Helper method: builds a two-element table row
	 */
	protected Vector<Object> makeVector(Object obj1, Object obj2) {
		Vector<Object> result = new Vector<Object>();
		result.add(obj1);
		result.add(obj2);
		
		return result;
	}
	
	protected void appendWithSpace(StringBuilder sb, String str)
	{
		// A space goes only between words, so Bold and Italic give "Bold Italic", and a font with
		// no flags is labelled Plain.
		if (sb.length()>0)
			sb.append(" ");
		sb.append(str);
	}
	
	protected void createFont(GFont font)
	{
		data.add(makeVector("Font family", font.getFaceName()));
		data.add(makeVector("Font size", font.getCPointSize()));
		StringBuilder style = new StringBuilder();
		if (font.isBold())
			appendWithSpace(style, "Bold");
		if (font.isItalic())
			appendWithSpace(style, "Italic");
		if (font.isStrikeout())
			appendWithSpace(style, "Strikeout");
		if (font.isUnderline())
			appendWithSpace(style, "Underline");
		
		if (style.length() == 0)
			style.append("Plain");
		
		data.add(makeVector("Font style", style.toString()));
	}
	
	protected void createAlignment(TextBlock block) {
		String alignment = "";
		
		int align = block.getTextAlign();
		// Each axis is tested in two steps: a clear group bit means the default (Left, Top,
		// Unjustified), otherwise the specific bit picks between the two remaining options. A
		// value of 0 reads "Left Top Unjustified".
		if ((align &TextBlock.AL_POSHORZ) == 0)
			alignment+="Left";
		else if ((align &TextBlock.AL_POSCENTER) > 0)
			alignment+="Center";
		else
			alignment+="Right";
		
		if ((align &TextBlock.AL_POSVERT)==0)
			alignment += " Top";
		else if ((align &TextBlock.AL_POSMIDDLE) >0)
			alignment +=" Middle";
		else
			alignment+=" Bottom";
		
		if ((align &TextBlock.AL_JUSTIFY)==0)
			alignment += " Unjustified";
		else if ((align &TextBlock.AL_JUSNORMAL)>0)
			alignment+=" Justified";
		else
			alignment+=" All Justified";
		
		data.add(makeVector("Alignment", alignment));
			
		int offset = block.getAreaStartOffset();
		data.add(makeVector("Start offset", offset));
		
		offset = block.getAreaendOffset();
		data.add(makeVector("End offset", offset));

	}
	
	protected void createArea(Rect area) {
		// Edges become a size: left 10, top 5, right 60, bottom 25 gives x,y(10,5) w,h(50,20).
		String strArea = String.format("x,y(%d,%d) w,h(%d,%d)", area.left, area.top, area.right - area.left, area.bottom - area.top);
		data.add(makeVector("Area", strArea));
	}
	
	public class AreaEditor extends AbstractCellEditor implements TableCellEditor, ActionListener{ 

		private static final long serialVersionUID = -8522864912472043839L;
		private String value = "";
		private JButton button; 
		private JDialog parent;
		private String name = "";
		private int selRow = -1;
		private JTextArea txtInfo = null;

		public AreaEditor(JDialog parent) { 
			this.parent = parent;
			button = new JButton(); 
			button.setActionCommand("edit"); 
			button.addActionListener(this); 
			button.setBorder(null); 
		} 

		//Implement the one CellEditor method that AbstractCellEditor doesn't. 
		public Component getTableCellEditorComponent(JTable table, 
				Object value, 
				boolean isSelected, 
				int row, 
				int column) { 
			// Stores the cell text, the row's property name and the row index for the button
			// action; a null cell value would throw here.
			this.value = value.toString();
			name = data.elementAt(row).elementAt(0).toString();
			selRow = row;
			return button; 
		} 

		public Object getCellEditorValue() { 
			return value; 
		} 

		public void actionPerformed(ActionEvent e) { 
			if("edit".equals(e.getActionCommand())){ 
				// Editing is allowed only for a row named Calculation in any letter case, and only
				// when MainPanel.allowedScriptEditing is set.
				boolean isEdiatble = name.equalsIgnoreCase("calculation") && MainPanel.allowedScriptEditing;
				button.setText( value); 
				final JDialog diaInfo= new JDialog(parent, "Detail");
				txtInfo = new JTextArea();

				txtInfo.setEditable(isEdiatble);
				txtInfo.setText(value);
				txtInfo.setLineWrap(true);
				
				diaInfo.add(txtInfo, BorderLayout.CENTER);
				diaInfo.setSize(200, 200);
				Point p = parent.getLocation();
				p.translate(75, 75);
				diaInfo.setLocation(p);
				
				if (isEdiatble)
				{
					// The listener is attached only on the editable path, so read-only details
					// never write anything back.
					diaInfo.addComponentListener(new ComponentListener() {
						
 					@Override
						public void componentShown(ComponentEvent e) {
						}
							
						@Override
						public void componentResized(ComponentEvent e) {
						}
						
						@Override
						public void componentMoved(ComponentEvent e) {
						}
						
						// store the edited calculation when the detail dialog closes
						@Override
						public void componentHidden(ComponentEvent e) {
							String ss = txtInfo.getText();
							// The old row is removed and a new Calculation row is appended, so the
							// calculation moves to the end of the data vector.
							data.removeElementAt(selRow);
							data.add(makeVector("Calculation", txtInfo.getText() .toString())); 
							// updateScript runs only when the text differs from the original,
							// ignoring case.
							if (!ss.equalsIgnoreCase(value)) 
								updateScript(ss);
						}
					});
				}

				diaInfo.setVisible(true); 
				// Table editing ends at once; the detail window stays open on its own because a
				// JDialog is not modal by default.
				fireEditingStopped(); 

			} 
		} 
	}

	/**
	 * The default ignores edits; DebugFieldInfo overrides this to store the calculation.
	 */
	public void updateScript(String script) {
		// do nothing
	}
}
