/*
 * Shows a document manager's storage usage and expiration dates, and lets the user pick a new
 * expiration override date from a popup calendar. The constructor builds a progress panel and a
 * date panel side by side. setUsageValues and updateSpaceUsed fill the shared values array, which
 * setProgressValue turns into a percentage, a colour and label texts. setExpiredDates reads a
 * created/expiration/override string from the web service into three Date fields. A calendar pick
 * flows through propertyChange, executePropertyDay and setDate, which checks it against those
 * fields, asks for confirmation and saves it through saveNewDate before reloading.
 */
package com.norralix.docmanager;

import com.toedter.calendar.JCalendar;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Implements PropertyChangeListener so it receives the day, month and year events of the JCalendar
 * choosers registered in createComponents.
 */
public class UsagePanel extends JPanel implements PropertyChangeListener {

	private DocManager docMan;
	private JLabel lblCreated = null;
	private JLabel lblExpired = null;
	private JFormattedTextField txtCreatedDate = null;
	private JFormattedTextField txtExpiredDate = null;
	private JPanel jExpired = null;
	private JButton calendarButton = null;
	private JButton restoreButton = null;
	private JCalendar jcalendar;
	private SpinnerDateModel modelCalendar;
	/**
	 * Set when a day is chosen or the button closes the popup; while true the popup's overridden
	 * setVisible lets a hide through. It is cleared after a pick is handled and when the popup
	 * opens.
	 */
	private boolean dateSelected = false;
	private String _mask = "##/##/####";
	private JPopupMenu popupCalendar = null;
	/**
	 * Display format for both date fields; setDate also formats and parses through it to drop the
	 * time of day.
	 */
	private SimpleDateFormat _format = new SimpleDateFormat ("MM/dd/yyyy") ;
	/**
	 * yyyyMMdd form sent to the web service and produced by getExpirationDates.
	 */
	private DateFormat zipDateFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * These three are filled by setExpiredDates from the expiration string, in order created,
	 * transaction expiration, override, and setDate bounds a pick against them.
	 */
	private Date transCreatedDate = null;
	private Date transExpiredDate = null;
	private Date overwriteExpiredDate = null;
	private JProgressBar jProgressBar = null;
	private JPanel jProgressPanel = null;

	/**
	 * RGB values without alpha; getColor adds the alpha byte.
	 */
	private static final int colorRed = 0xa82424;
	private static final int colorYellow = 0xdcca34;
	private static final int colorGreen = 0x008000;

	private JLabel lblTotalUsed = null;
	private JLabel lblTotalUsedTransaction = null;
	private boolean isUnlimitedDate = false;
	/**
	 * Used amount at idxUsed and total at idxTotal, in the units GetUsedSpace returns;
	 * updateSpaceUsed adds to the used slot after dividing by 1024.
	 */
	private double[] values = new double[2];
	private boolean isShowingPopup = false;
	/**
	 * Last per-transaction usage given to setProgressValue, kept so localeChanged can redraw the
	 * labels.
	 */
	private double currentTxnUsage;

	private static final int idxUsed = 0;
	private static final int idxTotal = 1;
	private static final double kb = 1024.0;

	/**
	 * getExpiredDates also creates the labels, buttons and calendar popup that the public methods
	 * use, so those methods rely on the constructor having finished.
	 */
	public UsagePanel(DocManager dm) {
		super();
        docMan = dm;

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        BoxLayout box = new BoxLayout(this, BoxLayout.X_AXIS);
        setLayout(box);

        add(getProgress());
        add(getExpiredDates());

        // Empty panel whose 10-pixel border adds spacing at the right end of the row.
        JPanel jExtraSpace = new JPanel();

        jExtraSpace.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        box = new BoxLayout(jExtraSpace, BoxLayout.X_AXIS);
        jExtraSpace.setLayout(box);
        jExtraSpace.setOpaque(false);
        add(jExtraSpace);
	}

