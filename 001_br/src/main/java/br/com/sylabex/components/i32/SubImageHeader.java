/*
 * Reads a 2-byte control value, a 4-byte units value and a 32-byte C string font set name, in that
 * order.
 */
package br.com.sylabex.components.i32;

public class SubImageHeader {
		public short   Control;
		public int     Units;
                public String  FontSet = "";

        public void  read(JSource source) {
		Control = source.Read(2).getShort ();
		Units   = source.Read(4).getInt ();
                FontSet = (String)source.ReadCString (32);
	}

}
