/*
 * Modal dialog that offers the user two choices about an expiration date: the first radio option,
 * or setting a date by hand with a popup calendar. The caller passes three dates separated by
 * slashes, and setDates stores them as the created, expiring and overwrite dates; these fields
 * bound every date that setDate accepts from the calendar. Choosing the manual radio widens the
 * window to reveal the date panel. The calendar button loads the text field's date into a
 * JCalendar popup, and its day, month and year events flow through propertyChange and
 * executePropertyDay into setDate. After the dialog is hidden, RetValue and getManualDate carry
 * the result back to the caller.
 */
package br.com.sylabex.javaformsapplication.zipform;

import com.toedter.calendar.JCalendar;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.SwingWorker;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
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
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SpinnerDateModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.MaskFormatter;

public class FormAdjustExpDate extends JDialog implements ActionListener, PropertyChangeListener {
    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JButton jButtonBrowse = null;
    private JButton jButtonCancel = null;
    public int RetValue = -1; // 2 -- manual date selected // -1 Cancelled
    private JPanel jPanel = null;
    private JRadioButton jRadioButton = null;
    private JRadioButton jRadioButton1 = null;
    private JRadioButton jRadioButton2 = null;
    private JPanel jPanel1 = null;
    /**
     * Set only when setDate accepts a calendar pick; it stays null if the user never picks a valid
     * date.
     */
    private Date manuallySelectDate = null;
    private JLabel jLabelMes = null;
    private JFormattedTextField txtExpiredDate = null;
    /**
     * Digits-only mask for the expiration text field; it matches the MM/dd/yyyy output of _format,
     * so text set from _format fits the mask.
     */
    private String _mask = "##/##/####";
    private JButton calendarButton = null;
    protected JCalendar jcalendar;
    protected SpinnerDateModel modelCalendar;
    /**
     * Set only by a "day" event from the calendar and cleared each time the popup opens; it gates
     * both setDate and the popup's willingness to close.
     */
    boolean dateSelected = false;
    private JPopupMenu popupCalendar = null;
    /**
     * US-locale pattern used to show dates and, by formatting and parsing again, to cut the time
     * of day off a Date.
     */
    private SimpleDateFormat _format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private Date transCreatedDate = null;
    private Date transExpiredDate = null;
    /**
     * Expiring and overwrite dates are compared to choose the text field content and the radio
     * label; created and expiring dates bound manual picks.
     */
    private Date overwriteExpiredDate = null;
    private int _yearToExpire = 4;
    /**
     * True when the created and expiring strings are equal, ignoring case and surrounding spaces;
     * it relaxes the upper bound in setDate.
     */
    private boolean isUnlimitedDate = false;

    /**
     * Opens the dialog for the given date string; the constructor shows the modal dialog, so
     * construction returns only after the dialog is hidden.
     */
    public static void start(Frame frameOwner, String sDates) {
        FormAdjustExpDate instance = new FormAdjustExpDate(frameOwner, sDates);
        instance.setLocationRelativeTo(null);
        instance.setSize(365, 225);
    }

    /**
     * Builds the widgets, starts the worker that selects the first option, loads the dates and
     * then shows the dialog modally, so the constructor blocks until the dialog is hidden.
     */
    public FormAdjustExpDate(Frame owner, String sDates) {
        super(owner, "", true);
        initialize();
        this.setLocationRelativeTo(null);
        this.setResizable(false);
        // The worker's construct step creates ComplexTask, whose constructor does the real work;
        // the returned object itself is not read.
        SwingWorker worker = new SwingWorker() {
            @Override
            public Object construct() {
                Object o = new ComplexTask();
                return o;
            }

            @Override
            public void finished() {
            }
        };
        worker.start();
        setDates(sDates);
        this.setVisible(true);
    }

