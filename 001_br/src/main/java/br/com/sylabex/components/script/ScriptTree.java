/*
 * Parses one script block into a tree. For an IF block, the condition text goes into
 * _strConditionCode, and each branch line or nested IF becomes a populated child in setOnTrue or
 * setOnFalse. Any other code is kept as _strScriptCode, with a single child in setCommands.
 * populate must be called after construction for these lists to be filled; ScriptEngine.execLines
 * walks the result.
 */
package br.com.sylabex.components.script;

import java.util.ArrayList;
import java.util.List;

public class ScriptTree {
	public String _strScriptCode = "";
	public String _strConditionCode = "";
	public List<ScriptTree> setOnTrue;
	public List<ScriptTree> setOnFalse;
	public List<ScriptTree> setCommands;
	
	public ScriptTree( String scriptCode ) {
		_strScriptCode = scriptCode;
	}
	public void populate( String scriptCode ) {
		if( scriptCode.toLowerCase().startsWith("if") ) {
			// The condition is gathered from the text after "if" up to the line containing "then",
			// stopping one character before it: "If x > 1 Then" gives " x > 1"; nStart counts the
			// lines before that line.
			String[] slines = scriptCode.split("\n");
			StringBuffer currentExpr = null;
			String strexpr = "";
			String currentExp = "";
			int nStart = 0;
			for(String line : slines) {
				String lowline = line.trim().toLowerCase();
				if( lowline.startsWith("if") )
					strexpr = line.trim().substring( line.trim().toLowerCase().indexOf("if") + 2 );
				else
					strexpr = " " + line.trim();
					
					if( lowline.indexOf("then") > -1 ) {
						strexpr = strexpr.substring( 0, strexpr.toLowerCase().indexOf("then")-1  );
						currentExp += strexpr;
						break;
					}
					currentExp += strexpr;
					nStart++;
			}
			this._strConditionCode = currentExp;
			// Split the branch lines into the true and false lists
			int nestedIF = 0;
			boolean addToTrue = true;
			// An else line switches to the false list; elseif also switches, has its "else" prefix
			// cut off and is handled as a nested IF; END IF lines are skipped.
			for( int i = nStart + 1; i < slines.length; i++) {
				String lowline = slines[ i ].trim().toLowerCase();
				if( lowline.length() == 0 )
					continue;
				
				if( lowline.startsWith("else") ||  lowline.startsWith("elseif")) {
					addToTrue = false;
					if( !lowline.startsWith("elseif") )
						continue;
				}
				if( lowline.startsWith("end if") ||  lowline.startsWith("endif"))
					continue;

				if( lowline.startsWith("if") || lowline.startsWith("elseif") ) { // Extract If 
					if( lowline.startsWith("elseif") ) { 
						slines[ i ] = slines[ i ].trim().substring(4);
					}
					// The nested IF's lines are gathered until its depth returns to zero, and i
					// jumps past them so the outer loop does not handle them again.
					for (int j = i; j < slines.length; j++) {
						String ssLine = slines[ j ].toLowerCase().trim();;
						if (ssLine.startsWith("if")){
							nestedIF ++;
							
						} else if (ssLine.startsWith("end if") || ssLine.startsWith("endif")) {
							nestedIF --;
						}
						if (currentExpr == null) {
							currentExpr = new StringBuffer();
						} else {
						currentExpr.append(" ");
						}
						currentExpr.append(slines[ j ] + "\n");
						if (nestedIF == 0){
							i = j;
							break;
						}
					}
					
					if (currentExpr == null) {
						currentExpr = new StringBuffer();
					} else {
						currentExpr.append(" ");
					}
					
					String sss = currentExpr.toString().trim();
					ScriptTree bar = new ScriptTree( sss );
					bar.populate( sss );
					if( addToTrue ) {
						if( setOnTrue == null )
							setOnTrue = new ArrayList<ScriptTree>();
						setOnTrue.add(bar);
					} else {
						if( setOnFalse == null )
							setOnFalse = new ArrayList<ScriptTree>();
						setOnFalse.add(bar);
					}
					currentExpr = null;
					continue;
				}
				
				// Any other line becomes a child which, through populate's non-IF path, holds a
				// one-item setCommands list.
				ScriptTree bar = new ScriptTree( slines[ i ] );
				bar.populate( slines[ i ].trim() );
				if( addToTrue ) {
					if( setOnTrue == null )
						setOnTrue = new ArrayList<ScriptTree>();
					setOnTrue.add(bar);
				} else {
					if( setOnFalse == null )
						setOnFalse = new ArrayList<ScriptTree>();
					setOnFalse.add(bar);
				}
			}
		} else {
			// A non-IF node keeps its trimmed code as the single entry in setCommands.
			if( setCommands == null )
				setCommands = new ArrayList<ScriptTree>();
			ScriptTree bar = new ScriptTree( scriptCode.trim() );
			setCommands.add(bar);
		}
	}
}
