/*
 * Checked exception with no own message, created either empty or wrapping another throwable as
 * cause.
 */
package velsato.framework.webservices.transport.http.exceptions;

public final class HTTPException extends Exception {
	private static final long serialVersionUID = -5708757119750807292L;

	public HTTPException(){}
	
	public HTTPException(final Throwable throwable){
		super(throwable);
	}
}