    /**
     * Expects exactly three slash-separated parts (created, expiring, overwrite); a null, blank or
     * differently split string leaves all fields and labels unchanged.
     */
    public void setDates(String sDates) {
        if (sDates != null && sDates.trim().length() > 0) {
            String[] sss = sDates.split("/");
            if (sss.length == 3) {
                isUnlimitedDate = sss[0].trim().equalsIgnoreCase(sss[1].trim());
                transCreatedDate = MainPanel.getRightDate(sss[0].trim());
                transExpiredDate = MainPanel.getRightDate(sss[1].trim());
                overwriteExpiredDate = MainPanel.getRightDate(sss[2].trim());

                // In the limited case the field always shows the overwrite date; in the unlimited
                // case it shows it only when it differs from the expiring date, otherwise the
                // field keeps its text.
                if (txtExpiredDate != null && !isUnlimitedDate) {
                    txtExpiredDate.setText(_format.format(overwriteExpiredDate));
                } else if (isUnlimitedDate) {
                    if (transExpiredDate.compareTo(overwriteExpiredDate) != 0) {
                        txtExpiredDate.setText(_format.format(overwriteExpiredDate));
                    }
                }

                // The first radio label gets the overwrite date, or a dotted placeholder when the
                // range is unlimited and the overwrite date equals the expiring date.
                if (jRadioButton != null) {
                    if (isUnlimitedDate && (transExpiredDate.compareTo(overwriteExpiredDate) == 0)) {
                        jRadioButton.setText(MessageFormat.format(
                            Resources.global.getString("DO_NOT_ALLOW_TO_OCCUR"), "../../...."));
                    } else {
                        jRadioButton.setText(MessageFormat.format(
                            Resources.global.getString("DO_NOT_ALLOW_TO_OCCUR"),
                            _format.format(overwriteExpiredDate)));
                    }
                }
            }
        }
    }

    /**
     * Selects the first option and narrows the window to 365 pixels so the manual date panel at
     * x=356 lies outside the visible content.
     */
    class ComplexTask {
        public ComplexTask() {
            jRadioButton.setSelected(true);
            FormAdjustExpDate.this.setSize(365, 255);
        }
    }

