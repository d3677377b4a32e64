/*
 * Builds a ready JiBX marshalling context: it picks the implementation by id, initialises it, sets
 * an indent of two, directs UTF-8 output to the stream and starts the document, so callers can
 * write elements at once.
 */
package velsato.util.xml;

import java.io.OutputStream;

public final class MarshallingContextFactory{
	/**
	 * Only the id "jibx" yields a context; any other id returns null.
	 */
	private static synchronized JiBXMarshallingContext getContextById(final String contextID){
		if(contextID.equals("jibx")){
			return new JiBXMarshallingContext();
		}
		
		return null;
	}
	
	public static synchronized JiBXMarshallingContext create(final String contextID, final OutputStream outputStream) throws XMLException{
		/* Erzeuge das Context-Objekt*/
		final JiBXMarshallingContext context = getContextById(contextID);
		
		final String[] marshallers = new String[]{null};
		final String[] marshallerInits = new String[]{null};
		// Index 0 is the empty namespace and index 1 the XML namespace, matching the uriIndex
		// values callers pass.
		final String[] uriArray = new String[]{"", "http://www.w3.org/XML/1998/namespace"};
		
		/* Kontext initialisieren*/
		context.init(marshallers, marshallerInits, uriArray);
		
		/* Einstellen*/
		context.setIndent(2);
		
		/* Outputstream definieren*/
		context.setOutput(outputStream, "UTF-8");
		
		/* Neues Dokument*/
		context.startDocument("UTF-8");
		
		/* Context zurueckgeben*/
		return context;
	}
}
