package com.adobe.pdfjt.services.javascript;

import com.adobe.pdfjt.core.exceptions.PDFUnableToCompleteOperationException;
import com.adobe.pdfjt.core.types.ASName;
import com.adobe.pdfjt.pdf.digsig.PDFTimeStampSeed;
import com.adobe.pdfjt.pdf.document.listener.DocumentListener;
import com.adobe.pdfjt.pdf.document.listener.DocumentListenerProperties;
import com.adobe.pdfjt.pdf.document.listener.DocumentMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@link DocumentListener} holding per-session and per-signature state.
 */
public class JSStateListener implements DocumentListener {
	
	/**
	 * Boolean fields stay null until set, so null means unknown rather than false.
	 */
	static class SessionState {
		Boolean valid;
		ArrayList<String> messages = new ArrayList<String>();
	}
	/**
	 * Keyed by an Integer id. The fields are package-private, and this class never fills these
	 * maps itself, since message ignores every message.
	 */
	Map<Integer,SessionState> sessionStates = new HashMap<Integer, SessionState>();
	
	/**
	 * Fields here are object types, so each can stay null when that part of the signature has not
	 * been recorded.
	 */
	static class SignatureState {
		Boolean signed;
		SignatureDetails details;
		
		String[] filters;
		ASName subFilter;
		Integer version;
		String[] references;
		Integer permissions;
		String[] contents;
		
		Boolean modified;
		ASName[] digestMethods;
		Double score;
		PDFTimeStampSeed timeStampSeed;
		
		/**
		 * Non-static inner class, so creating one needs an enclosing SignatureState instance.
		 */
		class SignatureDetails {
			Integer revision;
			byte[][] certificates;
			String[] signers;
			String[] issuers;
			byte[][] signatures;
			List<Map<String, String>> properties;
			String reason;
			ASName type;

			public SignatureDetails() {
			}
		}
	}
	/**
	 * Script state of one signature seed value dictionary. The fields mirror SignatureState, with
	 * the certificate seed value as details; SeedValue fills and reads them.
	 */
	static class SeedValueState {
		Boolean signed;
		CertificateState details;
		
		String[] filters;
		ASName subFilter;
		Integer version;
		String[] references;
		Integer permissions;
		String[] contents;
		
		Boolean modified;
		ASName[] digestMethods;
		Double score;
		PDFTimeStampSeed timeStampSeed;
		
		/**
		 * Script state of a certificate seed value. Non-static inner class, so creating one needs
		 * an enclosing SeedValueState instance.
		 */
		class CertificateState {
			Integer flags;
			String[] keyUsage;
			String[] oids;
			ASName urlType;
			String url;
			byte[][] issuers;
			byte[][] subjects;
			List<Map<String, String>> subjectDNs;
		}
	}
	Map<Integer, SeedValueState> signatureStates = new HashMap<Integer, SeedValueState>();
	
	/**
	 * Return the properties of the listener.
	 * 
	 * @see DocumentListenerProperties
	 * 
	 * @return null
	 */
    @Override
    public DocumentListenerProperties getProperties() {return null;}

	/**
	 * Receives a document message; messages are ignored.
	 * 
	 * @param message the document message.
	 * @throws PDFUnableToCompleteOperationException 
	 */
    @Override
    public void message(DocumentMessage message) throws PDFUnableToCompleteOperationException {
    }
}