    /**
     * This method initializes this
     * 
     * @return void
     */
    private void initialize() {
        // Starts at the wide 528-pixel size that shows the manual panel; ComplexTask narrows it
        // later.
        this.setSize(528, 255);
        this.setContentPane(getJContentPane());
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            jLabelMes = new JLabel();
            jLabelMes.setBounds(new Rectangle(8, 4, 342, 37));
            jLabelMes.setText(Resources.global.getString("EXPIRATION_DATE_CHANGED_LIGHT"));
            jContentPane = new JPanel();
            // Null layout: every child is placed by the absolute bounds set in its getter, so
            // widening or narrowing the dialog is what shows or hides the manual panel.
            jContentPane.setLayout(null);
            jContentPane.add(getJButtonBrowse(), null);
            jContentPane.add(getJButtonCancel(), null);
            jContentPane.add(getJPanel(), null);
            jContentPane.add(getJPanel1(), null);
            jContentPane.add(jLabelMes, null);

        }
        return jContentPane;
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent e) {
        // OK yields 2 only when the manual radio is selected; every other way of closing leaves
        // RetValue at -1.
        if (e.getSource() == jButtonBrowse) {
            if (jRadioButton2.isSelected()) {
                RetValue = 2;
            } else {
                RetValue = -1;
            }
            setVisible(false);
        } else if (e.getSource() == jButtonCancel) {
            RetValue = -1;
            setVisible(false);
        } else if (e.getSource() == jRadioButton2) {
            this.setSize(528, 255);
            this.repaint();
        } else {
            this.setSize(365, 255);
            this.repaint();
        }
    }

    /**
     * Returns the last date accepted by setDate, or null; meaningful to callers when RetValue is
     * 2.
     */
    public Date getManualDate() {
        return manuallySelectDate;
    }

    /**
     * This method initializes jButtonBrowse
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonBrowse() {
        if (jButtonBrowse == null) {
            jButtonBrowse = new JButton();
            jButtonBrowse.setBounds(new Rectangle(61, 181, 80, 25));
            jButtonBrowse.setText(Resources.global.getString("IDOK"));
            jButtonBrowse.addActionListener(this);
        }
        return jButtonBrowse;
    }

    /**
     * This method initializes jButtonCancel
     * 
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setBounds(new Rectangle(237, 181, 80, 25));
            jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
            jButtonCancel.addActionListener(this);
        }
        return jButtonCancel;
    }

    /**
     * This method initializes jPanel
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            jPanel = new JPanel();
            jPanel.setLayout(null);
            jPanel.setBounds(new Rectangle(8, 49, 344, 100));
            Border b = BorderFactory
                .createTitledBorder(Resources.global.getString("SELECT_ACTION_DESKTOP_FILES"));
            jPanel.setBorder(b);

            // The group makes the two radios mutually exclusive; jRadioButton1 is not part of it.
            ButtonGroup group = new ButtonGroup();
            group.add(getJRadioButton());
            group.add(getJRadioButton2());
            jPanel.add(getJRadioButton(), null);
            jPanel.add(getJRadioButton2(), null);
        }
        return jPanel;
    }

    /**
     * This method initializes jRadioButton
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButton() {
        if (jRadioButton == null) {
            jRadioButton = new JRadioButton(Resources.global.getString("DO_NOT_ALLOW_TO_OCCUR"));
            jRadioButton.setBounds(new Rectangle(7, 23, 329, 25));
            jRadioButton.addActionListener(this);
        }
        return jRadioButton;
    }

    /**
     * This method initializes jRadioButton1
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButton1() {
        if (jRadioButton1 == null) {
            jRadioButton1 = new JRadioButton(MessageFormat.format(
                Resources.global.getString("ADJUST_RETENTION_POLICY"), _yearToExpire));
            jRadioButton1.setBounds(new Rectangle(7, 54, 329, 25));
            jRadioButton1.addActionListener(this);
        }
        return jRadioButton1;
    }

    /**
     * This method initializes jRadioButton2
     * 
     * @return javax.swing.JRadioButton
     */
    private JRadioButton getJRadioButton2() {
        if (jRadioButton2 == null) {
            jRadioButton2 = new JRadioButton(Resources.global.getString("WANT_SET_MANUALLY"));
            jRadioButton2.setBounds(new Rectangle(7, 54, 329, 25));
            jRadioButton2.addActionListener(this);
        }
        return jRadioButton2;
    }

    /**
     * This method initializes jPanel1
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            jPanel1 = new JPanel();
            BoxLayout boxLayout1 = new BoxLayout(jPanel1, BoxLayout.X_AXIS);
            jPanel1.setLayout(boxLayout1);
            jPanel1.setOpaque(false);
            // Starts at x=356, past the 365-pixel narrow width, so it is visible only when the
            // dialog is 528 wide.
            jPanel1.setBounds(new Rectangle(356, 65, 159, 70));
            Border b = BorderFactory
                .createTitledBorder(Resources.global.getString("SELECT_MANUAL_DESKTOP_FILES"));
            jPanel1.setBorder(b);

            JLabel lblExpired = new JLabel();
            lblExpired.setFont(new Font("Dialog", 0, 12));
            lblExpired.setAlignmentX((float) 1.0);
            lblExpired.setText(Resources.global.getString("DocManager.Expired"));

            txtExpiredDate = new JFormattedTextField(createFormatter());
            // Read-only: the date can change only through the calendar popup or setDates.
            txtExpiredDate.setEditable(false);
            Dimension d = txtExpiredDate.getPreferredSize();
            // Caps the height at the preferred height so the horizontal BoxLayout does not stretch
            // the field vertically, while the width may still grow.
            txtExpiredDate.setMaximumSize(new Dimension(Integer.MAX_VALUE, d.height));

            jPanel1.add(lblExpired);
            jPanel1.add(txtExpiredDate);
            jPanel1.add(getJButton());
            // The calendar and popup are built here, so they exist only once the manual panel has
            // been created.
            createComponents();
        }
        return jPanel1;
    }

    private void createComponents() {
        // Listens to the day, month and year choosers separately, because each sends its own
        // property name to propertyChange.
        jcalendar = new JCalendar(false);
        jcalendar.setWeekOfYearVisible(false);
        jcalendar.getDayChooser().addPropertyChangeListener(this);
        jcalendar.getMonthChooser().addPropertyChangeListener(this);
        jcalendar.getYearChooser().addPropertyChangeListener(this);
        // Makes clicking the already selected day still send a "day" event, so picking the current
        // date also closes the popup.
        jcalendar.getDayChooser().setAlwaysFireDayProperty(true);

        modelCalendar = new SpinnerDateModel();

        // Ignores hide requests unless a day was picked or Swing marks the popup as canceled
        // through the client property, so navigating months or years does not close it.
        popupCalendar = new JPopupMenu() {
            private static final long serialVersionUID = 1L;

            @Override
            public void setVisible(boolean b) {
                Boolean isCanceled = (Boolean) getClientProperty("JPopupMenu.firePopupMenuCanceled");

                if (b || (!b && dateSelected) || ((isCanceled != null) && !b && isCanceled)) {
                    super.setVisible(b);
                }
            }

        };
        // keeps the popup in the menu selection path while the month combo box is in use
        ChangeListener changeListener = new ChangeListener() {
            // Marks the change event caused by this listener's own setSelectedPath call, so that
            // event is skipped instead of prepending the popup again.
            boolean hasListened = false;

            public void stateChanged(ChangeEvent e) {
                if (hasListened) {
                    hasListened = false;
                    return;
                }
                // Registered on the shared default manager, so it hears selection changes from
                // every menu; it acts only while the popup is open and the month combo box has
                // focus, and puts the popup at the head of the path.
                if (popupCalendar.isVisible()
                    && jcalendar.getMonthChooser().getComboBox().hasFocus()) {
                    MenuElement me[] = MenuSelectionManager.defaultManager().getSelectedPath();
                    MenuElement newMe[] = new MenuElement[me.length + 1];
                    newMe[0] = popupCalendar;
                    for (int i = 0; i < me.length; i++)
                        newMe[i + 1] = me[i];
                    hasListened = true;
                    MenuSelectionManager.defaultManager().setSelectedPath(newMe);
                }
            }
        };
        MenuSelectionManager.defaultManager().addChangeListener(changeListener);
        popupCalendar.add(jcalendar);
    }

    private void adjustPopupLocation() {
        // Right-aligns the popup with the button and places it just below: a 24-pixel button and a
        // 200-pixel calendar give x = -176 and y = the button height.
        int x = (int) (calendarButton.getWidth() - jcalendar.getPreferredSize().getWidth());
        int y = (int) calendarButton.getHeight();
        popupCalendar.show(calendarButton, x, y);
    }

    private JButton getJButton() {
        if (calendarButton == null) {
            calendarButton = new JButton(Resources.getImageResource(this, "images/Calendar2.png"));

            calendarButton.setMargin(new Insets(0, 0, 0, 0));
            calendarButton.setMnemonic(KeyEvent.VK_C);

            // Not focusable, so clicking it does not pull focus from other components; Alt+C still
            // triggers it through the mnemonic.
            calendarButton.setFocusable(false);
            calendarButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (e.getSource() == calendarButton) {
                        showCalendar();
                    }
                }
            });
            calendarButton.setVisible(true);

            calendarButton.setToolTipText(Resources.global
                .getString("DocManager.CalendarToolTip"));
            // Keeps an open popup attached to the button when the button moves.
            calendarButton.addComponentListener(new ComponentAdapter() {
                public void componentMoved(ComponentEvent e) {
                    if ((calendarButton != null) && (popupCalendar != null)
                        && popupCalendar.isVisible())
                        adjustPopupLocation();
                }
            });
        }
        return calendarButton;
    }

    /**
     * Does nothing until setDates has filled all three bounds.
     */
    public void setDate(Date date) {
        Date newDate = null;
        if (transCreatedDate != null && transExpiredDate != null && overwriteExpiredDate != null) {
            try {
                // Formatting and parsing again strips the time of day, so the comparisons below
                // work on whole days; today is normalized the same way.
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
            DateFormat ddFormat = new SimpleDateFormat("MMddyyyy", Locale.US);
            String strSelectedDate = "";
            int results = newDate.compareTo(transExpiredDate);
            int resultMaxRange = newDate.compareTo(overwriteExpiredDate);
            int resultBefore = newDate.compareTo(toDay);
            int resultAfterCreated = newDate.compareTo(transCreatedDate);
            // Accepted when the day lies between created and expiring inclusive and is not before
            // today, or, for an unlimited range, is strictly after created and not before today.
            if (((newDate != null)
                && (resultAfterCreated >= 0)
                && (results <= 0) && resultBefore >= 0)
                || (isUnlimitedDate && newDate.after(transCreatedDate) && resultBefore >= 0)) {
                modelCalendar.setValue(newDate);
                strSelectedDate = ddFormat.format(newDate);
                manuallySelectDate = newDate;
                txtExpiredDate.setText(strSelectedDate);
            } else {
                // The message is skipped only for an unlimited range whose pick is not before
                // created or today; for example, picking exactly the created day in that case is
                // rejected with no message.
                if (!isUnlimitedDate || resultAfterCreated < 0 || resultBefore < 0) {
                    MainPanel.getInstance().showExeedlimitMessage(1);
                }
            }
        }
    }

    /**
     * Strips slashes and reads month, day and year by position, so both "MM/dd/yyyy" and the
     * "MMddyyyy" text that setDate writes parse the same; month digits "07" become index 6.
     */
    private Calendar setCalendar() {
        Calendar calendar = Calendar.getInstance();
        int _year = -1;
        int _month = -1;
        int _day = -1;
        String _oldDate = txtExpiredDate.getText();

        // An empty field, or any blank segment, leaves one value at -1, and the calendar then
        // falls back to the spinner model's date.
        if (_oldDate.trim().length() > 0) {
            _oldDate = (_oldDate.replaceAll("/", ""));
            String ss = "";
            ss = _oldDate.substring(0, 2);
            if (ss.trim().length() > 0) {
                _month = Integer.parseInt(ss) - 1;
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
        if (_year != -1 && _month != -1 && _day != -1) {
            calendar.set(_year, _month, _day);
        } else {
            calendar.setTime((Date) modelCalendar.getDate());
        }
        return calendar;
    }

    public void showCalendar() {
        if (calendarButton == null || popupCalendar == null) {
            return;
        }
        // Loads the calendar before showing it, so the popup opens on the date already in the text
        // field.
        jcalendar.setCalendar(setCalendar());
        adjustPopupLocation();
        // Cleared after loading and showing, so a selection flag left from earlier events cannot
        // let the popup close before the user picks a day.
        dateSelected = false;
    }

    /**
     * Builds the formatter for the text field from _mask.
     */
    protected MaskFormatter createFormatter() {
        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter(_mask);
        } catch (java.text.ParseException exc) {
            java.lang.System.err.println("formatter is bad: " + exc.getMessage());
            // A mask that cannot be parsed ends the whole process rather than leaving the field
            // without a formatter.
            java.lang.System.exit(-1);
        }
        return formatter;
    }

    /**
     * Only a "day" event marks a selection; "date" applies and asks to close but depends on an
     * earlier day pick, while month and year changes apply without closing.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("day")) {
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
     * The hide request is honored by the popup only when dateSelected is true or Swing marks the
     * popup as canceled.
     */
    public void executePropertyDay(boolean closePopup) {
        if (jcalendar != null && dateSelected) {
            setDate(jcalendar.getCalendar().getTime());
        }
        if (popupCalendar != null && closePopup) {
            popupCalendar.setVisible(false);
        }
    }

}
