/*
 * Yellow, read-only panel for field help text. setHelpContext trims the text and wraps it by
 * inserting line breaks between words at about 353 pixels of the panel font. It then resizes the
 * panel and pane to 355 pixels wide and 20 pixels per line, and shows the wrapped text.
 * getHelpContext returns the wrapped text.
 */
package br.com.sylabex.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class JFieldHelpContextPanel extends JPanel 
{

	private JTextPane jTextPane = null;
	private String strHelpContext = "";
	
	public JFieldHelpContextPanel()
	{
		super();
		initialize();
	}
	
	private void initialize() 
	{
        this.setLayout(new BorderLayout());
        this.setSize(new Dimension(261, 173));
 		this.add(getJTextPane(), BorderLayout.CENTER);
	}
	
	public void setHelpContext(String cntxt)
	{
		this.strHelpContext = arrangeTooltip(cntxt);
		jTextPane.setText(strHelpContext);
	}
	
	public String getHelpContext()
	{
		return strHelpContext;
	}
	
	/**
	 * This method re arrange the tooltip text to wrap 
	 * to next line after certain width.
	 * 
	 * @param text
	 * @return
	 */
	public String arrangeTooltip(String text)
	{		
		String toolTip = "";
		if (text == null)
			return "";
		if (text != null)
		{
			text = text.trim();
			if (text.length() == 0)
				return ""; 
		}
		FontMetrics metrics = this.getFontMetrics(this.getFont() );
		String[] values = text.split(" ");
		if (values != null)
		{
			// A single word is returned as is, and the panel keeps its size.
			if (values.length == 1)
			{
				toolTip = text;
			}
			else
			{
				String word = "";
				int width;
				for (int i = 0; i < values.length; i++)
				{
					// Width is measured for the current line plus the next word. Once it reaches
					// 353, the line ends with "\n" and the word starts a new line. For example,
					// three words where the second would overflow give two lines and a height of
					// 40.
					width = SwingUtilities.computeStringWidth(metrics, word+values[i]);
					if (width < 353)
					{
						word = word+values[i]+" ";
					}
					else
					{
						word = word+"\n";
						toolTip = toolTip+word;
						word = values[i]+" ";
					}
				}
				toolTip = toolTip + word;
				String[] arrToolTipTextBlocks = toolTip.split("\n");
				int height = arrToolTipTextBlocks.length;
				// 20 pixels per line
				setPanelTextSize (355, height*20);				
			}			
		}		
		return toolTip;
	}

	/**
	 * This method initializes jTextPane	
	 * 	
	 * @return javax.swing.JTextPane	
	 */
	public JTextPane getJTextPane() 
	{
		if (jTextPane == null)
		{
			jTextPane = new JTextPane();
			jTextPane.setEditable(false);
			jTextPane.setOpaque(true);
			jTextPane.setBackground(Color.yellow);
			jTextPane.setSize(new Dimension(188, 22));
		}
		return jTextPane;
	}
	
	public void setPanelTextSize (int w, int h)
	{
		this.setSize(w, h);
		jTextPane.setSize(w, h);
	}
}
