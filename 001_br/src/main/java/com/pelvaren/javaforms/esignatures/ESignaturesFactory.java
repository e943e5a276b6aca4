package com.pelvaren.javaforms.esignatures;

import br.com.sylabex.javaformsapplication.zipform.LocalUser;

import com.pelvaren.javaforms.ws.signix.SignixEngine;

public class ESignaturesFactory {

	/**Return instance of ESignaturesEngine according to current user preferences*/
	public static ESignaturesEngine getESignaturesManager(LocalUser localUser) {
		// localUser must not be null. Any engine other than DocuSign, including no selection,
		// falls back to Signix.
		if (localUser.getSelectedSignatureEngine()==LocalUser.SignEngine.DOCUSIGN) {
			return ESignaturesManagerImp.getInstance();
		} else if (localUser.getSelectedSignatureEngine()==LocalUser.SignEngine.SIGNIX) {
			return SignixEngine.getInstance();
		} else
			return SignixEngine.getInstance();

	}

	/**Return a docusign instance of ESignaturesEngine independent of current user preferences*/
	public static ESignaturesEngine getESignaturesManager() {
		return ESignaturesManagerImp.getInstance();
	}

}
