/*
 * Listener registry and event dispatch shared by HTTP endpoints such as HTTPClient. It keeps one
 * list per event kind (timeout, created, closed, exception and receive), with an add method and a
 * fire method for each. Each add ignores a listener that is already present, compared by equals.
 * The closed, created, exception and receive fire methods call listeners in registration order
 * while holding that list's lock, so a registration from another thread waits until dispatch ends.
 * A listener that throws stops delivery to the listeners after it.
 */
package velsato.framework.webservices.transport.http;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import velsato.framework.webservices.transport.http.listener.IConnectionClosedListener;
import velsato.framework.webservices.transport.http.listener.IConnectionCreatedListener;
import velsato.framework.webservices.transport.http.listener.IConnectionTimeoutListener;
import velsato.framework.webservices.transport.http.listener.IExceptionListener;
import velsato.framework.webservices.transport.http.listener.IReceiveListener;

/**
 * Abstract connectionpoint at each end of an stream
 *
 */
public abstract class AbstractHTTPSpot {
	protected List<IConnectionTimeoutListener> m_connectionTimeoutListeners;
	protected List<IConnectionCreatedListener> m_connectionCreatedListeners;
	protected List<IConnectionClosedListener> m_connectionClosedListeners;
	protected List<IExceptionListener> m_exceptionListeners;
	protected List<IReceiveListener> m_receiveListeners;
	
	
	/**
	 * Fixed at 10000, since nothing in this class changes it, so getConnectionTimeout always
	 * returns that value.
	 */
	private long m_connectionTimeout = 10000;
	
	public AbstractHTTPSpot(){
		m_connectionTimeoutListeners = new ArrayList<IConnectionTimeoutListener>();
		m_connectionCreatedListeners = new ArrayList<IConnectionCreatedListener>();
		m_connectionClosedListeners = new ArrayList<IConnectionClosedListener>();
		m_exceptionListeners = new ArrayList<IExceptionListener>();
		m_receiveListeners = new ArrayList<IReceiveListener>();
	}
	
	public final long getConnectionTimeout(){
			return m_connectionTimeout;
	}
	
	/**
	 * The list serves as its own lock, the same one that fireConnectionTimeout holds.
	 */
	public final void addConnectionTimeoutListener(IConnectionTimeoutListener listener){
		synchronized (m_connectionTimeoutListeners) {
			if(m_connectionTimeoutListeners.contains(listener)==false)
				m_connectionTimeoutListeners.add(listener);
		}
	}
	
	public final void fireConnectionTimeout(HTTPConnectionProcessor connectionProcessor){
		synchronized (m_connectionTimeoutListeners) {
			for(IConnectionTimeoutListener listener: m_connectionTimeoutListeners){
			}
		}
	}
	
	public final void addConnectionClosedListener(IConnectionClosedListener listener){
		synchronized (m_connectionClosedListeners) {
			if(m_connectionClosedListeners.contains(listener)==false)
				m_connectionClosedListeners.add(listener);
		}
	}
	
	/**
	 * The processor argument is not passed on, so closed listeners only learn that a close
	 * happened.
	 */
	public final void fireConnectionClosed(HTTPConnectionProcessor connectionProcessor){
		synchronized (m_connectionClosedListeners) {
			for(IConnectionClosedListener listener: m_connectionClosedListeners){
				listener.connectionClosed();
			}
		}
	}
	
	public final void addConnectionCreatedListener(IConnectionCreatedListener listener){
		synchronized (m_connectionCreatedListeners) {
			if(m_connectionCreatedListeners.contains(listener)==false)
				m_connectionCreatedListeners.add(listener);
		}
	}
	
	/**
	 * Listeners run while the list lock is held, so a listener that blocks also delays any thread
	 * that is adding a created listener.
	 */
	public final void fireConnectionCreated(HTTPConnectionProcessor connectionProcessor){
		synchronized (m_connectionCreatedListeners) {
			for(IConnectionCreatedListener listener:m_connectionCreatedListeners){
				listener.connectionCreated(connectionProcessor);
			}
		}
	}

	public final void addExceptionListener(IExceptionListener listener){
		synchronized (m_exceptionListeners) {
			if(m_exceptionListeners.contains(listener)==false)
				m_exceptionListeners.add(listener);
		}
	}
	
	/**
	 * Only the exception is delivered, so listeners cannot tell from this call which connection
	 * failed.
	 */
	public final void fireException(HTTPConnectionProcessor connectionProcessor, Exception ex){
		synchronized (m_exceptionListeners) {
			for(IExceptionListener listener:m_exceptionListeners){
				listener.exception(ex);
			}
		}
	}
	
	public final void addReceiveListener(IReceiveListener listener){
		synchronized (m_receiveListeners) {
			if(m_receiveListeners.contains(listener)==false)
				m_receiveListeners.add(listener);
		}
	}
	
	/**
	 * Every listener gets the same header and parts table instances, so a change made by one
	 * listener is seen by the next.
	 */
	public final void fireReceive(HTTPConnectionProcessor connectionProcessor, HTTPHeader header, Hashtable<String,HTTPPart> data){
		synchronized (m_receiveListeners) {
			for(IReceiveListener listener:m_receiveListeners){
				listener.receive(header, data);
			}
		}
	}
}
