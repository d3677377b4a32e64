package velsato.framework.obix.requests;

import obix.Obj;

/**
 * The Class WriteRequest represents an obix write-request.
 */
public final class WriteRequest implements IRequest
{
	/**
	 * The URI.
	 */
	public String uri;

	/**
	 * The obj.
	 */
	public Obj obj;

	/**
	 * Instantiates a new write request.
	 *
	 * @param uri
	 *            the URI of the object to write the value to.
	 * @param obj
	 *            the Obj to write.
	 */
	public WriteRequest(String uri, Obj obj)
	{
		// Values are stored as given. obj is null when a received write had no body, and a
		// relative href has already been made absolute.
		this.uri = uri;
		this.obj = obj;
	}
}
