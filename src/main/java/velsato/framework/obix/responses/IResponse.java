package velsato.framework.obix.responses;

import velsato.framework.obix.IRequestResponse;

/**
 * oBIX response interface.
 */
public interface IResponse extends IRequestResponse
{
}
