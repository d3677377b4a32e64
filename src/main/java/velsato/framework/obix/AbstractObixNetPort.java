package velsato.framework.obix;

import java.util.ArrayList;
import java.util.List;

import velsato.framework.webservices.frontend.AbstractNetPort;

/**
 * The Class AbstractObixNetPort represents the interface for a obix-port.
 */
public abstract class AbstractObixNetPort extends AbstractNetPort
{
	/** Store the incoming requests. */
	protected List<IRequestResponse> m_receivedRequestResponses = new ArrayList<IRequestResponse>();

	/**
	 * Sends the given request-response.
	 *
	 * @param request
	 *            the request / response to send.
	 * @throws CommunicationException
	 *             if the connection was aborted.
	 */
	public abstract void sendRequestResponse(IRequestResponse request) throws CommunicationException;

	/**
	 * Gets all newly received requests/responses.
	 *
	 * @return the new request responses
	 */
	public final List<IRequestResponse> getNewRequestResponses()
	{
		// Copy and clear run under the same lock that receivers hold while adding, so no request
		// arriving in between is lost or returned twice.
		synchronized (this.m_receivedRequestResponses)
		{
			// The caller gets its own list, which may be empty, and can iterate it while new
			// requests keep arriving.
			List<IRequestResponse> reqs = new ArrayList<IRequestResponse>(this.m_receivedRequestResponses);
			this.m_receivedRequestResponses.clear();
			return reqs;
		}
	}
}
