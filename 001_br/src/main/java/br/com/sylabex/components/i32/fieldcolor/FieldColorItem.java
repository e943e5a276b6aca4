/*
 * Holds one field index paired with a color, and writes or reads it as a fixed record of three
 * ints: a record-type tag, the index, and the packed RGB value. The main method sends one item
 * through an in-memory byte buffer and back, then prints the restored color.
 */
package br.com.sylabex.components.i32.fieldcolor;

import br.com.sylabex.components.HeapBufferInput;
import br.com.sylabex.components.HeapBufferOutput;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FieldColorItem 
{
	/**
	 * Tag written first in each record; load rejects any record whose first int differs from it.
	 */
	private static final int FIELDCOLOR_RECORD_1 = 1;
	
	private int fieldIndex;
	private Color fieldColor;

	public FieldColorItem() 
	{
	}
	
	public FieldColorItem(int index, Color fColor)
	{
		fieldIndex = index;
		fieldColor = fColor;
	}
	
	public void save(HeapBufferOutput stream) throws IOException
	{
		stream.putInt(FIELDCOLOR_RECORD_1);					//record type
		stream.putInt(fieldIndex);
		// getRGB packs alpha and RGB into one int, but new Color(int) on load sets alpha to
		// opaque, so translucency is not kept.
		stream.putInt(fieldColor.getRGB());			
	}
	
	public boolean load(HeapBufferInput stream)
	{
		// Twelve bytes is three ints; with fewer left, nothing is read and the result is false.
		if(stream.remaining() >= 12)
		{
			int rectype = stream.getInt();		
			// With an unknown tag, the tag int has already been consumed, so the stream is left
			// four bytes further on.
			if(rectype == FIELDCOLOR_RECORD_1)
			{
				fieldIndex = stream.getInt();
				fieldColor = new Color(stream.getInt());
				return true;
			}
		}
	
		return false;
	}
	
	public Color getFieldColor()
	{
		return fieldColor;
	}
	
	public int getIndex()
	{
		return fieldIndex;
	}
	
	public void setIndex(int index)
    {
	    fieldIndex = index;
    }
	
	public static void main(String[] args) 
	{
		FieldColorItem fci = new FieldColorItem(1, new Color(24,2,3));
		
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		HeapBufferOutput hbo = new HeapBufferOutput(bao);
		try 
		{
			fci.save(hbo);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		HeapBufferInput hbi = new HeapBufferInput(bao.toByteArray());
		FieldColorItem fci2 = new FieldColorItem();
		fci2.load(hbi);
		
		System.out.println(fci2.getFieldColor());
		
	}
}
