package br.com.sylabex.components.fields;

import com.toedter.calendar.JCalendar;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.ZipPlainDocument;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.FieldObject;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SpinnerDateModel;

/**
 * Este componente tem por finalidade facilitar a seleção de datas oferecendo um calendário para o usuário (funcionalidade W).
 * 
 */
public class JDateField extends JBaseField implements PropertyChangeListener, ActionListener {

	private static final long serialVersionUID = 1L;
	private JButton calendarButton = null;
	protected JCalendar jcalendar;
	protected SpinnerDateModel model;
	boolean dateSelected = false;
	
	
	/**
	 * Shared by every instance and holds the stored form of a date, eight digits as yyyyMMdd.
	 * isValidDate and detectOverrideOnInit make it strict only while they check a value, then set
	 * it back to lenient.
	 */
	public static DateFormat zipDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
	private SimpleDateFormat acceptedFormats[];
	JPopupMenu popup;
	public int countChangeDate = 0;
    Boolean changeOldValue = false;
  
	
	public Boolean isCalendarOpen() {
		    if (popup != null && popup.isVisible() == true) {
		    	return true;
		    }
		    return false;
	}

	/**
	 * Construtor padrão
	 * 
	 * @param data - Objeto FieldObject que traz as informações do campo
	 */
	public JDateField(FieldObject data) {
		super(data);
		// Display format. getStringToEdit turns the stored yyyyMMdd value into this form, and
		// checkQuickInputDate builds its completed text in this form.
		_format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

		// precisamos adicionar mais padrões que serão aceitos pelo campo
		acceptedFormats = new SimpleDateFormat[2];
		// These are the only patterns used to parse typed text, and the first one that parses
		// wins. A "yy" field takes a four-digit year literally, so text in the MM/dd/yyyy display
		// form also parses here.
		acceptedFormats[0] = new SimpleDateFormat("MM/dd/yy", Locale.US);
		acceptedFormats[1] = new SimpleDateFormat("MM-dd-yy", Locale.US);
		
		// A stored value that is not a valid yyyyMMdd date switches the field to free-text mode
		// before its editor is built.
		if (data.getDatum().AcceptFreeText()) {
			detectOverrideOnInit();
		}
	}

	@Override
    public void baseFieldfocusGained(FocusEvent e) {
		// While the calendar popup is open, focus coming back only moves the popup to follow the
		// button, and the base focus handling is skipped.
		if (isCalendarOpen() == true) {
			adjustPopupLocation();
		}
		else {	
		   	super.baseFieldfocusGained(e);
		}
	} 
	
	/**
	 * Este método é usado para a criação propriamente dita do campo.
	 * @return False em caso de ocorrência de erro durante a criação do campo; True do contrário.
	 */
	@Override
	public boolean createFieldEditor() {
				
		if (super.createFieldEditor()) {
			
			_editor.addMouseListener(new MouseListener() {
				public void mouseClicked(MouseEvent e) {
					int clickCount = e.getClickCount();
					String value = null;
					// Double-clicking an empty field puts today's date into the editor only. The
					// datum changes when the text is read back through getStringFromEditorToI32.
					if (clickCount == 2) {
					  value = dataField.getDatum().getValue().trim();
					  if (value.length() == 0) {
					      java.util.Date date = new java.util.Date();
			              value = _format.format(date);	
			              JDateField._editor.setText(value);
					  }
					}						
				}
				public void mouseEntered(MouseEvent e) {
				}
				public void mouseExited(MouseEvent e) {
				}
				public void mousePressed(MouseEvent e) {		    		  

				}
				public void mouseReleased(MouseEvent e) {
					
				}
			});
			
			createComponents();
			
			// The calendar button starts hidden (getJButton) and is shown only outside free-text
			// mode.
			if (dataField.getDatum().getFreeTextMode() == false) {
				calendarButton.setVisible(true);
			}
			return true;
		}

		return false;
	}

