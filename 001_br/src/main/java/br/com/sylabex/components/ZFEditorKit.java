package br.com.sylabex.components;

/**
 * Screen zoom of the form view: screen pixels per form point (1.0 = 72 dpi).
 */
public class ZFEditorKit {
	public static float ZOOM_FACTOR = 1.0f;
}
