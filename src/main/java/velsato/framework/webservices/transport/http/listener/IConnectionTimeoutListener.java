/*
 * Marker interface declaring no methods, so implementing it requires nothing.
 */
package velsato.framework.webservices.transport.http.listener;

public interface IConnectionTimeoutListener {}
