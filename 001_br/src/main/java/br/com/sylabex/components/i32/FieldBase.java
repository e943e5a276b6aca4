/*
 * Contract through which form code paints, sizes, edits and focuses fields. Most calls name the
 * FieldObject they apply to. A few act on the whole implementation: the field count, lookup by
 * index, the shared text block and the verification flag.
 */
package br.com.sylabex.components.i32;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;

public interface FieldBase {
	/**
	 * call this first to fill area with paper color
	 * 
	 * @param g
	 */
	void fillArea(FieldObject fieldObject, Graphics2D g);

	JPanel getTargetAdjusted(FieldObject fieldObject);

	/**
	 * The count is a short, like the index taken by getFieldByIndex.
	 */
	short getFieldCount();

	FieldObject getFieldByIndex(short i);

	GFont getFont(FieldObject fieldObjectX);

	void focusGained(FieldObject fieldObjectX, FocusEvent event);

	void focusLost(FieldObject fieldObjectX, FocusEvent event, boolean temporaryLost);

	void setData(FieldObject fieldObjectX, String xs);

	void editUpdate(FieldObject fieldObjectX, Container editor);
	
	boolean isDisplayable(FieldObject fieldObjectX);
	
	boolean isEditable(FieldObject fieldObjectX);

	int getAlignment(FieldObject fieldObjectX);

	boolean consumesEnter(FieldObject fieldObjectX);

	int getLinesMax(FieldObject fieldObjectX);

	void restoreFont(FieldObject fieldObjectX);

	void reduceFont(FieldObject fieldObjectX);

	int testFit(FieldObject fieldObjectX, String sText);

	boolean contains(FieldObject fieldObjectX, int x, int y);
	
	public JPanel getTarget(FieldObject fieldObjectX);

	public ActionListener getActionListener(FieldObject fieldObjectX);

	Color getTextColor(FieldObject fieldObjectX);

	void changeTextColor(FieldObject fieldObjectX, Color color);

	void drawFastFill(FieldObject fieldObjectX, DrawContext dc, Rect page);
	
	int getTextHeight(FieldObject fieldObjectX, int width);

	/**
	 * Unlike most members, this takes no FieldObject and applies to the implementation as a whole,
	 * as shouldVerify does.
	 */
	TextBlock getTextBlock();

	void detachField(FieldObject fieldObjectX);

	boolean shouldVerify();
	
};
