package velsato.framework.obix.responses;

/**
 * oBIX error response.
 */
public final class DataErrorResponse implements IResponse
{
}
