package br.com.sylabex.components;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a background thread, then finished() on the event dispatch thread.
 * get() waits for construct() and returns its value.
 */
public abstract class SwingWorker {

	private Object value;
	private Thread thread;

	/**
	 * The work done in the background; its result is returned by get().
	 */
	public abstract Object construct();

	/**
	 * Called on the event dispatch thread after construct() has returned.
	 */
	public void finished() {
	}

	public Object get() {
		Thread t = thread;
		while (t != null && t != Thread.currentThread()) {
			try {
				t.join();
				break;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return value;
	}

	public void start() {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					value = construct();
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							finished();
						}
					});
				}
			}
		});
		thread.start();
	}
}
