/*
 * Holds the line settings of a stored bitmap and rounds the line width up to the alignment.
 */
package br.com.sylabex.components.i32;

public class BitmapPersist {
	int LineCount;
	int LineWidth;
	int Compression;
	int Alignment;
	boolean Invert;

	int getalignedwidth() {
		// This is a ceiling division: width 10 with alignment 4 gives (2 + 1) * 4 = 12, and an
		// alignment of zero throws.
		return (LineWidth / Alignment + ((LineWidth % Alignment) > 0 ? 1
				: 0))
				* Alignment;
	}
}
