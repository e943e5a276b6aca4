package br.com.sylabex.components;

/**
 * The wait glass pane of remote calls: the turning bars without a text.
 */
public class HiPerfInfiniteProgressPanel extends InfiniteProgressPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param useBackBuffer kept for the callers; Swing already paints double buffered
	 */
	public HiPerfInfiniteProgressPanel(boolean useBackBuffer) {
		super("", 12);
	}
}
