package velsato.framework.webservices.communication;

/**
 * Marker interface without methods. AbstractNetPort keeps these listeners but notifies none.
 */
public interface INewDataListener {}
