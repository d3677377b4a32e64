/*
 * Builds a JiBX unmarshalling context by id, initialises it with a single null mapping slot and
 * binds it to the given stream read as UTF-8, ready for parsing.
 */
package velsato.util.xml;

import java.io.InputStream;

public final class UnmarshallingContextFactory{
	/**
	 * Only "jibx" yields a context; other ids return null.
	 */
	private static synchronized JiBXUnmarshallingContext getContextById(final String contextID){
		if(contextID.equals("jibx")){
			return new JiBXUnmarshallingContext();
		}
		
		return null;
	}
	
	public static synchronized JiBXUnmarshallingContext create(final String contextID, final InputStream inputStream) throws XMLException{
		/* Erzeuge das Context-Objekt*/
		final JiBXUnmarshallingContext context = getContextById(contextID);
		
		final String[] unmarshallers = new String[]{null};
		final String[] namespaces = new String[]{null};
		final String[] names = new String[]{null};
		final String[] idClasses = new String[]{};
		final int count = 1;
		
		/* Kontext initialisieren*/
		context.init(count, unmarshallers, namespaces, names, idClasses);
		
		// Runs after init because it uses the context init creates.
		context.setDocument(inputStream, "UTF-8");
		
		/* Context zurueckgeben*/
		return context;
	}
}
