package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Base of the dialogs that act on forms of the transaction chosen in a
 * forms selector (print, send for signature): the subclass fills the
 * content pane and names the go button, whose clicks it handles in
 * actionPerformed.
 */
public abstract class FrameBase extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	protected Frame owner;
	protected List<ClsFormDetail> transaction;
	protected SpyglassPanel _spyglassPanel;
	protected TransactionFormsSelector formsSelector = null;
	protected JPanel jContentPane = null;
	protected JButton jGoButton = null;
	private JButton jCancelButton = null;
	private JPanel jButtonPanel = null;

	public boolean _notValidPrinting = false;
	public ClsFormDetail _notValidForm = null;

	public FrameBase(Frame owner, List<ClsFormDetail> transaction, SpyglassPanel spyglassPanel)
	{
		super(owner);
		this.owner = owner;
		this.transaction = transaction;
		this._spyglassPanel = spyglassPanel;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		jContentPane = new JPanel();
		jContentPane.setLayout(new BoxLayout(jContentPane, BoxLayout.Y_AXIS));
		jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fillContentPane();
		getJButtonPanel();
		setGoButton();
		setContentPane(jContentPane);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Adds the selector, button panel and whatever else to jContentPane. */
	protected abstract void fillContentPane();

	/** Label of the root node of the forms selector. */
	protected abstract String getRootLabel();

	/** Sets the text and icon of jGoButton. */
	protected abstract void setGoButton();

	protected TransactionFormsSelector getFormsSelector()
	{
		if (formsSelector == null)
			formsSelector = new TransactionFormsSelector(getRootLabel(), transaction, false);
		return formsSelector;
	}

	/** Go and Cancel buttons; Cancel closes the dialog as its close box does. */
	protected JPanel getJButtonPanel()
	{
		if (jButtonPanel == null)
		{
			jGoButton = new JButton();
			jGoButton.addActionListener(this);
			jCancelButton = new JButton(Resources.global.getString("IDCANCEL"));
			jCancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dispatchEvent(new WindowEvent(FrameBase.this, WindowEvent.WINDOW_CLOSING));
				}
			});
			jButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
			jButtonPanel.add(jGoButton);
			jButtonPanel.add(jCancelButton);
			getRootPane().setDefaultButton(jGoButton);
		}
		return jButtonPanel;
	}

	/**
	 * Sets _notValidPrinting and _notValidForm for the first selected form
	 * that is not valid for printing (a required field is missing).
	 */
	protected void validateSelection(ArrayList<TransactionFormsSelector.FormSelection> forms)
	{
		_notValidPrinting = false;
		_notValidForm = null;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		for (TransactionFormsSelector.FormSelection fs : forms)
		{
			if (!fs.isValidForPrint())
			{
				_notValidPrinting = true;
				_notValidForm = fs.getForm();
				break;
			}
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}
