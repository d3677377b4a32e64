package velsato.framework.obix.requests;

/**
 * The Class DataErrorRequest represents an unrecognized received message.
 */
public final class DataErrorRequest implements IRequest
{
	// empty!
}
