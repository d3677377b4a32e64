package velsato.framework.obix.requests;

import obix.Obj;

/**
 * The Class InvokeRequest represents an obix invoke-request.
 */
public final class InvokeRequest implements IRequest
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
	 * Instantiates a new invoke request.
	 *
	 * @param uri
	 *            the URI of the object to invoke.
	 * @param obj
	 *            the Obj to invoke.
	 */
	public InvokeRequest(String uri, Obj obj)
	{
		// Values are stored as given. obj is null when a received invoke had no body, and a
		// relative href has already been made absolute.
		this.uri = uri;
		this.obj = obj;
	}
}
