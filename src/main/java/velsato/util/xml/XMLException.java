/*
 * Checked exception the XML wrappers throw, carrying the JiBX or I/O failure as cause.
 */
package velsato.util.xml;

public final class XMLException extends Exception {
	/**
	 * serial version UID 
	 */
	private static final long serialVersionUID = -5708757119750807292L;

	public XMLException(){}
	
	public XMLException(final Throwable throwable){
		super(throwable);
	}
}
