package velsato.framework.webservices.transport.http.listener;

/**
 * Receives exceptions raised while a connection is handled.
 */
public interface IExceptionListener {
	/**
	 * Methode, die die jeweilige Exception beschreibt
	 * @param e: Die aufgetretene Exception
	 */
	public void exception(final Exception e);
}
