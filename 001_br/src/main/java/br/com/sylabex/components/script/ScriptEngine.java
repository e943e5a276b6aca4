/*
 * Runs a small line-based script against a datum table, using a math parser to evaluate it.
 * executeExpression splits the script into standalone lines and IF...END IF blocks, registers each
 * assigned D-number target as a parser variable "V"+name seeded from the datum table, and wraps
 * every block in a ScriptTree. execLines then evaluates each tree, recursing into the true or
 * false branch list. Before each evaluation, validateScript normalises spacing and operators, and
 * replaceAllDatumToken substitutes datum values into the text. After all blocks run, non-empty
 * variable values are written back to their datums; currentPage and dqInDatumValue are reset on
 * every call.
 */
package br.com.sylabex.components.script;

import br.com.sylabex.components.i32.IDataCollection;
import br.com.sylabex.components.i32.IDatum;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import com.altatix.mathparser.IMathParser;
import com.altatix.mathparser.MathParserFactory;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

public class ScriptEngine
{
	// Constants
	private final static String QUOTE_ESCAPE = "\u0026dquo;";
	public final static boolean DEBUG_MODE = false;
	
	/**
	 * Current page and the Datum Table.
	 */
	protected int currentPage = -1;
	/**
	 * Datums are looked up here by name and page; replaceAllDatumToken also casts it to JLanForm
	 * to reach the form's document.
	 */
	IDataCollection datumTable;
	
	/**
	 * datum value contains double quote(s)
	 */
	private boolean dqInDatumValue = false;
	
	
	/**
	 * Constructor for ScriptEngine.
	 */
	public ScriptEngine(IDataCollection datumTable)
	{
		this.datumTable = datumTable;
	}
	
	// Functions called without arguments; an empty string argument is appended
	private static final String[] ReservedWords = {"date","time","now"}; 
	
	
	/**
	 * validateScript surrounds each of these characters with spaces so the space tokenizer in
	 * replaceAllDatumToken sees them as separate tokens; delimLine characters collapse into a
	 * single space.
	 */
	private final static String delimCharList = "=()*-+/,[]{}<>";
	private final static String delimLine = "\n\r";
	
