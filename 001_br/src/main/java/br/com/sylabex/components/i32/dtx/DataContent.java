/*
 * Content block header: a 2-byte type, then a 4-byte length of the data that follows.
 */
package br.com.sylabex.components.i32.dtx;

import br.com.sylabex.components.i32.JSource;

public class DataContent {
	public int ContentType;
	public int ContentLength;

	public  void load(JSource source) {
		ContentType = source.Read(2).getShort();
		ContentLength =  source.Read(4).getInt();
	}
}