	/**
	   * With this it creates the Buttton
	   */
	private void createComponents() {

		jcalendar = new JCalendar(Locale.US, false);
		jcalendar.setWeekOfYearVisible(false);
	    
		jcalendar.getDayChooser().addPropertyChangeListener(this);
		jcalendar.getMonthChooser().addPropertyChangeListener(this);
        jcalendar.getYearChooser().addPropertyChangeListener(this);
		// Makes the day chooser fire "day" again when the same day is clicked again, so choosing
		// the current day still closes the popup.
		jcalendar.getDayChooser().setAlwaysFireDayProperty(true);

		calendarButton = getJButton();

		add(calendarButton, BorderLayout.EAST);


	    model = new SpinnerDateModel();

	    // Hiding is refused unless a day was chosen (dateSelected) or the popup was cancelled.
	    // Month or year navigation therefore cannot close it.
	    popup = new JPopupMenu() {
	      private static final long serialVersionUID = 1L;

	      public void setVisible(boolean b) {
	        Boolean isCanceled = (Boolean) getClientProperty("JPopupMenu.firePopupMenuCanceled");
	        if (b || 
	              (!b && JDateField.this.dateSelected) || 
	              (isCanceled != null && !b && isCanceled.booleanValue()))
	          super.setVisible(b);
	      }
	    };

	    popup.add(jcalendar);
	}

	/*
	 * Procedimento para remover a animação e objetos adicionados
	 * @see br.com.sylabex.components.fields.JBaseField#removeEditor()
	 */
	@Override
	public void removeEditor() {

	    if(calendarButton!=null) {
	        remove(calendarButton);
	        calendarButton = null;
	    }

	    jcalendar = null;

	    if (popup != null) {
	    	// Sets dateSelected first, because otherwise the popup's setVisible override would
	    	// ignore the hide.
	    	dateSelected = true;
	    	popup.setVisible(false);
	    }
	    popup = null;
	    
	    if (_editor != null) {
	    	_editor.removeMouseListener(this);
	    }
	    
	    super.removeEditor();
	}

	/*
	 * Métodos para controle do Documento padrão 
	 * @see br.com.sylabex.components.fields.JBaseField#setDocument(br.com.sylabex.components.ZipPlainDocument)
	 */
	@Override
	protected void setDocument(ZipPlainDocument datumDoc) {
		_editor.setText(getStringToEdit());
	}

	@Override
	protected String getStringFromEditorToI32() {
		String value = "";

		if (_editor == null) { return value; }

		// Obtem o Objeto DataField	
		CffDataProperties oDatum = dataField.getDatum();
		
		if (oDatum == null) { return value; }

		// Free-text mode returns the raw text. Otherwise the text is stored as yyyyMMdd, or as ""
		// when no accepted format parses it.
		if (oDatum.AcceptFreeText() && oDatum.getFreeTextMode()) { // Modo Texto Livre
			value = _editor.getText();
		}
		else {
			// obtem o valor da string que será verificada
			String sValue = "";

			if (_editor != null) {
				sValue = _editor.getText();
			}

			java.util.Date date = null;
			date = parseDate(sValue);
			if (date != null) {
				value = zipDateFormat.format(date);
			}
		}
		return value;
	}

	/**
	 * Pads single-character parts to two digits and joins them with no delimiter. For example,
	 * "2/2/2017" becomes "02022017".
	 */
	private String replaceDateLimiters(String strDateString, String delimiter) {

		java.lang.String strDate = strDateString;  // "2/2/2017"
		String[] ss = strDate.split(delimiter); 
		strDate = "";
		for (int i = 0; i < ss.length; i++) {
			if (ss[i].trim().length() == 1) {
				ss[i] = "0" + ss[i];
			}
			strDate = strDate + ss[i];
		}
		return strDate;
	}
  
