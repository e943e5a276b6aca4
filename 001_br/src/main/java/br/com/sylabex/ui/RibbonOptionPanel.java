/*
 * Pairs a RibbonButton with a small arrow button whose click opens a HighlightChooserPanel color
 * dialog. A chosen color becomes the button's focus color and background, and is passed to
 * HighlightTool as a packed int.
 */
package br.com.sylabex.ui;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.strikout.HighlightTool;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class RibbonOptionPanel extends JPanel {

	private RibbonButton rbnButton;
	

	public RibbonOptionPanel(RibbonButton btn) {
		setOpaque(false);
		// Zero gaps keep the arrow flush against the button.
		setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
		rbnButton = btn;
		add(btn);
		add(getJOptionButton());
	}

	

	private JButton getJOptionButton() {
		int size = 8;
		BufferedImage bi = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);

		Graphics g = bi.getGraphics();
		g.setColor(new Color(0, 0, 0, 0));
		g.fillRect(0, 0, size, size);

		// With size 8, start is (4,4) and the triangle's corners are (4,7), (0,0) and (8,0): a
		// downward arrow spanning the image width.
		Point start = new Point(size / 2, size / 2);
		Polygon pol = new Polygon();

		pol.addPoint(start.x, start.y + 3);
		pol.addPoint(start.x - 4, start.y - 4);
		pol.addPoint(start.x + 4, start.y - 4);

		g.setColor(Color.BLACK);
		g.fillPolygon(pol);

		JButton btn = new JButton(new ImageIcon(bi));
		btn.setMargin(new Insets(5, 0, 5, 0));
		btn.setOpaque(false);
		btn.setBorder(null);

		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showOption(e);
			}
		});

		return btn;
	}

	protected void showOption(ActionEvent e) {
		
		String title = Resources.global.getString("HIGHLIGHT_DLG_TITLE");
		Color initColor = rbnButton.getFocusColor();
		Color chosen = HighlightChooserPanel.showDialog(RibbonOptionPanel.this, title, initColor);

		// A null result leaves both the button and HighlightTool unchanged.
		if (chosen != null) {
			rbnButton.setFocusColor(chosen);
			rbnButton.setBackground(chosen);
			rbnButton.repaint();
			// getRGB packs alpha and RGB into one int.
			HighlightTool.setColor(chosen.getRGB());
		}

	}

}
