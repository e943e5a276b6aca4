/*
 * A barcode element that reads its area rectangle and then six ints from a load context: height,
 * narrow and wide bar widths, narrow and wide space widths, and a data offset. It reports type id
 * 5 and hit-tests against its area. draw does nothing, getBottom gives 0, and XML reading returns
 * false.
 */
package br.com.sylabex.components.i32;

import org.w3c.dom.Node;

public class GBarCode extends RainierObject {

	public  Rect area = new Rect();
	public  int height;
	public  int narrowBar;
	public  int wideBar;  		// bar widths
	public  int narrowSpace;
	public  int wideSpace;  		// space widths
	public  int dataOffset; 		// blob offset of the barcode data
	
	public static short size() { 
		return 44; 
	}
	
	@Override
	public void draw(DrawContext context, Rect clipArea) {
		
	}

	@Override
	public int getBottom() {
		return 0;
	}

	@Override
	short getID() {
		return 5;
	}

	@Override
	boolean intersect(Rect rect) {
		return area.intersects(rect);
	}

	@Override
	public short read(LoadContext context, short id) {
		area.read(context);
		this.height 	   = context.getInt();
		this.narrowBar     = context.getInt();
		this.wideBar  	   = context.getInt();
		this.narrowSpace   = context.getInt();
		this.wideSpace     = context.getInt();
		this.dataOffset    = context.getInt();
		// Returns 1 whatever id is passed.
		return 1;
	}
	
	@Override
	public boolean read(XSource source, Node node) {
		return false;
	}

}
