/*
 * Asks in a modal dialog for a document name for each selected file that exists, plus a
 * destination folder from a combo box. getNames builds one row per existing file through EditArea,
 * each with an editable combo box backed by NameModel. The box offers the file name without its
 * extension first, then the shared static suggestion list. OK passes only when checkInput finds no
 * empty and no repeated names, and the names come back in row order. setNameList fills the
 * suggestion list once for all instances from the web service, and addNameSuggestion extends it.
 * setFolderList fills the folder box before showing, and getSelectedFolder reads it afterwards.
 */
package com.norralix.docmanager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentNamer extends JDialog {

	/**
	 * One editor per row, in the order populate added them, so result[i] in getNames is the name
	 * for the i-th existing file, not the i-th entry of the files array.
	 */
	private List<JComboBox> editors = new ArrayList<JComboBox>();
	private EditArea editArea;
	private boolean isOk;
	private JComboBox comboBoxFolders;
	/**
	 * Static and shared by every dialog; it stays null until setNameList runs. Each NameModel
	 * keeps a reference to this same list, so later additions show up in existing boxes.
	 */
	private static List<String> nameList=null;
	private JScrollPane scrollPane;
	
	public DocumentNamer(Frame owner) {
		super(owner);
		setModal(true);
		setTitle(Resources.getString("Namer.Title"));
		setMinimumSize(new Dimension(500, 300));
		
		JPanel panelInstructions = new JPanel();
		panelInstructions.setBorder(new EmptyBorder(10,0,0,0));
		getContentPane().add(panelInstructions, BorderLayout.NORTH);
		
		JLabel lblInstructions = new JLabel(Resources.getString("Namer.Instructions"));
		panelInstructions.add(lblInstructions);
		lblInstructions.setHorizontalAlignment(SwingConstants.CENTER);
		
		JPanel panelTable = new JPanel();
		panelTable.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(panelTable, BorderLayout.CENTER);
		panelTable.setLayout(new BorderLayout());
		
		JPanel panelFolders = new JPanel();
		panelFolders.setBorder(new EmptyBorder(0, 0, 5, 0));
		panelTable.add(panelFolders, BorderLayout.NORTH);
	
		JLabel lblAddToFolder = new JLabel(Resources.getString("Namer.AddToFolder"));
		panelFolders.add(lblAddToFolder);
		
		comboBoxFolders = new JComboBox();
		comboBoxFolders.setRenderer(new NamerFolderRenderer());
		// Puts the chosen folder's full text in the tooltip, since setFolderList can cap the box
		// at 200 pixels and cut long names off.
		comboBoxFolders.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
			        // Use getItem and cast it if any string manipulation is required.
			        Object sel = e.getItem();
			        comboBoxFolders.setToolTipText(sel.toString());
			     }	
			}
		});
		panelFolders.add(comboBoxFolders);
		
		scrollPane = new JScrollPane();

		// Two equal columns, matching each row's GridLayout(1, 2), so the headings sit over the
		// file label and name editor columns.
		JPanel header = new JPanel(new GridLayout(1, 2));
		header.setOpaque(true);
		header.setBackground(header.getBackground().darker());
		JLabel labelHead = new JLabel(Resources.getString("Namer.FileHeader"));
		labelHead.setHorizontalAlignment(SwingConstants.CENTER);
		Border bevelBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED);
		labelHead.setBorder(bevelBorder);
		header.add(labelHead);
		
		labelHead = new JLabel(Resources.getString("Namer.DocHeader"));
		labelHead.setHorizontalAlignment(SwingConstants.CENTER);
		labelHead.setBorder(bevelBorder);
		header.add(labelHead);
		scrollPane.setColumnHeaderView(header);
		
		panelTable.add(scrollPane, BorderLayout.CENTER);
		
		editArea = new EditArea();
		scrollPane.setViewportView(editArea);
		
		JPanel panelButtons = new JPanel();
		panelButtons.setBorder(new EmptyBorder(0, 0, 10, 0));
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		
		JButton btnOk = new JButton(Resources.getString("OK"));
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (checkInput()) {
					isOk = true;
					setVisible(false);
				}
			}
		});
		panelButtons.add(btnOk);
		
		JButton btnCancel = new JButton(Resources.getString("Cancel"));
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOk = false;
				setVisible(false);
			}
		});
		panelButtons.add(btnCancel);
		
		getRootPane().setDefaultButton(btnOk);
	}
	
	String[] getNames(File[] files) {
		if (files != null) {
			// Reset per call so an earlier OK does not carry over when the window is simply
			// closed.
			isOk = false;
			
			editArea.populate(files, nameList, editors);
			
			// When none of the files exist, no rows are built, and the method returns null without
			// showing the dialog.
			if (editors.size() == 0) {
				return null;
			}
			
			pack();
			setLocationRelativeTo(null);
			// Modal: blocks until the OK or Cancel handler hides the dialog.
			setVisible(true);
			if (isOk) {
				String[] result = new String[editors.size()];
				for (int i = 0; i < editors.size(); i++) {
					result[i] = (String)editors.get(i).getSelectedItem();
				}
				return result;
			}
		}
		return null;
	}

	public void setFolderList(ArrayList<DefaultMutableTreeNode> folders) {
		for(DefaultMutableTreeNode folder : folders) {
			this.comboBoxFolders.addItem(folder);
		}
		
		Dimension size = this.comboBoxFolders.getPreferredSize();
		// Caps the preferred width at 200 pixels and leaves narrower boxes at their natural width.
		if (size.width > 200) {
			size.width = 200;
			this.comboBoxFolders.setPreferredSize(size);
		}
	}

	public DefaultMutableTreeNode getSelectedFolder() {
		return (DefaultMutableTreeNode)this.comboBoxFolders.getSelectedItem();
	}

	public void setNameList(WebServices webServices, String ownerId) {
		// Only the first call anywhere in the program fetches; later calls do nothing, whatever
		// ownerId they pass. A null reply leaves an empty list that is never refetched.
		if (DocumentNamer.nameList == null) {
			DocumentNamer.nameList = new ArrayList<String>();
			Node node =  webServices.GetNameSuggestions(ownerId);
			if (node != null) {
				NodeList nodes = node.getChildNodes();
				for(int i = 0; i < nodes.getLength(); i++) {
					Node curr = nodes.item(i);
					// Each child node's text content becomes one suggestion, in document order,
					// with duplicates kept.
					DocumentNamer.nameList.add(curr.getTextContent());
				}
			}
		}		
	}
	
	public static void addNameSuggestion(String name) {
		// Ignored until setNameList has created the list, and a name already present is not added
		// twice.
		if (DocumentNamer.nameList != null && !DocumentNamer.nameList.contains(name)) {
			DocumentNamer.nameList.add(name);
		}
	}
	
	@SuppressWarnings("unchecked")
	private boolean checkInput() {
		List<String> names = new ArrayList<String>();
		for(int i = 0; i < editors.size(); i++) {
			names.add((String)((JComboBox)editors.get(i)).getSelectedItem());
		}

		// An editor left blank yields an empty string, which rejects the whole dialog.
		if (names.contains("")) {
			String msg = Resources.getString("Namer.EmptyName");
			JOptionPane.showMessageDialog(this, msg);
			return false;
		} 

		List<String> dupes = getDuplicate(names);
		
		if (dupes.size() > 0) {
			String nameList = "";
			for(String name : dupes) {
				nameList += name + ", ";
			}
			// Drops the trailing ", ", so dupes [A, B] give "A, B, " and then "A, B".
			nameList = nameList.substring(0, nameList.length() - 2);
			String msg = Resources.format("Namer.Dupes", nameList);
			JOptionPane.showMessageDialog(this, msg);
			return false;
		} 
		
		return true;
	}

	/**
	 * Returns each element every time it is seen again: [x, y, x, x] gives [x, x], and an empty
	 * input gives an empty list.
	 */
	private <T> List<T> getDuplicate(Collection<T> list) {
		final List<T> duplicatedObjects = new ArrayList<T>();
		Set<T> set = new HashSet<T>() {
			// Create the new object set type to look for
			// duplicates
			@Override
			public boolean add(T e) {
				// The overridden add checks membership before the real insert, so only second and
				// later occurrences are recorded.
				if (contains(e)) {
					duplicatedObjects.add(e);
				}
				return super.add(e);
			}
		};
		for (T t : list) {
			set.add(t);
		}
		return duplicatedObjects;
	}
	
	class EditArea extends JPanel implements Scrollable {
		public EditArea() {
			this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		}
		
		public void populate(File[] files, List<String> nameList, List<JComboBox> editors) {
			for(File file : files) {
				// Files that do not exist get no row and no editor, so they take no part in the
				// result.
				if (file.exists()) {
					JLabel label = new JLabel(file.getName());
					String docName = getDocName(file.getName());
					NameModel model = new NameModel(docName, nameList);
					JComboBox field = new JComboBox(model);
					field.setEditable(true);
					editors.add(field);
					
					JPanel line = new JPanel(new GridLayout(1, 2));
					line.add(label);
					line.add(field);
					this.add(line);
				}
			}
			this.revalidate();
		}

		private String getDocName(String fileName) {
		    // A dot at index 0 is not treated as an extension, so ".profile" stays whole, while
		    // "report.final.pdf" becomes "report.final".
		    int idx = fileName.lastIndexOf('.');

		    // Get filename without extension
		    if ((idx > 0) && (idx < fileName.length() + 1))
		    	return fileName.substring(0, idx);
		    else
		    	return fileName;
		}
		

		/* (non-Javadoc)
		 * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
		 */
		@Override
		public Dimension getPreferredScrollableViewportSize() {
			Dimension pref = this.getPreferredSize();
			// Limits the viewport to 300 pixels high; taller content scrolls vertically.
			if (pref.getHeight() > 300.0) {
				pref.height = 300;
			}
			return pref;
		}

		/* (non-Javadoc)
		 * @see javax.swing.Scrollable#getScrollableUnitIncrement(java.awt.Rectangle, int, int)
		 */
		@Override
		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		        //Get the current position.
		        if (orientation == SwingConstants.VERTICAL) {
		        	// we assume all components have the same height
		        	Component component = this.getComponent(0);
		        	
		        	if (component != null) {
		        		Dimension dim = component.getPreferredSize();
		        		int unitIncrement = dim.height;
		        		int currentPosition = visibleRect.y;
		        		
			            //Return the number of pixels between currentPosition
			            //and the nearest tick mark in the indicated direction.
			            if (direction < 0) {
			                // With rows 25 high and y at 60, scrolling up moves 10 to the row edge
			                // at 50. When already on an edge, the value is 0 and a full row of 25
			                // is used.
			                int newPosition = currentPosition -
			                                 (currentPosition / unitIncrement) * unitIncrement;
			                return (newPosition == 0) ? unitIncrement : newPosition;
			            }  else {
			                // With rows 25 high and y at 60, scrolling down moves (2 + 1) * 25 -
			                // 60 = 15 to reach the next edge at 75.
			                return ((currentPosition / unitIncrement) + 1) * unitIncrement - currentPosition;
			            }
		        	}
		        }
		        return 0;
		}

		/* (non-Javadoc)
		 * @see javax.swing.Scrollable#getScrollableBlockIncrement(java.awt.Rectangle, int, int)
		 */
		@Override
		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
	        if (orientation == SwingConstants.VERTICAL) {
	        	// we assume all components have the same height
	        	Component component = this.getComponent(0);
	        	
	        	if (component != null) {
	        		Dimension dim = component.getPreferredSize();
	        		int unitIncrement = dim.height;
		            //Scroll by the visible height minus one row.
		            return visibleRect.height - unitIncrement;
	        	}
	        }
	        return 0;
		}

		/* (non-Javadoc)
		 * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
		 */
		@Override
		public boolean getScrollableTracksViewportWidth() {
			// Rows stretch to the viewport's width, so no horizontal scrollbar appears.
			return true;
		}

		/* (non-Javadoc)
		 * @see javax.swing.Scrollable#getScrollableTracksViewportHeight()
		 */
		@Override
		public boolean getScrollableTracksViewportHeight() {
			// Height is not forced to the viewport, which lets the vertical scrollbar appear once
			// the rows outgrow it.
			return false;
		}
	}

	/**
	 * Combo box model whose index 0 is the name taken from the file and whose later indexes map
	 * onto the shared list, shifted by one. The initial selection is the file-derived name.
	 */
	class NameModel extends AbstractListModel implements ComboBoxModel {
	
		private String name0;
		private List<String> names;
		private Object selectedObject;
		NameModel(String n0, List<String> n) {
			name0 = n0;
			names = n;
			
				selectedObject = name0;
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.ListModel#getSize()
		 */
		@Override
		public int getSize() {
			// One more than the shared list, to make room for the file-derived name at index 0.
			return names.size() + 1;
		}
	
		/* (non-Javadoc)
		 * @see javax.swing.ListModel#getElementAt(int)
		 */
		@Override
		public Object getElementAt(int index) {
			if(index == 0) {
				return name0;
			}
			return names.get(index-1);
		}
	
	
		/** Set the value of the selected item. The selected item may be null.
		* <p>
		* @param anObject The combo box value or null for no selection.
		*/
		@Override
		public void setSelectedItem(Object anObject)
		{
		
		// Fires only when the selection really changes, handling null on either side, so setting
		// the same value twice sends no event.
		if ((selectedObject != null && !selectedObject.equals( anObject )) ||
		selectedObject == null && anObject != null)
		{
			selectedObject = anObject;
			// The -1, -1 range follows the Swing combo box convention for a selection change
			// rather than a change to the items.
			fireContentsChanged(this, -1, -1);
		}
		
		}
	
		@Override
		public Object getSelectedItem()
		{
			return selectedObject;
		}
	
	}
	
	class NamerFolderRenderer extends BasicComboBoxRenderer {
		
		public NamerFolderRenderer() {
			super();
		}
	
		public Component getListCellRendererComponent(JList list, Object value,
													  int index, boolean isSelected, boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
				// Hovering an entry shows its full text as the list's tooltip, so truncated folder
				// names stay readable.
				list.setToolTipText(value == null ? "" : value.toString());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
	
			setFont(list.getFont());
			// A null value renders as empty text instead of "null".
			setText((value == null) ? "" : value.toString());
	
			return this;
		}
	}

    /**
     * Manual harness: choose files, offer one dummy folder, print the names returned and exit.
     */
    public static void main(String[] args) {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                       	JFileChooser jfc = new JFileChooser();
    			jfc.setMultiSelectionEnabled(true);
    			jfc.showOpenDialog(null);
    			
    			DocumentNamer dn = new DocumentNamer(null);
    			ArrayList<DefaultMutableTreeNode> folders = new ArrayList<DefaultMutableTreeNode> ();
    			folders.add(new DefaultMutableTreeNode("some name"));
    			dn.setFolderList(folders);
    			String[] result = dn.getNames(jfc.getSelectedFiles());
    			if (result != null) {
    				System.out.println(Arrays.toString(result));
    			}
                System.exit(0);
            }
        });
    }
}