    private JPanel getProgress() {
        jProgressBar = new JProgressBar();
        jProgressBar.setBounds(new java.awt.Rectangle(14,54,108,20));
        jProgressBar.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jProgressBar.setMaximum(100);
        jProgressBar.setForeground(java.awt.Color.GREEN);
        jProgressBar.setStringPainted(true);
        jProgressBar.setValue(0);
        jProgressBar.setAlignmentX(JProgressBar.CENTER_ALIGNMENT);
        
        lblTotalUsed = new JLabel(Resources.getString("DocManager.UsedSpace"));
        lblTotalUsed.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lblTotalUsed.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        lblTotalUsedTransaction = new JLabel(Resources.getString("DocManager.UsedSpaceperTransaction"));
        lblTotalUsedTransaction.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lblTotalUsedTransaction.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		jProgressPanel = new JPanel();
		jProgressPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        BoxLayout box = new BoxLayout(jProgressPanel, BoxLayout.Y_AXIS);
        jProgressPanel.setLayout(box);
		jProgressPanel.setOpaque(false);
        jProgressPanel.add(lblTotalUsed);
        jProgressPanel.add(jProgressBar);
        jProgressPanel.add(lblTotalUsedTransaction);
		return jProgressPanel;
    }
    /**
     * Reloads each label text from Resources, then reruns setProgressValue with the stored
     * per-transaction usage so the formatted progress strings follow the new locale.
     */
    public void localeChanged(){
    	lblTotalUsed.setText(Resources.getString("DocManager.UsedSpace"));
        lblTotalUsedTransaction.setText(Resources.getString("DocManager.UsedSpaceperTransaction"));
        lblCreated.setText(Resources.getString("DocManager.Created"));
        lblExpired.setText(Resources.getString("DocManager.Expired"));
        calendarButton.setToolTipText(Resources.getString("DocManager.CalendarToolTip"));
        setProgressValue(currentTxnUsage);
    }

