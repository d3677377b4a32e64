/*
 * Base for application-level endpoints, each bound to one ManagedClient connection. createInstance
 * builds a subclass reflectively, and init stores the connection's internal ID and the
 * ManagedClient used to send and close. Subclasses receive decoded messages through
 * receiveDataInternal. Closing goes through disconnect, which asks the sender to close and marks
 * the port as disconnected; disconnectInternal then adds the disconnected notification.
 */
package velsato.framework.webservices.frontend;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import velsato.framework.webservices.communication.IDisconnectedListener;
import velsato.framework.webservices.communication.INewDataListener;
import velsato.framework.webservices.transport.http.HTTPHeader;
import velsato.framework.webservices.transport.http.HTTPPart;

public abstract class AbstractNetPort {

	protected String m_internalID;
	protected boolean m_isConnected = true;
	protected ManagedClient m_sender;
	protected List<INewDataListener> m_newDataListeners = new ArrayList<INewDataListener>();
	protected List<IDisconnectedListener> m_disconnectedListeners;

	public AbstractNetPort() {
		m_disconnectedListeners = new ArrayList<IDisconnectedListener>();
	}

	/**
	 * Needs a subclass with an accessible no-argument constructor. Any failure while creating or
	 * initialising it is swallowed, and null is returned.
	 */
	public static AbstractNetPort createInstance(
			Class netPortImplementation, String internalID, String externalID, ManagedClient sender) {
		AbstractNetPort netPort = null;

		try {
			netPort = (AbstractNetPort) netPortImplementation.newInstance();
			netPort.init(internalID, externalID, sender);
		} catch (Exception ex) {
		}

		return netPort;
	}

	public final void init(String internalID, String externalID,
			ManagedClient sender) {
		m_internalID = internalID;
		m_sender = sender;
	}

	/**
	 * Receives the start line and the body parts, keyed by part ID, as the HTTP reader decoded
	 * them.
	 */
	public abstract void receiveDataInternal(HTTPHeader header, Hashtable<String,HTTPPart> data);

	protected final void fireNewData() {
		for (INewDataListener listener : m_newDataListeners) {
		}
	}

	protected final void fireDisconnected() {
		for (IDisconnectedListener listener : m_disconnectedListeners) {
		}
	}

	/**
	 * Used when the transport reports a close or an error: it closes through the sender first and
	 * then notifies the disconnected listeners.
	 */
	public final void disconnectInternal() {
		disconnect();
		fireDisconnected();
	}

	public final void disconnect() {
		m_sender.disconnect();
		m_isConnected = false;
	}
}
