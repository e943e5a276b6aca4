/*
 * Maps each role key to every value recorded for it in getSigningDataMap, using only the
 * submissions whose forAddress accepts the given address. getStatus then reports whether a role is
 * new, matches a recorded signer, or has changed.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.javaformsapplication.zipform.transaction.SignixSubmission;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Collects, for each role, the signers found in the SignixSubmissions of one address,
 * using SignixSubmission.getSigningDataMap.
 */
public class SignerHistory
{
	public enum Status 
	{
		NEW_ROLE, CHANGED, MATCH
	}; 
	// signers for each role in history of submissions
	private HashMap<String, HashSet<String>> signerHistory = new HashMap<String, HashSet<String>>();
	
	public SignerHistory(List<SignixSubmission> submissions, String address)
	{
		for(SignixSubmission submission : submissions)
		{
			if(!submission.forAddress(address))
				continue;
			
			Map<String, String> data = submission.getSigningDataMap();
			for(Map.Entry<String, String> entry : data.entrySet())
			{
				HashSet<String> signer = signerHistory.get(entry.getKey());
				if(signer == null)
				{
					signer = new HashSet<String>();
					signerHistory.put(entry.getKey(), signer);
				}
				signer.add(entry.getValue());
			}
		}
	}
	
	public boolean foundAddress()
	{
		// True only if some matching submission had at least one entry; matching submissions with
		// empty maps count as not found.
		return signerHistory.size() > 0;
	}
	
	public Status getStatus(String role, String email)
	{
		// For example, if role A has recorded e1, then asking with e1 gives MATCH, asking with e2
		// gives CHANGED, and an unrecorded role gives NEW_ROLE.
		HashSet<String> emails =  signerHistory.get(role);
		if(emails == null)
			return Status.NEW_ROLE;
		
		if(emails.contains(email))
			return Status.MATCH;

		return Status.CHANGED;
	}
}
