/*
 * Shows a progress dialog with a status label, a percentage progress bar and a Cancel button that
 * asks for confirmation, all at absolute positions. Owners drive it through setProcessTitle,
 * setProgressLimit, setProgressValue and setFinished after construction, once initialize has
 * created the components. Cancellation is reported through the static flags isCanceled and
 * isProcessing, which every instance shares, so code polling them needs no reference to the
 * dialog.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Display the progress of process.
 * 
 */
public class FormProgress extends JDialog 
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;

	private JPanel jPanel = null;

	private JButton jButtonCancel = null;

	private JProgressBar jProgressBar = null;

	private JLabel jLabel = null;

	/**
	 * Each constructor resets this to false so a new dialog does not start with a previous run's
	 * cancellation. It becomes true only when Cancel is confirmed.
	 */
	public static boolean isCanceled = false;

	/**
	 * The constructors do not reset this. The Cancel handler clears it while the confirmation is
	 * open and sets it true again if the user answers No.
	 */
	public static boolean isProcessing = false;

	/**
	 * Constructor
	 * @param owner
	 */
	public FormProgress(Frame owner)
	{
		super(owner);
		initialize();
		isCanceled = false;
	}

	/**
	 * Constructor
	 * @param owner
	 */
	public FormProgress(Dialog owner)
	{
		super(owner);
		initialize();
		isCanceled = false;
	}

	/**
	 * Initialize the form
	 */
	private void initialize() 
	{
		this.setSize(459, 159);
		this.setResizable(false);
		this.setContentPane(getJContentPane());
		this.setTitle(Resources.global.getString("DISPLAYING_PROGRESS"));
	}

	/**
	 * Get content pane
	 * @return
	 */
	private JPanel getJContentPane() 
	{
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(getJPanel(), null);
		}
		return jContentPane;
	}

	/**
	 * Get panel
	 * @return
	 */
	private JPanel getJPanel() 
	{
		if (jPanel == null) 
		{
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(14, 16, 409, 29));
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.setBounds(new Rectangle(7, 5, 440, 125));
			jPanel.add(getJButtonCancel(), null);
			jPanel.add(getJProgressBar(), null);
			jPanel.add(jLabel, null);
		}
		return jPanel;
	}

	/**
	 * Get cancel button
	 * @return
	 */
	private JButton getJButtonCancel() 
	{
		if (jButtonCancel == null) 
		{
			jButtonCancel = new JButton();
			jButtonCancel.setIcon(new ImageIcon(getClass().getResource("/images/exit.png")));
			jButtonCancel.setText(Resources.global.getString("CANCEL"));
			jButtonCancel.setFont(new java.awt.Font("Dialog",java.awt.Font.PLAIN,12));
			jButtonCancel.setLocation(new Point(165, 84));
			// With the null layout this 96x26 size is what shows; the 90-pixel preferred size
			// plays no part in placement.
			jButtonCancel.setSize(new Dimension(96, 26));
			jButtonCancel.setPreferredSize(new Dimension(90, 26));
			jButtonCancel.addActionListener(new java.awt.event.ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Cleared before the confirmation box opens. The box blocks this handler until
					// answered, so isProcessing reads false while the user decides.
					isProcessing = false;
					int resp = JOptionPane.showConfirmDialog(MainPanel.getInstance()._FrameOwner, 
								Resources.global.getString("CANCEL_PROCESS_MSG"),
								Resources.global.getString("CANCEL_PROCESS"),
								JOptionPane.YES_NO_OPTION);

					if(resp == JOptionPane.YES_OPTION)
					{
						isCanceled = true;
						isProcessing = false;
						setVisible(false);
					}
					else
					{
						// Answering No sets it true whatever it was before the click.
						isProcessing = true;
					}
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * Get progress bar
	 * @return
	 */
	private JProgressBar getJProgressBar() 
	{
		if (jProgressBar == null) 
		{
			jProgressBar = new JProgressBar();
			jProgressBar.setBounds(new Rectangle(14, 54, 408, 20));
			jProgressBar.setFont(new java.awt.Font("Dialog",java.awt.Font.PLAIN,12));
			// The bar shows its percentage as text: with a limit of 50 and a value of 25 it reads
			// 50%, since the minimum stays at the default 0.
			jProgressBar.setStringPainted(true);
		}
		return jProgressBar;
	}

	/**
	 * Set process title
	 * @param title
	 */
	public void setProcessTitle(String title) 
	{
		jLabel.setText(title);
	}

	/**
	 * Set the limit of progress
	 * @param size
	 */
	public void setProgressLimit(int size) 
	{
		jProgressBar.setMaximum(size);
	}

	public void setFinished()
	{
		// A cancelled run keeps the bar at its last value and replaces the title with the
		// cancelled text. Otherwise the bar jumps to its maximum, so 150 of 200 becomes 200 of
		// 200.
		if(isCanceled)
		{
			jLabel.setText(Resources.global.getString("CANCELED"));
			isProcessing = false;
		}
		else
		{
			jProgressBar.setValue(jProgressBar.getMaximum());
		}
	}

	/**
	 * Define value of progress
	 * @param value
	 */
	public void setProgressValue(int value) 
	{
		jProgressBar.setValue(value);
	}

}
