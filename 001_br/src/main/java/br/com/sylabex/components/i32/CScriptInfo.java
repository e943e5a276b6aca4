/*
 * Bundles the context a form script runs with: the owning window component, the datum and field
 * properties, the current page, the script itself, which of six script kinds it is, an ignore flag
 * and a message string.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.cff.CffScript;

import java.awt.Component;

public class CScriptInfo
 {
	 enum eScriptType { stCalculation, stTabCondition, stDispCondition, stSignificance, stValidation, stIntelliFill };

 // Data members
 public Component m_hWnd;
 public CffDataProperties m_pRdDatum;
 public CffFieldProperties m_pRdField;
 public int currentPage;
 public boolean m_Ignore;
 public CffScript m_pScript;
 public eScriptType m_eScType;
 public String m_msg;

 };
