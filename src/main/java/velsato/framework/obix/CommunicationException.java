package velsato.framework.obix;

/**
 * The Class CommunicationException gets thrown for some interruption in the
 * communication process between two client/server.
 */
public final class CommunicationException extends Exception
{
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = -5708757119750807292L;

	/**
	 * Instantiates a new communication exception.
	 */
	public CommunicationException()
	{
		super();
	}

	/**
	 * Instantiates a new communication exception.
	 *
	 * @param explanation
	 *            the explanation of the exception.
	 */
	public CommunicationException(String explanation)
	{
		// The explanation becomes the message returned by getMessage().
		super(explanation);
	}
}
