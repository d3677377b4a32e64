package velsato.framework.obix.requests;

/**
 * The Class ReadRequest represents an obix read-request.
 */
public final class ReadRequest implements IRequest
{
	/**
	 * The URI.
	 */
	public String uri;

	/**
	 * Instantiates a new read request.
	 *
	 * @param uri
	 *            the URI
	 */
	public ReadRequest(String uri)
	{
		// When parsed by SoapMapper, a relative href has already been made absolute.
		this.uri = uri;
	}
}