	/**
	 * Replaces all datum tokens in the expression by their values
	 * before the expression is handed to the math parser.
	 */
	private String replaceAllDatumToken( String script, IMathParser parser ) {
		String tmpStr = "";
		
		if ( script.indexOf("=") > -1 ) {
			tmpStr = script.substring( 0, script.indexOf("=")-1 ).trim();
		}
			
		// With returnDelims set, the spaces come back as tokens and are appended unchanged, so the
		// rebuilt script keeps the spacing validateScript produced.
		StringTokenizer tokenizer = new StringTokenizer(script, " ", true);
		StringBuffer newScript = new StringBuffer();
		
		while ( tokenizer.hasMoreElements() ) {
			String token = tokenizer.nextToken();
			
			// TOKEN IS DATUM OR DOCUMENT TAG
			if ( token.matches("[Dd][Nn0-9]+") || token.matches("[Dd][0-9]+") ) {
				// A value the parser already holds under "V"+token (D12 -> VD12) wins over the
				// datum table, so assignments made earlier in the same run are seen; a failed
				// lookup leaves it null.
				Object oVar = null;
				try {
					oVar = parser.getVariable( "V" + token.toUpperCase() ); 
				} catch (Exception e) {
					// Do Nothing 
				}
				
				// Get Datum from Datum Table
				IDatum datum = null;
				try {
					datum = datumTable.getDatum( token, currentPage );

				} catch (Exception e) {
					// Do Nothing
				}
				
				// Falls back to the form's XML document when the table has no datum for this page,
				// or when the page is 0.
				if ( datum == null || currentPage == 0 ) {
					// Get Document Tag from FORM
					JLanForm lanForm = (JLanForm) datumTable;
					
					if ( lanForm != null ) {
						ClsXmlDocument document = null;
						try {
							
				            document = lanForm.get_container().getDocument();
				            
						}
						catch (Exception ed) {
				            // If the main container lookup throws, the sub-form container's
				            // document is used instead.
				            document = lanForm._subFormContainer.getDocument();
						}
						
						if ( document != null ) {
							// Get Datum
				            String strSubToken = token.substring(1);
				            // An N after the D marks a negative id: DN5 gives substring "N5",
				            // which becomes "-5", so id -5; D12 gives 12.
				            if(strSubToken.toLowerCase().startsWith("n")) {
				            	strSubToken = "-" + strSubToken.substring(1);
				            }
				            int Id = Integer.parseInt( strSubToken );			            			            
				            datum = document.getData( Id );
				            
				            ClsData odat = (ClsData)datum;
				            if ( odat != null ) {
				            	try {
				            		
				            		// The fetched data is cached in the container's _colData under
				            		// its toString key; the sub-form container is used if this
				            		// throws.
				            		lanForm.get_container()._colData.put( odat.toString() , odat);
				            		
				            	} 
				            	catch(Exception ed) {
				            		
				            		lanForm._subFormContainer._colData.put( odat.toString() , odat);
				            		
				            	}
				            }
						}
					}
				}
				
				// An unknown datum becomes an empty string literal, followed by a space.
				if ( datum == null ){
					// Unknown datum: use an empty string
					newScript.append('"');
					
					newScript.append('"');		
					newScript.append(' ');
					continue;
				}
				
				// Datum from 'Datum Table (JLanForm)'
				switch ( datum.getDataType() )
				{
					// Text datum: emitted as a quoted literal with inner quotes escaped, which
					// also sets dqInDatumValue.
					case 0:
					{
						// String within Double Quotes
						newScript.append('"');
						// Datum Value
						String _tmpString = oVar == null ? datum.getValue() : oVar.toString();
						// Check double quote
						if ( _tmpString.indexOf("\"") != -1 ) {
							dqInDatumValue = true;
							_tmpString = _tmpString.replaceAll("\"", QUOTE_ESCAPE );
						}
						
						// DATEDIFF: strip the slashes and move the year to the front
						if ( script.toLowerCase().indexOf("datediff") > -1 && _tmpString.trim().length() > 0 && _tmpString.indexOf("/") > -1 ) {
							// Inside a DATEDIFF script, a slash value is rebuilt as its last part
							// followed by the first two: "x/yy/zzzz" gives "0xyyzzzz"
							// (one-character parts get a leading zero), then substring(4)+first
							// two+next two gives "zzzz0xyy".
							String _tmpStr = _tmpString;
							String _tmpNew = "";
							while ( _tmpStr.indexOf("/") > -1 ) {
								String _tmpSubstr = _tmpStr.substring( 0, _tmpStr.indexOf("/") );
								// fill left with zeroes
								if ( _tmpSubstr.trim().length() == 1 ) {
									_tmpSubstr = "0" + _tmpSubstr;
								}
								_tmpNew = _tmpNew + _tmpSubstr;
								_tmpStr = _tmpStr.substring( _tmpStr.indexOf("/")+1 );
							}
							_tmpString = _tmpNew + _tmpStr;
							// year first, then the two leading parts
							_tmpString = _tmpString.substring(4) + _tmpString.substring( 0, 2 ) + _tmpString.substring(2, 4);
						}
							
						newScript.append( _tmpString );
						
						// DQuote End
						newScript.append('"');
						break;
					}
						
					// Numeric datum types 1 and 4 go in unquoted; an empty value becomes "0".
					case 1:
					case 4:
						// Numeric Value
						String value;
						if ( oVar == null ) 
						{
							value = datum.getValue();
						} 
						else 
						{
							value = oVar.toString();
						} 
						
						// Checks for empty Datum
						if (value.length() == 0) 
						{
							value = "0";
						} 
						else if (datum.isOverride()) 
						{
							// Checks for overridden Datum
							try 
							{
								// An overridden value is parsed with US grouping, so "1,234.5"
								// becomes "1234.5"; unparseable text becomes "0".
								NumberFormat formater = NumberFormat.getNumberInstance(Locale.US);
								value = value.trim();
								Number dValue = formater.parse(value);
								value = String.valueOf(dValue.doubleValue());
							} 
							catch (ParseException e) 
							{
								value = "0";
							}
						}
						newScript.append(value);
						break;
										
					// Type 2 is quoted like text but gets no quote escaping or DATEDIFF
					// reordering.
					case 2:
					{
						// DQuote Start
						newScript.append('"');
						//  Datum Value
						String _tmpString = oVar == null ? datum.getValue() : oVar.toString();
						newScript.append( _tmpString );
						// DQuote End
						newScript.append('"');
						break;
					}
					
					// Any other type is inserted as its raw value.
					default:
						newScript.append( datum.getValue() );
						break;
				}
			} else {
				// Reserved Words
				for(String rw : ReservedWords) {
					// Reserved words are called as functions with an empty argument, e.g. now
					// becomes now("").
					if( token.equalsIgnoreCase(rw) ){
						token += "(\"\")";
						break;
					}
				}

				// RESULT is upper-cased for the parser; in an IF script it is replaced by its
				// current value, which is quoted when it is a String.
				if ( token.equalsIgnoreCase("result") ) {
					token = "RESULT";
					// On IF Statement
					if ( script.toLowerCase().startsWith("if") ) {
						try {
							Object oVar = null;
							oVar = parser.getVariable( token );
							if ( oVar != null ) {
								token = oVar.toString().trim();
								 if ( oVar instanceof String ) {
									 token = "\"" + token + "\"";
				                 }
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// tests if token is a datum variable
				if ( !script.toLowerCase().startsWith("if") 
					&& script.toLowerCase().indexOf("result") == -1
					&& !script.startsWith(token)
					&& token.matches("[Vv][Dd][0-9]+") ) {
					// Outside IF and RESULT scripts, a VDn token that does not start the script is
					// replaced by its parser value; the value is quoted when the datum's type is 0
					// or 2.
					try {
					
					Object oVar = null;
					oVar = parser.getVariable( token );
						
					if ( oVar != null ) {
						boolean needDoubleQuotes = false;
						
						// Datum from 'Datum Table (JLanForm)'
						IDatum datum = datumTable.getDatum( token.substring(1), currentPage );
						if ( datum != null ) {
							switch ( datum.getDataType() ) {
								case 0:
									needDoubleQuotes = true;
									break;
								case 2:
									needDoubleQuotes = true;
									break;
								default:
									break;
							}
						}
						token = oVar.toString().trim();
						if ( needDoubleQuotes ) 
							token = "\"" + token + "\"";
					}
					} catch (Exception e){}
				}
				
				newScript.append( token );
				
			}
		}
		
		// Rejoin comparison operators split apart by validateScript
		String newScript1 = newScript.toString().replaceAll("< >", "<>");
		newScript1 = newScript1.replaceAll("> =", ">=");
		newScript1 = newScript1.replaceAll("< =", "<=");
		newScript1 = newScript1.replaceAll("= >", "=>");
		newScript1 = newScript1.replaceAll("= <", "=<");
		
		return newScript1;
	}
	
	/**
	 * Normalises the script: quoted literals are copied verbatim with a space before and after,
	 * each delimiter gets a space on both sides, line breaks become one space, & becomes "+ " and
	 * runs of spaces collapse; e.g. "x>=1" becomes "x > = 1" and "a&b" becomes "a+ b".
	 */
	private static String validateScript( String script )  {
		StringBuffer sb = new StringBuffer();
		// Quoted strings
		boolean startQuote = false;
		// Remove empty spaces
		for ( int i = 0; i < script.length(); i ++ ) {
			if (  !startQuote && script.charAt(i) == '"' ) {
				startQuote = true;
				if ( i > 0 && sb.charAt( sb.length() -1 ) != ' ' )  {
					sb.append(' ');
				}
				sb.append( script.charAt(i) );
			} else if( startQuote ) {
				sb.append( script.charAt(i) );
				if ( script.charAt(i) == '"' ) {
					startQuote = false;
					sb.append(' ');
				}				
			} else if ( delimCharList.contains(String.valueOf( script.charAt(i) )) ) {
				if ( sb.length() > 0 && sb.charAt( sb.length() -1 ) != ' ' )  {
					sb.append(' ');
				}
				sb.append( script.charAt(i) );
				sb.append(' ');
			} else if ( delimLine.contains( String.valueOf( script.charAt(i) ) ) ) {
				if ( sb.length() > 1 && sb.charAt( sb.length() -1 ) != ' ' )  {
					sb.append(' ');
				}
			} else if( script.charAt( i ) == '&' ) {
				sb.append("+ "); // Convert concatenation operator
			} else if ( script.charAt( i ) != ' ' || sb.length() <= 0 || sb.charAt( sb.length() -1 ) != ' ' ) {
				sb.append(script.charAt(i));
			}
		}
		
		String resp = replaceOutsideQuotes( sb.toString() );
		
		return resp;
	}
	
	/**
	 * Converts boolean words and logical operators outside quoted literals.
	 */
	private static String replaceOutsideQuotes( String script ) {
		// With limit -1, split keeps empty trailing pieces, so every quote is restored; the
		// even-index pieces lie outside literals, and there true/false become 1/0 and and/or
		// become &/| as whole words, ignoring case.
		String[] parts = script.split("\"", -1);
		StringBuffer out = new StringBuffer();
		for ( int i = 0; i < parts.length; i++ ) {
			String part = parts[i];
			if ( i % 2 == 0 ) {
				part = part.replaceAll("\\b[tT][rR][uU][eE]\\b", "1").replaceAll("\\b[fF][aA][lL][sS][eE]\\b", "0");
				part = part.replaceAll("\\b[aA][nN][dD]\\b","&").replaceAll("\\b[oO][rR]\\b","|");
			}
			if ( i > 0 ) {
				out.append('"');
			}
			out.append( part );
		}
		return out.toString();
	}
	
	/**
	 * The per-call state is reset first; variables are collected by splitExpressionsNew before the
	 * parser is created, so each can be seeded.
	 */
	public String executeExpression(String expr, int currentPage ) throws Exception {
		this.currentPage = currentPage;
		dqInDatumValue = false;
		ArrayList<String> variables = new ArrayList<String>();
		ArrayList<String> expressions = splitExpressionsNew(expr, variables);
		IMathParser parser = MathParserFactory.create();
		
		for (String var : variables) {

			// Get Datum from Datum Table
			IDatum datum = datumTable.getDatum( var.substring(1), this.currentPage );
			
			// Each variable is seeded with its datum value, with quotes escaped; a missing datum
			// gives a null variable.
			if ( datum != null ) {
				String value = datum.getValue();
				// Check double quote in datum value
				if ( value != null && value.indexOf("\"") != -1 ) {
					value = value.replaceAll("\"", QUOTE_ESCAPE );
					dqInDatumValue = true;
				}
				parser.createVar( var, value );
			} else {
				parser.createVar( var, null );
			}
			
		}

		// RESULT exists before any block runs, so blocks can read and assign it.
		parser.createVar("RESULT", null);
			
		String sReturn = null;
				
//		Organizar o se begin..else End If e gerar um else no parser
		ScriptTree oScript = new ScriptTree( expr );
		for ( String curExpr : expressions ) {
			String s = curExpr;
			// A block that starts with neither if nor result is turned into an assignment to
			// RESULT.
			if( !s.toLowerCase().startsWith("if") && !s.toLowerCase().startsWith( "result" ) ) {
				s = "RESULT = " + s;
			}
			ScriptTree bar = new ScriptTree(s);
			bar.populate(s);
			if( oScript.setCommands == null ) {
				oScript.setCommands = new ArrayList<ScriptTree>();
			}
			oScript.setCommands.add(bar);
		}
		
		// oScript is never populated, so its condition code stays empty and every block runs in
		// order; sReturn keeps the result of the last block.
		if ( oScript != null && oScript._strConditionCode.trim().length() <= 0 ) {
			for ( ScriptTree bar : oScript.setCommands ) {
				sReturn = execLines( bar, parser, variables );
			}	
		}
		
		oScript = null;
		for (String var : variables) {
			
			// Values are read back after all blocks run, and only non-empty ones overwrite their
			// datum, with the quote placeholder restored.
			Object varValue = parser.getVariable(var);
			String varValueStr = varValue.toString();
			if ( varValueStr.length() > 0 ) {
				// Datum from 'Datum Table (JLanForm)'
				IDatum datum = datumTable.getDatum( var.substring(1), this.currentPage );
				if ( datum != null ) {
					if ( dqInDatumValue ) {
						varValueStr = varValueStr.replaceAll( QUOTE_ESCAPE, "\"" );	
					}
					datum.setValue( varValueStr );
				}
			}
		}
		
		if ( dqInDatumValue ) {
			sReturn = sReturn.replaceAll( QUOTE_ESCAPE, "\"" );
		}
		return sReturn;
	}
	
	/**
	 * A condition is wrapped as if(cond, true, false), which validateScript turns into 1/0, so a
	 * result of "1" or "1.0" picks setOnTrue; plain code without "=" becomes an assignment to
	 * RESULT.
	 */
	private String execLines( ScriptTree bar, IMathParser parser, ArrayList<String> variables ) throws Exception {
		String ss = "";
		Object varResult = null;
		String sReturn = "";
		if ( bar._strConditionCode.trim().length() > 0 ) {
			ss = "if( " + bar._strConditionCode.trim() + ", true , false )";
		} else if ( bar._strScriptCode.trim().length() > 0 ) {
			ss = bar._strScriptCode.trim();
			if ( ss.toLowerCase().indexOf("=") == -1  ) {
				ss = "RESULT = " + ss;
			}
		}

		if ( ss.trim().length() > 0 ) {
			ss = replaceAllDatumToken( validateScript( ss), parser );
			
			parser.setExpression(ss);
			parser.setOptimizationOn(true);
			// Execution
			varResult = parser.getValue();
			
			if ( ss.startsWith("if") ) {
				if(varResult != null ) {
					
					boolean tmpBool = varResult.toString().equals("1") || varResult.toString().equals("1.0");
					if (tmpBool ) {
						// Insert Set Commands when True
						if ( bar.setOnTrue != null ) {
							for ( ScriptTree bar1 : bar.setOnTrue ) {
								sReturn = execLines( bar1, parser, variables );
							}
						}
					} else {
						// Insert Set Commands when False
						if ( bar.setOnFalse != null ) {
							for ( ScriptTree bar1 : bar.setOnFalse ) {
								sReturn = execLines( bar1, parser, variables );
							}
						} else {
							// A false condition with no else branch returns the current RESULT.
							Object varValue = parser.getVariable("RESULT");
							if ( varValue != null ) {
								sReturn = varValue.toString();
							}
						}
							
					}
				}
			} else {
				// A plain statement returns RESULT when it is set, and otherwise the parser's
				// value.
				Object varValue = parser.getVariable("RESULT");
				if ( varValue != null ) {
					sReturn = varValue.toString();
				} else if ( varResult != null ) {
					sReturn = varResult.toString();
				}
			}
		}
		
		return sReturn;
	}
	
	
	/**
	 * "else if" is split onto two lines so each starts its own nested IF; lines between an IF and
	 * its matching END IF are joined into one block, and every other non-empty line is its own
	 * block.
	 */
	private ArrayList<String> splitExpressionsNew(String expr, ArrayList<String> variables){
		ArrayList<String> blocks = new ArrayList<String>();
		expr = expr.replace("\r", "");
		expr = expr.replaceAll("else if", "else \nif");
		String[] lines = expr.split("\n", -1);
		StringBuffer currentExpr = null;
		int nestedIF = 0;

		// Loop thru lines and examine logic
		for (String line : lines) {
			String lowline = line.trim().toLowerCase();
			if( lowline.length() == 0  ){
//				Empty line
				continue;
			}
//			Starting a new IF block
			if (lowline.startsWith("if")) {
				nestedIF++;
				if (currentExpr == null) {
					currentExpr = new StringBuffer();
				} else {
					currentExpr.append(" ");
				}
				currentExpr.append(line + "\n");
			}
			else if (lowline.startsWith("end if") || lowline.startsWith("endif")) {
				nestedIF--;
				currentExpr.append(" ").append(line + "\n");
//				IF block closed
				if (nestedIF == 0) {
					blocks.add(currentExpr.toString());
					currentExpr = null;
				}
			} else {
				
//				looking for variable
				if (line.indexOf("=") > -1) {
					// For an assignment to a D-number, the line is upper-cased and prefixed with
					// V: "d5 = d5 + 1" becomes "VD5 = D5 + 1", and VD5 is recorded once.
					StringTokenizer token = new StringTokenizer(line, " =");
					String var = token.nextToken();
					if (token.hasMoreTokens()) {
						if (var.matches("[Dd][0-9]+")) {
							// token replacement in line
							line = line.replace(var, var.toUpperCase());
							// Token replacemant in var
							line = "V" + line.trim();
							var = "V" + var.toUpperCase().trim();
							if (!variables.contains(var)) {
								variables.add(var);
							}
						}
					}
				}
//				if there are no open IF statement
				if (nestedIF == 0) {
					blocks.add(line);
				} else {
//					IF statement is open
					currentExpr.append(" ").append(line + "\n");
				}
			
			}
				
		}

		return blocks;

	}
}