    private JPanel getExpiredDates() {
        lblCreated = new JLabel();
        lblCreated.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lblCreated.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
        lblCreated.setText(Resources.getString("DocManager.Created"));
        lblExpired = new JLabel();
        lblExpired.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        lblExpired.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
        lblExpired.setText(Resources.getString("DocManager.Expired"));

        JLabel lblFake = new JLabel();
        lblFake.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 3));
        lblFake.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
        lblFake.setText(" ");

        txtCreatedDate = new JFormattedTextField();
        Dimension d = txtCreatedDate.getPreferredSize();
        // Caps only the height at the preferred value, so the horizontal BoxLayout can widen the
        // field but not stretch it vertically.
        txtCreatedDate.setMaximumSize(new Dimension(Integer.MAX_VALUE, d.height));
        // Both fields are read-only; the expiration date changes only through the calendar popup
        // or the restore button.
        txtCreatedDate.setEditable(false);

        // Starts with the ##/##/#### mask; setExpiredDates swaps the formatter out when it must
        // show the unlimited label.
        txtExpiredDate = new JFormattedTextField(createFormatter());
        txtExpiredDate.setEditable(false);
        d = txtExpiredDate.getPreferredSize();
        txtExpiredDate.setMaximumSize(new Dimension(Integer.MAX_VALUE, d.height));

        JPanel jCreated = new JPanel();
        jCreated.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        BoxLayout box = new BoxLayout(jCreated, BoxLayout.X_AXIS);
        jCreated.setLayout(box);
        jCreated.setOpaque(false);
        jCreated.add(lblCreated);
        jCreated.add(txtCreatedDate);

        JPanel jExpDate = new JPanel();
        jExpDate.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        BoxLayout box1 = new BoxLayout(jExpDate, BoxLayout.X_AXIS);
        jExpDate.setLayout(box1);
        jExpDate.setOpaque(false);
        jExpDate.add(lblExpired);
        jExpDate.add(txtExpiredDate);
        jExpDate.add(getJButton());

        JPanel jExpDate3 = new JPanel();
        jExpDate3.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        box = new BoxLayout(jExpDate3, BoxLayout.X_AXIS);
        jExpDate3.setLayout(box);
        jExpDate3.setOpaque(false);
        jExpDate3.add(Box.createHorizontalGlue());
        jExpDate3.add(getJButtonRestore());
        
		jExpired = new JPanel();
		jExpired.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        box = new BoxLayout(jExpired, BoxLayout.Y_AXIS);
        jExpired.setLayout(box);
		jExpired.setOpaque(false);
        jExpired.add(jCreated);
        jExpired.add(jExpDate);
        jExpired.add(jExpDate3);

        // Builds the calendar and its popup once here, so showCalendar can reuse them on every
        // opening.
        createComponents();
		return jExpired;
	}

	private JButton getJButton() {
		if (calendarButton == null) {
			calendarButton = new JButton(Resources.getImageResource("Calendar2.png"));
			calendarButton.setMargin(new Insets(0, 0, 0, 0));
			calendarButton.setMnemonic(KeyEvent.VK_C);
			calendarButton.setFocusable(false);
			calendarButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e.getSource() == calendarButton) {
						// A click while the popup is open sets dateSelected first, because the
						// overridden setVisible refuses to hide otherwise; any other click opens
						// the calendar.
						if (popupCalendar != null && popupCalendar.isVisible()){
								dateSelected = true;
								closePopUp(true);
						} else {
							showCalendar();
						}

					}
				}
			});
			calendarButton.setVisible(true);

			calendarButton.setToolTipText(Resources.getString("DocManager.CalendarToolTip"));

			calendarButton.addComponentListener(new ComponentAdapter(){

				// called when calendar button is moved
				public void componentMoved(ComponentEvent e){
					// Re-showing at the recomputed offset keeps an open popup attached to the
					// button when the layout moves it.
					if (calendarButton != null && popupCalendar != null && popupCalendar.isVisible()){
						adjustPopupLocation();
					}

				}
			});
		}
		return calendarButton;
	}

	private JButton getJButtonRestore() {
		if (restoreButton == null) {
			restoreButton = new JButton(Resources.getImageResource("Restart.png"));
			restoreButton.setText(Resources.getString("DocManager.ResetDate"));
			restoreButton.setVerticalTextPosition(SwingConstants.TOP);
			restoreButton.setHorizontalTextPosition(SwingConstants.LEFT);
			restoreButton.setMargin(new Insets(0, 0, 0, 0));
			restoreButton.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12 ));
			restoreButton.setFocusable(false);
			restoreButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (e.getSource() == restoreButton) {
							restoreUnlimited();
					}
				}
			});
			restoreButton.setVisible(true);

			restoreButton.setToolTipText(Resources.getString("DocManager.RestoreToolTip"));

		}
		return restoreButton;
	}

	/**
	 * Saves the transaction expiration date as the override; after the reload the override equals
	 * the transaction date, which setExpiredDates shows as the unlimited label. The button is only
	 * visible while isUnlimitedDate is true.
	 */
	private void restoreUnlimited(){
		String msg = Resources.getString("DocManager.RestoreDateMessage");

		int dialogResult = JOptionPane.showConfirmDialog(null, msg,Resources.getString("DocManager.SaveNewDate"),JOptionPane.OK_CANCEL_OPTION);
		// YES_OPTION and OK_OPTION share the value 0, so this matches the OK button of the
		// OK/Cancel dialog.
		if(dialogResult == JOptionPane.YES_OPTION){
			if(saveNewDate(transExpiredDate)){
				setExpiredDates();
				grabFocus();
			}
		}
	}

	/**
	 * setAlwaysFireDayProperty makes a click on the already selected day still fire a day event,
	 * so re-picking the shown day is handled too.
	 */
	private void createComponents(){
		jcalendar = new JCalendar(false);
		jcalendar.setWeekOfYearVisible(false);

		jcalendar.getDayChooser().addPropertyChangeListener(this);
		jcalendar.getMonthChooser().addPropertyChangeListener(this);
		jcalendar.getYearChooser().addPropertyChangeListener(this);
		jcalendar.getDayChooser().setAlwaysFireDayProperty(true);

		modelCalendar = new SpinnerDateModel();
		popupCalendar = new JPopupMenu(){
				private static final long serialVersionUID = 1L;

				// Showing always proceeds, but hiding happens only after dateSelected is set or
				// when the popup reports a cancel through its client property; other hide requests
				// from the menu system are ignored, keeping the calendar open while its own
				// controls are used.
				public void setVisible(boolean b) {
					Boolean isCanceled = (Boolean) getClientProperty( "JPopupMenu.firePopupMenuCanceled" );

					if (b || (!b && dateSelected) || ((isCanceled != null) && !b && isCanceled)) {
						super.setVisible(b);
					}
				}
			};

		ChangeListener changeListener = new ChangeListener()
			{
				// When the popup is open and the month combo box has focus, this listener puts the
				// popup at the front of the menu selection path, so the menu manager treats the
				// combo's selection as inside the calendar popup.
				boolean hasListened = false;

				public void stateChanged(ChangeEvent e)
				{
					// setSelectedPath below fires stateChanged again on this listener; the flag
					// makes that second call return at once and resets itself, so the path is
					// prefixed only once.
					if (hasListened)
					{
						hasListened = false;
						return;
					}
					if (popupCalendar.isVisible() && jcalendar.getMonthChooser().getComboBox().hasFocus())
					{

						MenuElement[] me = MenuSelectionManager.defaultManager()
						.getSelectedPath();
						// A one-element path becomes two elements: the popup, then the original
						// element.
						MenuElement[] newMe = new MenuElement[me.length + 1];
						newMe[0] = popupCalendar;

						for (int i = 0; i < me.length; i++)
						{
							newMe[i + 1] = me[i];
						}

						hasListened = true;
						MenuSelectionManager.defaultManager().setSelectedPath(newMe);

					}
				}
			};

		MenuSelectionManager.defaultManager().addChangeListener(changeListener);

		popupCalendar.add(jcalendar);
	}

	/**
	 * Builds the digits-only ##/##/#### mask; a ParseException ends the process with exit code -1.
	 */
	private MaskFormatter createFormatter() {
		MaskFormatter formatter = null;
		try {
			formatter = new MaskFormatter(_mask);
		}
		catch (ParseException exc) {
			System.err.println("formatter is bad: " + exc.getMessage());
			System.exit(-1);
		}
		return formatter;
	}

	private void adjustPopupLocation()
	{
		// Right-aligns the popup with the button and opens it just below: a 24-pixel button and a
		// 200-pixel calendar give x = -176, y = button height.
		int x = calendarButton.getWidth() - (int) jcalendar.getPreferredSize().getWidth();
		int y = calendarButton.getHeight();

		popupCalendar.show(calendarButton, x, y);
	}

	/**
	 * Chooses the date the calendar opens on: the date in the expiration field, or else the last
	 * value in modelCalendar, which a fresh SpinnerDateModel sets to the current time.
	 */
	private Calendar setCalendar(){

		Calendar cal = Calendar.getInstance();

		int _year = -1;
		int _month = -1;
		int _day = -1;

		String _oldDate = txtExpiredDate.getText();

		if (_oldDate.trim().length() > 0 && !_oldDate.trim().equalsIgnoreCase(Resources.getString("DocManager.UnlimitedDate"))) {
			// Without slashes, characters 0-1 are the month, 2-3 the day and 4-7 the year; the
			// month is lowered by one because Calendar months start at zero, so 03 becomes 2.
			_oldDate = _oldDate.replaceAll("/", "");
			String ss = "";
			ss = _oldDate.substring(0, 2);
			if (ss.trim().length() > 0) {
				_month = (Integer.parseInt(ss)) - 1;
			}
			ss = _oldDate.substring(2, 4);
			if (ss.trim().length() > 0) {
				_day = Integer.parseInt(ss);
			}
			ss = _oldDate.substring(4, 8);
			if (ss.trim().length() > 0) {
				_year = Integer.parseInt(ss);
			}
		}

		// A part left at -1, such as spaces from an unfilled mask, sends the calendar to the model
		// date instead.
		if (_year != -1 && _month != -1 && _day != -1) {
			cal.set(_year, _month, _day);
		}
		else {
			cal.setTime(modelCalendar.getDate());
		}

		return cal;
	}

	public void showCalendar()
	{
		if (calendarButton == null || popupCalendar == null)
		{
			return;
		}

		// setCalendar runs before the popup is shown, so any day, month or year events fired while
		// loading find the popup hidden and save nothing; dateSelected is then cleared so only a
		// later pick counts.
		jcalendar.setCalendar(setCalendar());
		adjustPopupLocation();
		dateSelected = false;
	}

	// called when date selected on calendar
	public void propertyChange(PropertyChangeEvent evt) {

		// A day event marks a pick and closes the popup; a date event closes it with whatever
		// dateSelected already holds; month and year changes only navigate and leave the popup
		// open.
		if(evt.getPropertyName().equals("day")) {
			dateSelected = true;
			executePropertyDay(true);
		} else if (evt.getPropertyName().equals("date")) {
			executePropertyDay(true);
		} else if (evt.getPropertyName().equals("month")) {
			executePropertyDay(false);
		} else if (evt.getPropertyName().equals("year")) {
			executePropertyDay(false);
		}
	}

	/**
	 * Saves only when a pick is pending and the popup is open. dateSelected is cleared after
	 * setDate, because setDate's own closePopUp needs it still true to get past the popup's
	 * setVisible check.
	 */
	private void executePropertyDay(boolean closePopup){
		if (jcalendar != null && dateSelected && popupCalendar.isVisible()) {
			setDate(jcalendar.getCalendar().getTime());
			dateSelected = false;
		}
		closePopUp(closePopup);
	}

	/**
	 * Returns a new Calendar holding the widget's current time, separate from the widget's own
	 * instance.
	 */
	private Calendar setCal() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(jcalendar.getCalendar().getTime());
		return calendar;
	}

	/**
	 * Goes through the overridden setVisible, so the popup hides only when dateSelected or a
	 * cancel allows it.
	 */
	private void closePopUp(boolean closePopup){
		if (popupCalendar != null && closePopup) {
			popupCalendar.setVisible(false);
		}
	}

	/**
	 * Both the pick and today go through a format-and-parse round trip in MM/dd/yyyy, which drops
	 * the time of day so all comparisons are by calendar day.
	 */
	private void setDate(Date date){
		Date newDate = null;
		try {
			newDate = _format.parse(_format.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date toDay = null;

		try {
			toDay = _format.parse(_format.format(Calendar.getInstance().getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		DateFormat ddFormat = new SimpleDateFormat("MMddyyyy");
		String strSelectedDate = "";
		int results = newDate.compareTo(transExpiredDate);
		newDate.compareTo(overwriteExpiredDate);
		int resultBefore = newDate.compareTo(toDay);
		int resultAfterCreated = newDate.compareTo(transCreatedDate);
		// Accepted when the day lies between the created and transaction expiration days inclusive
		// and not before today, or, for an unlimited transaction, after the created day and not
		// before today. With created day 10, expiration day 20 and today 12, day 15 passes and day
		// 11 fails.
		if((newDate != null && resultAfterCreated >= 0 && results <= 0 && resultBefore >=0)
				|| (isUnlimitedDate && newDate.after(transCreatedDate) && resultBefore >= 0)){
			// Remembered so the next showCalendar opens on this day when the field holds no date.
			modelCalendar.setValue(date);
			strSelectedDate = ddFormat.format(date);
			String msg = MessageFormat.format(Resources.getString("DocManager.SaveNewDateMessage"), _format.format(newDate));
			int dialogResult = JOptionPane.showConfirmDialog(null, msg,Resources.getString("DocManager.SaveNewDate"),JOptionPane.OK_CANCEL_OPTION);
			if(dialogResult == JOptionPane.YES_OPTION){
				if(saveNewDate(date)){
					// The field gets the MMddyyyy text, and setExpiredDates then rewrites it from
					// the server's values.
					txtExpiredDate.setText(strSelectedDate);
					setExpiredDates();
				}
			}
		} else if(!isUnlimitedDate || resultAfterCreated <0 || resultBefore <0){
			MainPanel.getInstance().showExeedlimitMessage(1);
		}
		closePopUp(true);
	}

	/**
	 * Sends the date as yyyyMMdd to SetExpirationOverride and, when the service accepts it,
	 * reloads all three dates; returns whether the service accepted it.
	 */
	public boolean saveNewDate(Date date) {
		boolean nRet = false;

		String strNewDate = zipDateFormat.format(date);

		WebServices webServices = docMan.getWebServices();

		if(webServices.SetExpirationOverride(strNewDate)) {
			setExpiredDates();
			nRet = true;
		}

		return nRet;
	}

	/**
	 * Acts only when the reply splits on slashes into exactly three parts; a null, blank or
	 * differently shaped reply changes nothing.
	 */
	public void setExpiredDates(){
		String ss = docMan.getWebServices().GetExpiration();

		if (ss != null && ss.trim().length() > 0) {
			String[] sss = ss.split("/");
			if (sss.length == 3) {
				// Equal created and transaction expiration strings mark an unlimited transaction,
				// and only then is the restore button shown.
				isUnlimitedDate = (sss[0].trim().equalsIgnoreCase(sss[1].trim())) ? true : false;
				restoreButton.setVisible(isUnlimitedDate);
				//If isUnlimitedDate is true, we can set for unlimited the expired date
				transCreatedDate = MainPanel.getRightDate(sss[0].trim());
				txtCreatedDate.setText(_format.format(transCreatedDate));
				transExpiredDate = MainPanel.getRightDate(sss[1].trim());
				overwriteExpiredDate = MainPanel.getRightDate(sss[2].trim());

				// A limited transaction always shows the override; an unlimited one shows it only
				// when it differs from the transaction expiration, otherwise the unlimited label.
				if(!isUnlimitedDate){
					txtExpiredDate.setText(_format.format(overwriteExpiredDate));
				} else {
					if(transExpiredDate.compareTo(overwriteExpiredDate) != 0) {
						txtExpiredDate.setFormatterFactory(new DefaultFormatterFactory(createFormatter()));
						txtExpiredDate.setText(_format.format(overwriteExpiredDate));
					} else {
						// Removing the formatter lets the field hold the label text instead of
						// being held to the digit mask.
						txtExpiredDate.setFormatterFactory(null);
						txtExpiredDate.setText(Resources.getString("DocManager.UnlimitedDate"));
					}
				}
			}
		}
	}

	/**
	 * Clears only the visible text; the stored Date fields keep their values, so
	 * getExpirationDates still reports them.
	 */
	public void clearExpiredDates(){
		txtCreatedDate.setText("");
		txtExpiredDate.setText("");
	}

	/**
	 * Builds created, transaction expiration and override in yyyyMMdd, each followed by a slash,
	 * in the order setExpiredDates reads; a null date leaves its slot empty, so with nothing
	 * loaded the result is three slashes.
	 */
	String getExpirationDates() {
		String nRet = "";

		//Date created
		if (transCreatedDate != null) {
			nRet = zipDateFormat.format(transCreatedDate);
		}
		nRet += "/";

		//Expiration transaction date
		if (transExpiredDate != null) {
			nRet += zipDateFormat.format(transExpiredDate);
		}
		nRet += "/";

		//Expiration override date
		if (overwriteExpiredDate != null) {
			nRet += zipDateFormat.format(overwriteExpiredDate);
		}
		nRet += "/";

		return nRet;
	}

	/**
	 * When the total is zero or less, as after an empty setUsageValues reply, the bar and both
	 * labels are hidden instead of drawn.
	 */
	public void setProgressValue(double usageByTxn)  {
		currentTxnUsage = usageByTxn;
		int nPercent;
 		if(values[idxTotal] > 0){
 			// The percentage is truncated: 300 used of 1000 gives 30. Below 51 is green, 51 to 75
 			// yellow, 76 and above red.
 			nPercent = (int) ((values[idxUsed]/values[idxTotal])*100);
 	        jProgressBar.setValue(nPercent);

 			double sused = round(values[idxUsed]/kb, 2);
 			// Shown amounts are divided by 1024 and rounded to two places; a nonzero amount that
 			// rounds to zero shows as 0.01, so 5 gives 0.0049, rounds to 0.0 and displays 0.01.
 			if (sused < 0.01 && values[idxUsed] > 0) {
 				sused = 0.01;
 			}
 			double stotal = round(values[idxTotal]/kb, 2);

 			String progressText = Resources.format("DocManager.ProgressText", sused, stotal);
 			jProgressBar.setString(progressText);

 			if(nPercent < 51) {
 				jProgressBar.setForeground(getColor(colorGreen));
 			} else if(nPercent >= 51 && nPercent < 76) {
 				jProgressBar.setForeground(getColor(colorYellow));
 			} else {
 				jProgressBar.setForeground(getColor(colorRed));
 			}

	 		jProgressBar.setVisible(true);
	 		lblTotalUsed.setVisible(true);
	 		lblTotalUsedTransaction.setVisible(true);

	 		String sUsed = Resources.getString("DocManager.UsedSpace");
	 		if(!jProgressBar.isVisible()){
	 			sUsed += " " +  getDisplaySize(values[idxUsed]);
	 		}
	 		lblTotalUsed.setText(sUsed);

	 		// Divided by 1024 because getDisplaySize treats its argument as KB and switches to MB
	 		// at 1024.
	 		double spaceusedPerTXN = usageByTxn/kb;
	 		String sUsedTXN = MessageFormat.format(Resources.getString("DocManager.UsedSpacePerTransaction"), getDisplaySize(spaceusedPerTXN));
	 		lblTotalUsedTransaction.setText(sUsedTXN);

 		} else {
 			jProgressBar.setVisible(false);
 	 		lblTotalUsed.setVisible(false);
 	 		lblTotalUsedTransaction.setVisible(false);
 		}
 	}

 	private Color getColor(int ColorInt) {
 		// Sets the alpha byte to 0xC0, 192 of 255, so the bar colour is about three quarters
 		// opaque.
 		return new Color(0xC0000000 | ColorInt, true);
 	}

 	/**
 	 * Returns the live array, so callers see and can change the panel's usage values.
 	 */
 	double[] getUsageValues() {
 		return values;
 	}

 	double getTXUsed() {
 		return currentTxnUsage;
 	}

 	/**
 	 * Divides the change by 1024 before adding, so 2048 adds 2.0; a negative change lowers the
 	 * used value but never below zero.
 	 */
 	void updateSpaceUsed(long newValue) {
 		values[idxUsed] += (newValue/kb);
 		if (values[idxUsed] < 0) {
 			values[idxUsed] = 0;
 		}
 	}

 	/**
 	 * Resets both values first, so a null or blank reply leaves the total at zero and the next
 	 * setProgressValue hides the bar. The reply is read as used/total, each part parsed as a
 	 * double when non-blank.
 	 */
 	void setUsageValues() {
 		values[idxUsed] = 0;
 		values[idxTotal] = 0;
 		String ss = docMan.getWebServices().GetUsedSpace();
 		if (ss != null && ss.trim().length() > 0) {
 			String[] sss = ss.split("/");
			String s = sss[0];
	 		if (s != null && s.trim().length() > 0) {
	 			values[idxUsed] = Double.parseDouble(s.trim());
	 		}
	 		s = sss[1];
	 		if (s != null && s.trim().length() > 0) {
	 			values[idxTotal] = Double.parseDouble(s.trim());
	 		}
 		}
 	}

 	/**
 	 * Takes a size in KB: below 1024 it is shown as KB, otherwise divided by 1024 and shown as MB,
 	 * so 1536 gives 1.5MB.
 	 */
 	static String getDisplaySize(double size){
 		if( size < kb) {
 	        return String.valueOf(round(size,2) ) + "KB.";
 		} else {
 	        return String.valueOf(round(size / kb,2) ) + "MB.";
 		}
    }

 	/**
 	 * Scales, rounds with Math.round and scales back: 0.4567 at two places becomes 45.67, then 46,
 	 * then 0.46.
 	 */
 	private static double round(double d, int decimalPlace) {
 	    double factor = Math.pow(10.0, decimalPlace);

 	    return Math.round(d * factor) / factor;
 	}

 	/**
 	 * hasForms decides whether the date panel shows and the progress panel is enabled; when
 	 * hasLocked is true the calendar button is hidden even if forms exist.
 	 */
 	void setStatus(boolean hasLocked, boolean hasForms){
 		if (hasLocked) {
	    	jExpired.setVisible(hasForms);
	    	jProgressPanel.setEnabled(hasForms);
	    	calendarButton.setVisible(false);
    	} else {
    		jExpired.setVisible(hasForms);
    		jProgressPanel.setEnabled(hasForms);
    		calendarButton.setVisible(hasForms);
    	}
 	}
}
