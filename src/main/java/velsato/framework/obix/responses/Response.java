package velsato.framework.obix.responses;

import obix.Obj;

/**
 * oBIX response.
 */
public final class Response implements IResponse
{
	/** oBIX xml object serialized response. */
	public Obj obj;

	/**
	 * Create response.
	 * @param obj xml obix object
	 */
	public Response(Obj obj)
	{
		// Keeps the caller's object reference as is; no copy is made.
		this.obj = obj;
	}
}
