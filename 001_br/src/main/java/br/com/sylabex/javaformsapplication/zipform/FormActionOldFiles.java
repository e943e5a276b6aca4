/*
 * Modal dialog that offers three radio options and, for the second one, five checkboxes. The
 * constructor builds a null-layout content pane, shows the dialog and blocks until OK or Cancel
 * hides it. Callers then read RetValue and getArrayManualSelect. Selecting the second option
 * widens the dialog to reveal the checkbox panel, and the other options shrink it again. A
 * SwingWorker builds a ComplexTask that sets the initial selection and the narrow size.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.SwingWorker;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public class FormActionOldFiles extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JButton jButtonBrowse = null;
	private JButton jButtonCancel = null;

	/**
	 * Result code read after the dialog closes: 1 for the first option, 2 for the second option
	 * with checkbox flags, and -1 for Cancel or the third option.
	 */
	public int RetValue = -1;
	private JPanel jPanel = null;
	private JRadioButton jRadioButton = null;
	private JRadioButton jRadioButton1 = null;
	private JRadioButton jRadioButton2 = null;
	private JPanel jPanel1 = null;
	private JCheckBox jCheckBoxTrans = null;
	private JCheckBox jCheckBoxTempl = null;
	private JCheckBox jCheckBoxClause = null;
	private JCheckBox jCheckBoxLogos = null;
	private JCheckBox jCheckBoxLookUp = null;
	/**
	 * Five 1-or-0 flags in the order jCheckBoxTrans, jCheckBoxTempl, jCheckBoxClause,
	 * jCheckBoxLogos, jCheckBoxLookUp. The field is static, so every instance shares it. It stays
	 * null until OK is pressed with the first or second option.
	 */
	private static int [] ArrayManualSelect= null;
	private JLabel jLabelMes = null;
	

	/**
	 * Constructing the form shows it modally, so the constructor returns only after OK or Cancel
	 * hides it.
	 */
	public static void start(final Frame frameOwner){

FormActionOldFiles Form = new FormActionOldFiles(frameOwner);
		
		Form.setLocationRelativeTo(null);
		// Releases the dialog's native window resources once the user has answered.
		Form.dispose();
		Form.setSize(365, 260);

	}
	
	public FormActionOldFiles(final Frame owner) {
		// The third argument makes the dialog modal, which is why setVisible(true) at the end of
		// the constructor blocks.
		super(owner, "", true);
		initialize();
		setLocationRelativeTo(null);
		setResizable(false);
		
		// The worker's construct creates a ComplexTask, whose constructor selects the first option
		// and applies the narrow size.
		SwingWorker worker = new SwingWorker() {
		    public Object construct() {
		        return new ComplexTask();
		    }
		    public void finished() {
		    }
		};
		worker.start();
		
		// Blocks here until actionPerformed hides the dialog.
		setVisible(true);
	}

	/**
	 * All its work happens in the constructor. It selects the first radio button and shrinks the
	 * dialog to the 365-pixel width, which hides the checkbox panel.
	 */
	class ComplexTask {
		public ComplexTask() {
			jRadioButton.setSelected(true);
			setSize(365, 260);
		}
	}
	
	private void initialize() {
		
		// Starts at the wide 528-pixel size, which includes the checkbox panel spanning x 356 to
		// 515.
		this.setSize(528, 260);
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jLabelMes = new JLabel();
			jLabelMes.setBounds(new Rectangle(8, 4, 342, 37));
			jLabelMes.setText(Resources.global.getString("DETECTED_OLD_INSTALL"));
			
			jContentPane = new JPanel();
			// With a null layout, every child is placed by the absolute bounds set in its getter.
			jContentPane.setLayout(null);
			jContentPane.add(getJButtonBrowse(), null);
			jContentPane.add(getJButtonCancel(), null);
			jContentPane.add(getJPanel(), null);
			jContentPane.add(getJPanel1(), null);
			
			jContentPane.add(jLabelMes, null);
			
			
		}
		return jContentPane;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// OK records the choice from whichever radio button is selected, then hides the dialog so
		// the blocked constructor returns.
		if (e.getSource() == jButtonBrowse){
			
			if (jRadioButton.isSelected()){
				RetValue = 1;
				// The first option marks all five groups, giving {1,1,1,1,1} whatever the
				// checkboxes show.
				ArrayManualSelect = new int[5];
				
				ArrayManualSelect[0] = 1;
				ArrayManualSelect[1] = 1;
				ArrayManualSelect[2] = 1;
				ArrayManualSelect[3] = 1;
				ArrayManualSelect[4] = 1;
				
				
			}else if (jRadioButton1.isSelected()){
				RetValue = 2;
				
				// The array is reset to zeros, then each ticked box sets its slot to 1. Ticking
				// only jCheckBoxTempl and jCheckBoxLogos gives {0,1,0,1,0}.
				ArrayManualSelect = new int[5];
				
				ArrayManualSelect[0] = 0;
				ArrayManualSelect[1] = 0;
				ArrayManualSelect[2] = 0;
				ArrayManualSelect[3] = 0;
				ArrayManualSelect[4] = 0;
				
				
				
				if (jCheckBoxTrans.isSelected())
					ArrayManualSelect[0] = 1;
				
				if (jCheckBoxTempl.isSelected())
					ArrayManualSelect[1] = 1;
								
				if (jCheckBoxClause.isSelected())
					ArrayManualSelect[2] = 1;
				
				if (jCheckBoxLogos.isSelected())
					ArrayManualSelect[3] = 1;
				
				if (jCheckBoxLookUp.isSelected())
					ArrayManualSelect[4] = 1;
				
				
			}else
				RetValue = -1;
			
			// Reached on every OK path. With the third option or none selected, RetValue is -1 and
			// ArrayManualSelect keeps any earlier array.
			setVisible(false);
			
			
		}else if (e.getSource() == jButtonCancel){
			RetValue = -1;
			setVisible(false);
		}else if (e.getSource() == jRadioButton1){
			setSize(528, 260);
			this.repaint();
		}else{
			setSize(365, 260);
			this.repaint();
		}
	}
	
	/**
	 * Returns the shared static flags, which may be null or may be left over from an earlier
	 * dialog.
	 */
	public int[] getArrayManualSelect(){
		
		return ArrayManualSelect;
	}

	/**
	 * This method initializes jButtonBrowse	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonBrowse() {
		// Each getter builds its control only once, so repeated calls, as in getJPanel, return the
		// same instance.
		if (jButtonBrowse == null) {
			jButtonBrowse = new JButton();
			jButtonBrowse.setBounds(new Rectangle(61, 191, 80, 25));
			jButtonBrowse.setText(Resources.global.getString("IDOK"));
			jButtonBrowse.addActionListener(this);
		}
		return jButtonBrowse;
	}

	/**
	 * This method initializes jButtonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(237, 191, 80, 25));
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.setBounds(new Rectangle(8, 49, 344, 125));
			Border border = BorderFactory.createTitledBorder(Resources.global.getString("SELECT_ACTION_DESKTOP_FILES"));
			
			jPanel.setBorder(border);

			
			
			// The group keeps at most one of the three options selected at a time.
			ButtonGroup group = new ButtonGroup();
			group.add(getJRadioButton());
			group.add(getJRadioButton1());
			group.add(getJRadioButton2());
						
			jPanel.add(getJRadioButton(), null);
			jPanel.add(getJRadioButton1(), null);
			jPanel.add(getJRadioButton2(), null);
			
		}
		return jPanel;
	}
	/**
	 * This method initializes jRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButton() {
		if (jRadioButton == null) {
			jRadioButton = new JRadioButton(Resources.global.getString("AUTO_ACTION_DESKTOP_FILES"));
			jRadioButton.setBounds(new Rectangle(7, 23, 329, 25));
			jRadioButton.addActionListener(this);
		}
		return jRadioButton;
	}
	/**
	 * This method initializes jRadioButton1	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButton1() {
		if (jRadioButton1 == null) {
			jRadioButton1 = new JRadioButton(Resources.global.getString("MANUAL_ACTION_DESKTOP_FILES"));
			jRadioButton1.setBounds(new Rectangle(7, 54, 329, 25));
			jRadioButton1.addActionListener(this);
		}
		return jRadioButton1;
	}
	/**
	 * This method initializes jRadioButton2	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButton2() {
		if (jRadioButton2 == null) {
			jRadioButton2 = new JRadioButton(Resources.global.getString("NO_THANKS"));
			jRadioButton2.setBounds(new Rectangle(7, 83, 329, 25));
			jRadioButton2.addActionListener(this);
		}
		return jRadioButton2;
	}
	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(null);
			// Placed to the right of the action panel and beyond the 365-pixel narrow width, so it
			// shows only when the dialog is widened.
			jPanel1.setBounds(new Rectangle(356, 49, 159, 166));
			Border border = BorderFactory.createTitledBorder(Resources.global.getString("SELECT_MANUAL_DESKTOP_FILES"));
			jPanel1.setBorder(border);
			jPanel1.add(getJCheckBoxTrans(), null);
			jPanel1.add(getJCheckBoxTempl(), null);
			jPanel1.add(getJCheckBoxClause(), null);
			jPanel1.add(getJCheckBoxLogos(), null);
			jPanel1.add(getJCheckBoxLookUp(), null);
			
			
			
		}
		return jPanel1;
	}
	/**
	 * This method initializes jCheckBoxTrans	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxTrans() {
		// No action listener is added. The checkbox state is read only when OK is pressed with the
		// second option.
		if (jCheckBoxTrans == null) {
			jCheckBoxTrans = new JCheckBox(Resources.global.getString("SELECT_MANUAL_TRANSACTIONS"));
			jCheckBoxTrans.setBounds(new Rectangle(9, 25, 138, 21));
		}
		return jCheckBoxTrans;
	}
	/**
	 * This method initializes jCheckBoxTempl	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxTempl() {
		if (jCheckBoxTempl == null) {
			jCheckBoxTempl = new JCheckBox(Resources.global.getString("SELECT_MANUAL_TEMPLATES"));
			jCheckBoxTempl.setBounds(new Rectangle(9, 50, 138, 23));
		}
		return jCheckBoxTempl;
	}
	/**
	 * This method initializes jCheckBoxClause	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxClause() {
		if (jCheckBoxClause == null) {
			jCheckBoxClause = new JCheckBox(Resources.global.getString("SELECT_MANUAL_CLAUSES"));
			jCheckBoxClause.setBounds(new Rectangle(9, 75, 138, 23));
		}
		return jCheckBoxClause;
	}
	/**
	 * This method initializes jCheckBoxLogos	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxLogos() {
		if (jCheckBoxLogos == null) {
			jCheckBoxLogos = new JCheckBox(Resources.global.getString("SELECT_MANUAL_LOGOS"));
			jCheckBoxLogos.setBounds(new Rectangle(9, 100, 138, 23));
		}
		return jCheckBoxLogos;
	}
	/**
	 * This method initializes jCheckBoxLookUp	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxLookUp() {
		if (jCheckBoxLookUp == null) {
			jCheckBoxLookUp = new JCheckBox(Resources.global.getString("SELECT_MANUAL_LOOKUP"));
			jCheckBoxLookUp.setBounds(new Rectangle(9, 125, 138, 23));
		}
		return jCheckBoxLookUp;
	}
}
