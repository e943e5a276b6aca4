package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Progress panel with a label, a bar and a cancel button. The cancel and processing flags are
 * static, so every instance shares them.
 */
public class JProgressPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private JLabel jLabel = null;
	private JProgressBar jProgressBar = null;
	private JButton jButton = null;
	public static boolean isCanceled = false;
	public static boolean isProcessing = false;
	private Frame _frame;

	/**
	 * Creates the progress panel owned by the given frame.
	 */
	public JProgressPanel(Frame frame) {
		super();
		_frame = frame;
		initialize();
		// Resets a cancel left over from an earlier run, since isCanceled is shared.
		isCanceled = false;
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		jLabel = new JLabel();

		jLabel.setText("");
		jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabel.setBounds(new Rectangle(6, 5, 205, 16));
		this.setLayout(null);
		// The 65 px height leaves room for the cancel button at y=43, but the preferred, minimum
		// and maximum sizes report 32 px.
		this.setSize(216, 65);
		this.setBackground(SystemColor.control);
		this.setPreferredSize(new Dimension(216, 32));
		this.setMaximumSize(new Dimension(216, 32));
		this.setMinimumSize(new Dimension(216, 32));
		this.add(jLabel, null);
		// getJButton and getJProgressBar create their components lazily. They must run here before
		// any setter touches jProgressBar.
		this.add(getJButton(), null);
		this.add(getJProgressBar(), null);
		this.setLayout(null);
	}

	/**
	 * This method initializes jProgressBar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getJProgressBar() {
		if (jProgressBar == null) {
			jProgressBar = new JProgressBar();
			jProgressBar.setBackground(SystemColor.controlLtHighlight);
			jProgressBar.setFont(new Font("Dialog", Font.PLAIN, 12));
			jProgressBar.setForeground(SystemColor.activeCaption);
			jProgressBar.setBounds(new Rectangle(6, 23, 205, 16));
			jProgressBar.setStringPainted(true);
		}
		return jProgressBar;
	}

	/**
	 * This method initializes jButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setIcon(new ImageIcon(getClass().getResource("/images/exit.png")));
			jButton.setBounds(new Rectangle(58, 43, 96, 16));
			jButton.setText(Resources.global.getString("IDCANCEL"));
			jButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButton.setPreferredSize(new Dimension(25, 25));
			jButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Cancelling needs confirmation. It then only sets the static flags and hides
					// the panel; it does not stop any work itself.
					int resp = JOptionPane.showConfirmDialog(_frame, Resources.global.getString("CANCEL_PROCESS_MSG"),
							Resources.global.getString("CANCEL_PROCESS"), JOptionPane.YES_NO_OPTION);
					if (resp == JOptionPane.YES_OPTION) {
						isCanceled = true;
						isProcessing = false;
						setVisible(false);
					}
				}
			});
		}
		return jButton;
	}

	/**
	 * This method set a new label with the progress information.
	 * 
	 * @param string
	 *            text of the label.
	 */
	public void setProcessTitle(String string) {
		jLabel.setText(string);
	}

	/**
	 * This method set the value limit for the progress bar used in this panel.
	 * 
	 * @param size
	 *            value of the limit.
	 */
	public void setProgressLimit(int size) {
		// The bar's minimum stays at the JProgressBar default of 0, so progress runs from 0 to
		// size.
		jProgressBar.setMaximum(size);
	}

	/**
	 * This method must be called to indicate that the process finished.
	 */
	public void setFinished() {
		// After a cancel the bar keeps its last value and the label shows the cancelled text.
		// Otherwise the bar is filled to its maximum.
		if (isCanceled) {
			jLabel.setText(Resources.global.getString("CANCELED"));
			isProcessing = false;
		} else {
			jProgressBar.setValue(jProgressBar.getMaximum());
		}
	}

	/**
	 * This method set a new value for the progress of operation
	 * 
	 * @param i
	 *            value for progress bar
	 */
	public void setProgressValue(int i) {
		jProgressBar.setValue(i);
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		Dimension rect = getSize();

		Color colorA = new Color(255, 255, 255);
		Color colorB = new Color(223, 223, 223);
		Color colorC = new Color(254, 254, 254);

		// The top third fades from white to light grey, and the rest fades back to near-white. For
		// example, a 65 px height splits at 21 px.
		GradientPaint grad = new GradientPaint(0, 0, colorA, 0, rect.height / 3, colorB);
		g2.setPaint(grad);
		g2.fillRect(0, 0, rect.width, rect.height / 3);
		grad = new GradientPaint(0, rect.height / 3, colorB, 0, rect.height, colorC);
		g2.setPaint(grad);
		g2.fillRect(0, rect.height / 3, rect.width, rect.height);
	}

}
