package velsato.framework.webservices.transport.http;

import java.util.Hashtable;

/**
 * Interface, womit Datenempfang von den
 * Writern und Readern mitgeteilt wird
 */
public interface IHTTPDataReceiver{
	/**
	 * Called by a reader once a complete message has been parsed.
	 */
	public abstract void receiveDataInternal(final HTTPHeader header, 
			final Hashtable<String, HTTPPart> partTable);
}