	/**
	 * Text of exactly 10 characters is returned unchanged. Shorter digit-only shorthand is
	 * completed from today's date. Non-numeric text, and more than 8 digits, come back as typed.
	 */
	private String checkQuickInputDate(String dateString) {
		String tmpDateString = dateString.trim();
		if (tmpDateString.length() != 10) {
			
		    Date date = new Date();
		    String value = _format.format(date);
		    
	    	if (tmpDateString.indexOf("/") > -1) {
	    		// 2/2/2017
	    		tmpDateString = replaceDateLimiters(tmpDateString, "/");
	    	} 
	    	if (tmpDateString.indexOf("-") > -1) { 
	    		// 2-2-2017
	    		tmpDateString = replaceDateLimiters(tmpDateString, "-");
	      }
	    	
	    	// Caso não tenha solicitado Hoje, é verificado os dados inputados
	      if (tmpDateString.trim().length() == 0) { return dateString; }

	      // Verifica se o dado digitado é um inteiro
	      int ndate = -1;
	      try {
	    	  ndate = Integer.parseInt(tmpDateString.trim());
	      } catch (Exception e) {
	    	// nada a tratar
	      }
	      
	      if (ndate == -1) { return dateString; }
	      
	      // Mês
	      if (tmpDateString.length() <= 2) {
	    	  // One or two digits give the month, and today's day and year are kept. For example,
	    	  // "5" becomes "5/dd/yyyy".
	    	  value = tmpDateString + value.substring(2);
	      }
	      else if ((tmpDateString.length()) <= 4) {
	    	  if (tmpDateString.length() == 3) {
	    		  tmpDateString = "0" + tmpDateString;
	    	  }	      
	    	  // Three or four digits give MMdd with today's year. For example, "315" becomes
	    	  // "0315", then "03/15/yyyy".
	    	  value = tmpDateString.substring(0, 2) + value.substring(2,3) + tmpDateString.substring(2) + value.substring(5);
	      }
	      else if ((tmpDateString.length()) <= 8) {

	    	  // complete missing characters
	    	  if (tmpDateString.length() == 5 || tmpDateString.length() == 7) {
	    		  // Five to eight digits give MMdd followed by the year, and an odd length gets a
	    		  // leading zero. For example, "12345" becomes "012345", then "01/23/2045".
	    		  tmpDateString =  "0" + tmpDateString;
	    	  }	      
	    	  String strYear = "";
	    	  strYear = tmpDateString.substring(4).trim();
	    	  if (strYear.length() <= 2) {
	    		  // Two-digit years below 89 go to the 2000s, and the rest go to the 1900s.
	    		  if (Integer.parseInt(strYear) < 89) {
	    			  strYear = "20" + strYear;
	    		  }
	    		  else {
	    			  strYear = "19" + strYear;  
	    		  }
	    	  }
	    	  value = tmpDateString.substring(0, 2) + value.substring(2,3) + tmpDateString.substring(2,4) + value.substring(5,6) + strYear;
	      }
	      else {
	    	  return dateString;
	      }
	      tmpDateString = value;			
		}
		return tmpDateString;
	}
	
	/**
	 * Este método converte a data digitada usando os formatos aceitos pelo campo
	 * @param dateString - String contendo a data digitada pelo usuário
	 * @return Date correspondente, ou null caso nenhum formato aceito seja compatível
	 */
	private java.util.Date parseDate(String dateString) {

		java.util.Date date = null;
		
		dateString = checkQuickInputDate(dateString);
		
		if (dateString == null) { return date; }
		// After completion, anything of 5 characters or fewer is treated as no date.
		if (dateString.length() <= 5 ) { return date; }		

		for (SimpleDateFormat sdf : acceptedFormats) {
			// Strict parsing rejects out-of-range parts, such as month 13, instead of rolling them
			// over.
			sdf.setLenient(false); // pode ser true e testar a partir das regras
			// testa uma regra de formato
			try {
				date = (java.util.Date) sdf.parseObject(dateString);
				return date; // se passou pela regra, retorna a dd
			} catch (ParseException e) {
				// Exceção lançada caso não tenha
				// passado nesta regra.
			}
		}
		return date;
	}

	/**
	 * @see br.com.sylabex.components.fields.JBaseField#getStringToEdit()
	 */
	@Override
	public java.lang.String getStringToEdit() {

		String zipDate = super.getStringToEdit();

		if (dataField.getDatum().getFreeTextMode() == false) {
			if (zipDate.length() == 0) {
				zipDate = "";
			}
			else {

				// Não FreeText Mode

				// Conforme regra de formatação é validado o formato da data.
				try {
					// A stored value that does not parse as yyyyMMdd is shown as stored.
					java.util.Date date = (java.util.Date) zipDateFormat.parseObject(zipDate);
					zipDate = _format.format(date);
				} catch (ParseException e) {
					// Formato inválido.
				}
			}
		}
		return zipDate;
	}

	public JPopupMenu getPopupCalendar() {
		return popup;
	}
	
