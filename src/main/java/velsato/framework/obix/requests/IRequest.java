package velsato.framework.obix.requests;

import velsato.framework.obix.IRequestResponse;

/**
 * The Interface IRequest represents an obix request.
 */
public interface IRequest extends IRequestResponse
{
	// empty!
}
