/*
 * Listens for scroll changes on a BoundedRangeModel. When the value stops adjusting, it stores the
 * value and passes it to the main panel's updateCurrentPage. Slider and progress-bar events leave
 * the state unchanged.
 */
package br.com.sylabex.components;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Tracks the scroll value and updates the current page of the main panel
// once the value has stopped adjusting.
public class JScrollPaneChangeListener implements ChangeListener
{
	private int scrollValue = 0;
	/**
	 * Must be assigned by the caller for page updates. While it is null, only scrollValue changes.
	 */
	public MainPanel _mainPanel = null;

	public int getScrollValue()
	{
		return scrollValue;
	}
	
	public void stateChanged(ChangeEvent changeEvent)
	{
		Object source = changeEvent.getSource();
		if (source instanceof BoundedRangeModel)
		{
			BoundedRangeModel aModel = (BoundedRangeModel)source;
			if (!aModel.getValueIsAdjusting())
			{
			// Reading only after adjusting ends gives one page update per drag instead of one per
			// intermediate value.
			scrollValue = ((BoundedRangeModel)source).getValue();
			if (_mainPanel != null)
				_mainPanel.updateCurrentPage(scrollValue);
			}
		}
		else if (source instanceof JSlider)
		{
			JSlider theJSlider = (JSlider)source;
			if (!theJSlider.getValueIsAdjusting())
			{
			}
		}
		else if (source instanceof JProgressBar)
		{
		}
	}
}