	/*
	 * Button 	Evento de click
	 */
	private JButton getJButton() {
		    if (calendarButton == null) {

		      calendarButton = new JButton(Resources.getImageResource(this,
		          "images/JDateChooserIcon.gif"));
		      calendarButton.setMargin(new Insets(0, 0, 0, 0));
		      calendarButton.setMnemonic(KeyEvent.VK_C);
		      calendarButton.setFocusable(false);
		      calendarButton.addActionListener(this);
		      calendarButton.setVisible(false);

		      calendarButton.addComponentListener(new ComponentAdapter() {
		        public void componentMoved(ComponentEvent e) {

		          if (JDateField.this.calendarButton != null && 
		              JDateField.this.popup != null && 
		              JDateField.this.popup.isVisible()) {
		        	  
		            adjustPopupLocation();
		          }
		        }
		      });

		    }
		    return calendarButton;
	}

	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == calendarButton) {
			showCalendar();
		}
	}

	public void showCalendar() {

		if (calendarButton != null && popup != null) {

			java.util.Date date = null;

			// variaveis de controle de volume de Data
			int _year  = -1;
			int _month = -1;
			int _day   = -1;

			String _oldDate = _editor.getText();			

			date = parseDate(_oldDate);

			String strSelectedDate = "";
			if (date != null) {
				strSelectedDate = zipDateFormat.format(date);
			}

			if (strSelectedDate.trim().length() > 0) {

				String ss = "";

				// The text comes from zipDateFormat, so the positions are fixed: year 0-3, month
				// 4-5, day 6-7.
				ss = strSelectedDate.substring(0, 4);
				if (ss.trim().length() > 0) {
					_year = Integer.parseInt(ss);
					if (_year < 100) {
						if (_year < 90) {
							_year = 2000 + _year;
						} else {
							_year = 1900 + _year;
						}
					}
				}

				ss = strSelectedDate.substring(4, 6);
				if (ss.trim().length() > 0) {
					// Calendar months are zero-based, so "03" becomes 2.
					_month = Integer.parseInt(ss) - 1;
				}

				ss = strSelectedDate.substring(6, 8);
				if (ss.trim().length() > 0) {
					_day = Integer.parseInt(ss);
				}
			}
			
			Calendar calendar = Calendar.getInstance();
			if (_year != -1 && _month != -1 && _day != -1) {
				calendar.set(_year, _month, _day);
			}
			else {		  
				// With no usable text, the calendar opens on the model's date, which is the last
				// date passed to setDate.
				calendar.setTime(model.getDate());
			}
			
			jcalendar.setCalendar(calendar);

			adjustPopupLocation();
			// Cleared after showing, so navigation inside the popup keeps it open until a day is
			// chosen.
			dateSelected = false;

		}
	}

	private void adjustPopupLocation() {
		// Lines the popup's right edge up with the button's right edge and places the popup just
		// below the button.
		int x = calendarButton.getWidth() - (int)jcalendar.getPreferredSize().getWidth();
		int y = calendarButton.getHeight();

		popup.show(calendarButton, x, y);
	}

	/**
	 * Método chamado quando o calendário altera o dia, a data, o mês ou o ano; atualiza o campo e fecha o calendário quando um dia é escolhido.
	 */
	public void propertyChange(PropertyChangeEvent evt) {

		String propName = evt.getPropertyName();

		if(propName.equals("day")) {                
			boolean bClose = false;			
			Integer oldVal = (Integer)evt.getOldValue();
			if (oldVal != null) {
				// Only a "day" event whose old value is 0 closes the popup. Other day changes
				// update the field and leave it open.
				bClose = (oldVal.intValue() == 0); 
			}
			// This must be set before executePropertyDay, because the popup refuses to hide while
			// it is false.
			dateSelected = bClose;
			executePropertyDay(bClose);
		}
		else if(propName.equals("date")) {
			setDate((Date)evt.getNewValue());
		}
		else if (propName.equals("month")) {												    	
			executePropertyDay(false);			
	    }
		else if (propName.equals("year")) {			
			executePropertyDay(false);
		}
	}

	public void executePropertyDay(boolean closePopup) {		
	    if(jcalendar != null) {
	        setDate(jcalendar.getCalendar().getTime());
	    }

	    if (popup != null && closePopup) {
	        popup.setVisible(false);
	        if (_editor != null) {
	        	_editor.grabFocus();
	        }	        
	    }
	}  

	/**
	 * Método para alteração do Editor de DataField segundo nova data informada pelo usuário.
	 */
	public void setDate(Date date) {

		// date must not be null. It is written to the model, stored in the datum as yyyyMMdd, and
		// then shown in display form.
		model.setValue(date);

		// desta forma não possui o efeito blinking
		if (getParent() != null) {
			getParent().validate();
		}

		String strSelectedDate = zipDateFormat.format(date);

		dataField.getDatum().setValue(strSelectedDate);
		
		if (_editor != null) {
			_editor.setText(getStringToEdit());
		}
	}
	
	@Override
    void checkOverride(boolean activate, KeyEvent e) {
    	
		CffDataProperties oDatum = dataField.getDatum();
    	if (oDatum == null) { return; }

        if (activate) {
        	super.checkOverride(activate, e);
        } else {
            // Leaving override while in free-text mode switches the field back to date mode and
            // reformats the value. The key is consumed so it does nothing else.
            if (oDatum.AcceptFreeText() && oDatum.getFreeTextMode()) {
            	oDatum.setFreeTextMode(false);
                super.setToAllForms(false);
                dataField.getDatum().setValue(getFormattedString());               
                // Mudar a Cor de acordo com as configurações do i32 nos campos ZIPED
                updateEditorColor();
                // As teclas Override Free Key do i32 [NEW LINE] e [BACKSPACE] as duas comportam-se como DELETE para o Landing Zone
            	e.consume();
            }
        }
    	
    	// The calendar button is visible only while override is inactive.
    	calendarButton.setVisible(!activate);
    	repaint();        
    }
		
	protected String calculateSpell(String strIn) {		
		
		String text = strIn;		
		if (dataField.getDatum().getFreeTextMode()) {
			return text;
		}
		
		if (isValidDate()) {
			if (text.length() == 8) {
				java.util.Date date = null;
				try {
					// A value that cannot be parsed is shown as the current date.
					date = zipDateFormat.parse(text);
				} catch (ParseException e2) {
					date = new java.util.Date();
				}
				Format format = null;
				if (dataField.getProperties() == null) {
					format = DateFormat.getDateInstance();
				}
				else {				
					format = dataField.getProperties().formatDateToDisplay();
				}

				// The display format must be a SimpleDateFormat, because its pattern is read and
				// may be rewritten below.
				SimpleDateFormat otp = (SimpleDateFormat)format; 
				String s = otp.toPattern();

				if (s.indexOf("d'th") > -1) {

					int day = Integer.parseInt(text.substring(6));
					// 11, 12 and 13 keep the pattern's own "th".
					if (day == 11 || day == 12 || day == 13) {
						// nada a fazer para nova regra
						// somente sobrescreve d/m/y
					}
					else {
						String sss = String.valueOf(day);
						// The suffix depends on the last digit. For example, day 22 uses
						// ORDINAL_TH_FOR_TWO.
						sss = sss.substring(sss.length()-1);
						String ss = "";
						if (sss.equalsIgnoreCase("1")) {
							ss = ss + Resources.spellout.getString("ORDINAL_TH_FOR_ONE");
						}
						else if (sss.equalsIgnoreCase("2")) {
							ss = ss + Resources.spellout.getString("ORDINAL_TH_FOR_TWO");
						}
						else if (sss.equalsIgnoreCase("3")) {
							ss = ss + Resources.spellout.getString("ORDINAL_TH_FOR_THREE");
						}
						if (ss.trim().length() > 0) {
							// Every "th" in the pattern is replaced, and the rewritten pattern
							// stays on otp.
							otp.applyPattern(s.replace("th", ss));
							format = otp;
						}
					}
				}					
				text = format.format(date);
			}	
			else {
				text = "";
			}
		} 
		else {
			text = "";
		}		
		return text;
	}
	
	private void detectOverrideOnInit() {
	    String value = "";
	    
	    try {
	    	value = dataField.getValue();
	    }
	    catch (Exception e) {
	      // nothing to do
	    }

	    if (value != null && value.length() > 0) {
	    	// Valida de acordo com um padrão
	    	zipDateFormat.setLenient(false);
	    	try { 
		    	zipDateFormat.parse(value);
	    	} catch (ParseException e) {
	    		dataField.getDatum().setFreeTextMode(true);	    		
	    	}
	    	zipDateFormat.setLenient(true);
	    	return;
	    }	    
	}
	
	private boolean isValidDate() {
		
		boolean nRet = true;
		String value = dataField.getDatum().getValue();
		if (value != null && value.length() > 0) {
	    	// Valida de acordo com um padrão
	    	zipDateFormat.setLenient(false);
	    	try { 
		    	zipDateFormat.parse(value);
	    	} catch (ParseException e) {
		    	nRet = false;	    		
	    	}
	    	zipDateFormat.setLenient(true);
	    	return nRet;
	    }		
		// A null or empty value counts as invalid.
		return false;
	}	
	
}
