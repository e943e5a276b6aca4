/*
 * Dispatches a command id against the MainPanel singleton. For MLS Connect, the profile's
 * attribute picks between two paths. Value 1 shows an HTML message whose links open in the desktop
 * browser. Value 2 runs the import dialog, whose "D"-prefixed keys become numeric field ids
 * imported into the open transaction. For e-signatures, it signs in through the engine from
 * ESignaturesFactory. With credentials it opens the modal signing frame and then shows any form
 * that failed validation. Without credentials it shows a message whose "#" link opens the
 * e-signatures profile.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.HtmlInfoMessage;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.Spyglass;

import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;
import com.pelvaren.javaforms.mlsconnect.FormMlsConnect;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class CommandHandler {
	public  static final int ID_MLS_CONNECT = 0; 
	public  static final int ID_ESIGNATURES = 1;
	/**
	 * Runs on the caller's thread and blocks on modal dialogs; an id matching no case does
	 * nothing.
	 */
	public static  void handleCommand(int commandId){
		MainPanel mainPanel = MainPanel.getInstance();
		switch(commandId){
		case ID_MLS_CONNECT:
			// Profile value 1 only shows information, 2 opens the import, and any other value does
			// nothing.
			if(mainPanel.currentUser.userProfile._attrMLSConnect == 1){
				String title = Resources.global.getString("MLS_CONNECT_INFO_TITLE");
				String msg = Resources.global.getString("MLS_CONNECT_INFO");
				HyperlinkListener linkHandler;
				linkHandler = new HyperlinkListener() {
					public void hyperlinkUpdate(HyperlinkEvent e) {  
					    if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED)) {  
					        DesktopBrowserLauncher.openUrl(e.getURL().toString());
					    }
					} 
				};
				HtmlInfoMessage htmlTextMessage;
				htmlTextMessage = new HtmlInfoMessage(mainPanel._FrameOwner,title, msg, false, (HyperlinkListener)linkHandler);
				htmlTextMessage.showMessage();
			}
			else
				if(mainPanel.currentUser.userProfile._attrMLSConnect == 2){
					// The field being edited is told to drop its editor on focus loss so the
					// dialog can take focus; focus is returned to it after the dialog is disposed.
					JBaseField lastField = JBaseField.getLastField();
					if(lastField != null)
						lastField.setRemoveEditorOnFocusLost(true);
					// The profile keeps its MLS file list as one comma-separated string.
					String[] mlsFiles = mainPanel.currentUser.userProfile.mlsFiles.split(",");
					FormMlsConnect mlsConnect = new FormMlsConnect(mainPanel._FrameOwner, mlsFiles);  
					mlsConnect.setVisible(true);
					boolean replaceExistingData = false;
					// importChoice 0 replaces existing data, -1 imports nothing, and any other
					// value imports without replacing.
					if(mlsConnect.importChoice == 0)
						replaceExistingData = true;
					if(mlsConnect.lmap != null && mlsConnect.importChoice != -1){
						LinkedHashMap<Integer, String> dataMap = new LinkedHashMap<Integer, String>();
				        Set<Map.Entry<String, String>> mappings = mlsConnect.lmap.entrySet();
					    for (Map.Entry<String, String> mapping : mappings) {
						    String key = mapping.getKey();
						    String value = mapping.getValue();
						    // Only keys such as "D123" are used, becoming id 123; keys without the
						    // prefix, or with a non-numeric rest such as "Dx", are skipped
						    // silently.
						    if(key.startsWith("D")){
						    	try{
						    		Integer intKey = new Integer(key.substring(1));
						    		dataMap.put(intKey, value);
						    	}
						    	catch(NumberFormatException e){
						    	}
						    }
					    }  
						// A document is created first when none is open, so both the import and
						// setModified have a target.
						if(mainPanel._Document == null)
					    	mainPanel.createDocument();
						DataImporter.importIntoOpenTransaction(dataMap, replaceExistingData, false, true);
						mainPanel._Document.setModified(true);
						JOptionPane.showMessageDialog(mlsConnect,Resources.global.getString("MLS_CONNECT_IMPORT_SUCCESS_MSG"));						
					}
					mlsConnect.dispose();
					if(lastField != null)
						lastField.grabFocus();
				}
			break;			
		case ID_ESIGNATURES:
			ESignaturesEngine signaturesManager = ESignaturesFactory.getESignaturesManager(mainPanel.currentUser);
			DocusignCredentials[] dsCredentials = null;
			try {
				// Any sign-in failure is printed, shown in an error dialog and ends the command.
				dsCredentials = signaturesManager.signIn(mainPanel.currentUser.getDocusignLogin()); 
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(mainPanel._FrameOwner, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
				return;
			}
			if(dsCredentials != null){
				// A restricted engine ends the command here, and this method shows no message.
				if(signaturesManager.isRestricted())
					return;
				FrameSign frmSign;
				frmSign = new FrameSign(mainPanel._FrameOwner, mainPanel._Document.data_forms, mainPanel._spyglassPanel, dsCredentials, mainPanel._Document.oTransDetail._strName);
				frmSign.setModal(true);
				frmSign.setVisible(true);
				// After the modal frame closes, a form it flagged as invalid is opened in edit
				// mode with its script error info, and focus is moved to the error field.
				if(frmSign != null && frmSign._notValidPrinting && frmSign._notValidForm != null){
					JLanForm errForm = frmSign._notValidForm.getLanForm();
					mainPanel.setErrorScriptInfo(errForm.getErrorScriptInfo());
					mainPanel._spyglassPanel.setActiveForm(frmSign._notValidForm, Spyglass.MODE_EDIT);
					mainPanel.pointToErrorField();
				}
				frmSign.dispose();
			}
			else{
				String title = Resources.global.getString("ESIGNATURES_INFO_TITLE");
				String msg = Resources.global.getString("ESIGNATURES_INFO");
				final HtmlInfoMessage htmlTextMessage;
				htmlTextMessage = new HtmlInfoMessage(mainPanel._FrameOwner,title, msg, true);
				
		        HyperlinkListener linkHandler = new HyperlinkListener() {
					public void hyperlinkUpdate(HyperlinkEvent e) {  
					    // Only an activated link whose href is "#" reacts; it closes the message
					    // before opening the e-signatures profile.
					    if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) && "#".equals(e.getDescription())) {  
					        htmlTextMessage.close();  
					        MainPanel.userManager.openEsignaturesProfile();
					    }
					} 
				};
				htmlTextMessage.setLinkHandler(linkHandler);  
				htmlTextMessage.showMessage(450,70);
			}
			break;
		}
	}
}
