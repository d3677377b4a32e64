package velsato.framework.obix;

/**
 * The Interface IRequestResponse is used to group the two most basic
 * elements of each obix-communication protocol.
 */
public interface IRequestResponse
{
	// empty!
}
