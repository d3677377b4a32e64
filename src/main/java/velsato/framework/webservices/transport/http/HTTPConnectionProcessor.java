package velsato.framework.webservices.transport.http;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;

/**
 * Runs one accepted socket connection. A background thread reads incoming bytes and feeds them to
 * readers, and outgoing messages go through the writer. All events are reported to the spot.
 */
public final class HTTPConnectionProcessor implements IHTTPDataReceiver{

    /* Der Spot, auf dem der Aktuelle HTTPConnectionProcessor
     * registriert ist*/
    private AbstractHTTPSpot m_httpSpot;
    
    /* Der jeweilige Writer-Prozessor, der sich darum kuemmert,
     * dass gesendete Pakete ordentliche, verarbeitbare Bytes-Pakete
     * werden.
     * Der Writer hat natuerlich zu dem Output-Stream des jeweiligen
     * Sockets Zugriff. */
    protected HTTPBytesProcessorWriter m_writer;
    
    /* Der jeweilige Thread, der den Eingangsstream des
     * Sockets analysiert. */
    protected Thread m_connectionThread;
    
    /* Der jeweilige Socket, auf dem der Prozessor
     * laeuft.*/
    protected Socket m_socket;
    
    /**
     * Konstruktor nimmt das Spot-Objekt und das Socket Objekt
     * entgegen
     * @param spot: Das Spot-Objekt des Servers
     * @param socket: Das Socket-Objekt
     */
    public HTTPConnectionProcessor(final AbstractHTTPSpot spot, final Socket socket){
	/* Merkt sich den Spot und den verwendeten Socket*/
	m_httpSpot = spot;
	// The socket is stored before the thread is built, because the thread's run loop reads
	// m_socket.
	m_socket = socket;
	/* Erzeugt das Writer-Objekt und uebergibt ihm den 
	 * Output-Stream des Socket */
	try{
	    // If the output stream cannot be obtained, the exception is reported to the spot and
	    // construction still continues.
	    m_writer = new HTTPBytesProcessorWriter(this, socket.getOutputStream());
	}catch(Exception e){
	    /* Probleme !*/
	    m_httpSpot.fireException(this, e);
	}
	
	/* Erzeugt den Thread, der auf der Verbindung laeuft*/
	m_connectionThread = new Thread("HTTPConnectionProcessor"){
	    /* Reader, der den Eingangsstream verarbeitet*/
	    private HTTPBytesProcessorReader bytesProcessor = null;
	    // m_currentTimeout adds up the milliseconds spent without incoming bytes. Any received
	    // byte resets it to zero.
	    private long m_lastTime, m_currentTimeout;
	    private long m_connectionTimeout;
	    
	    {
		m_lastTime = System.currentTimeMillis();
		// The timeout is read once per connection, so later changes on the spot do not affect
		// threads that are already running.
		m_connectionTimeout = m_httpSpot.getConnectionTimeout();
	    }
	    public final void run(){
		try{
		    /* Eingangsstream des Sockets holen */
		    final InputStream inStream = m_socket.getInputStream();
		    
		    /* Arbeitet so lange, wie die Verbindung besteht...*/
		    while(!m_socket.isClosed()){
			// The loop polls available() instead of blocking in read(), so the idle timeout can be
			// checked between the 1 ms sleeps.
			boolean doItAgain = false;
			
			/* Abfrage, ob neue Nachrichten bzw. auch nur Bytes vorhanden sind*/
			final int availableCount = inStream.available();
			if(availableCount > 0){
			    
			    /* In dem Fall setze Timeout-Zeit zurueck*/
			    m_currentTimeout = 0;
			    m_lastTime = System.currentTimeMillis();
			    
			    /* Puffer mit der Anzahl der verfuegbaren Bytes anlegen*/
			    byte[] bytes = new byte[availableCount];
			    
			    /* Werte in Puffer einlesen*/
			    int readedCharCount = inStream.read(bytes);
			    
			    /* Stimmt die Anzahl der gelesenen Zeichen nicht mit der Anzahl der vorhandenen
			     * Zeichen ueberein -> Neuer Puffer*/
			    if(readedCharCount < bytes.length){
				// read() may return fewer bytes than available() announced. The buffer is trimmed
				// so that the reader only sees real data.
				byte[] newBytes = new byte[readedCharCount];
				System.arraycopy(bytes, 0, newBytes, 0, readedCharCount);
				bytes = newBytes;
			    }
			    
			    // One chunk can finish a message and start the next one. The loop keeps handing
			    // leftover bytes to a fresh reader until none remain.
			    doItAgain = true;
			    while(doItAgain){
				
				/* Erzeuge einen neuen BytesProcessor, wenn noch keinen besteht*/
				if(bytesProcessor == null)
				    bytesProcessor = new HTTPBytesProcessorReader(HTTPConnectionProcessor.this);
				
				/* Lese die Bytes in den Processor ein*/
				bytesProcessor.processBytes(bytes);
				
				/* Pruefe, ob der jeweilige Reader einen Auftrag beendet hat*/
				doItAgain = false;
				// Rest bytes, error flag and message are taken before the reader is discarded.
				// After that point it cannot be queried again.
				if(bytesProcessor.isReady()){
				    /* Eventuelle noch vorhandene Bytes einlesen*/
				    bytes = bytesProcessor.getRestBytes();
				    /* Noch Bytes vorhanden? -> Erneut durchlaufen lassen*/
				    if(bytes.length > 0)
					doItAgain = true;
				    
				    /* Gab es einen Fehler? Starte eine Exception*/
				    boolean hasError = bytesProcessor.hasError();
				    // The processor is cleared before the exception is thrown, so the catch blocks
				    // do not call endProcessingBytes on a reader that has already finished.
				    String errorMessage = bytesProcessor.getErrorMessage();
				    
				    /* Den Prozessor entsorgen*/
				    bytesProcessor = null;
				    
				    /* fehlerbehandlung*/
				    if(hasError)
					throw new Exception(errorMessage);
				}/* Ende Auf erfolgreichen Verarbeitung pruefen*/
			    }/* Ende solange daten da*/
			}/* Keine Daten: Timeout pruefen*/
			else{
			    long currentTime = System.currentTimeMillis();
			
			    // Example: with a timeout of 5000, about 5000 one-millisecond passes without data
			    // add up past the limit, and the connection closes.
			    long diff = (currentTime - m_lastTime);
			    
			    /* Ist Zeit vergangen?*/
			    if(diff > 0){
				/* In dem Fall den Timestamp aktualisieren*/
				m_lastTime = currentTime;
				/* Timeout-Zeit aktualisieren*/
				m_currentTimeout += diff;
				
				/* Timeout aufgetreten?*/
				if(m_currentTimeout > m_connectionTimeout){
				    // Closing the socket ends the while condition. The timeout event is therefore
				    // followed by the closed event after the loop.
				    inStream.close();
				    m_socket.close();
				    /* Event Feuern*/
				    m_httpSpot.fireConnectionTimeout(HTTPConnectionProcessor.this);
				}
			    }
			}/* Ende Timeout pruefen*/
			
			
			/* Thread-freundlich einen kleines Nickerchen geben*/
			Thread.sleep(1);
		    }/* Ende Schleife solange Verbindung besteht*/
		    /* Gibt es einen noch nicht verarbeiteten Bytes-Prozessor?*/
		    if(bytesProcessor != null)
			bytesProcessor.endProcessingBytes();
		}/* Ende Try*/
		catch(InterruptedException e){
		    // Reached when close() interrupts the sleep. The socket is closed here, and no
		    // exception event is fired for the interrupt itself.
		    try{
			/* Nun wird die Verbindung beendet... */
			m_socket.close();
		    }catch(Exception ex){
			/* Probleme !*/
			m_httpSpot.fireException(HTTPConnectionProcessor.this, ex);
		    }
		    
		}
		/* Connection closed*/
		catch(SocketException e){
		    // A SocketException is taken as the peer or the socket closing. A pending reader is
		    // finished, and no exception event is fired.
		    if(bytesProcessor != null)
			try {
			    bytesProcessor.endProcessingBytes();
			}
			catch (Exception e1) {}
		}
		catch(Exception e){
		    // Reader errors thrown above also arrive here. A pending reader is finished first,
		    // then the exception is reported, then the closed event fires.
		    if(bytesProcessor != null)
			try {
			    bytesProcessor.endProcessingBytes();
			}
			catch (Exception ex) {}
		    
		    /* Probleme !*/
		    m_httpSpot.fireException(HTTPConnectionProcessor.this, e);
		}
		
		/* Verbindung ist geschlossen*/
		// However the loop ended, the socket is closed before the closed event fires.
		try{
		    m_socket.close();
		}catch(Exception e){
		    m_httpSpot.fireException(HTTPConnectionProcessor.this, e);
		}
		m_httpSpot.fireConnectionClosed(HTTPConnectionProcessor.this);
	    }/* Ende Run*/
	};/* Ende Erzeugen des Threads */
	/* Verbindung ist erzeugt !*/
	m_httpSpot.fireConnectionCreated(this);
	// The created event fires before the thread starts, so listeners always see it before any
	// receive, timeout or closed event.
	m_connectionThread.start();
    }/* Ende Konstruktor */
    
    /* Callback-Methode, die von den jeweiligen Readern aufgerufen wird,
     * wenn sie ein Paket verarbeitet haben */
    public final void receiveDataInternal(final HTTPHeader header, 
	    final Hashtable<String, HTTPPart> partTable){
	/* Jup: es gibt Daten */
	m_httpSpot.fireReceive(this, header, partTable);
    }
    
    /**
     * Lets readers and writers report errors through this connection to the spot.
     */
    public final void fireExceptionInternal(final Exception e){
	/* Probleme !*/
	m_httpSpot.fireException(this, e);
    }
    
    /**
     * Liefert die ID der Verbindung, also die entfernte
     * Adresse des Sockets
     * @return String: Die ID der Verbindung 
     */
    public final String getID(){
	// The ID is the toString form of the remote socket address, for example host/ip:port.
	return m_socket.getRemoteSocketAddress().toString();
    }
    
    /**
     * With more than one part a multipart Content-Type is set. With exactly one part, that part's
     * own attributes object is sent as the header attributes. With none, the attributes stay
     * empty.
     */
    public final void sendData(final HTTPHeader header, 
	    final Hashtable<String, HTTPPart> data,
	    final HTTPType.MULTIPART_FUNCTION multipartFunction){
	/* Attribute einrichten*/
	HTTPAttributes attributes = new HTTPAttributes();
	
	/* Anzahl der Header Parts abfragen*/
	final int partCount = data.size();
	
	/* Wenn es mehr als nur einen Part gibt, brauchen diese eine
	 * andere Kennzeichnung*/
	final HTTPType type = new HTTPType();
       	if(partCount > 1){
       	    /* Gibt es mehr als einen Eintrag, wird eigene Funktion 
       	     * verwendet	*/
	    type.isMultipart = true;
	    // multipartFunction is only set here. getType is only called in this branch, where it is
	    // not null.
	    type.multipartFunction = multipartFunction;
       	    
       	    /* Es werden mehrere Teile versendet, diese sind mit
       	     * MPART gekennzeichnet*/
       	    attributes.put("Content-Type", type.getType());
       	}
       	/* Kein Teil ?*/
	else if(partCount == 0){
	    /* Nichts weiter tun */
	}
       	else{
       	    /* Die Attribute des einzigen Teils uebernehmen*/
       	    attributes = data.elements().nextElement().attributes;
       	}
	
	/* Erzeuge den HTTP-Body*/
	HTTPBody body = new HTTPBody();
	// All parts go into the body whatever their number.
	body.data = data;
	
	/* Dann abschicken!*/
	m_writer.sendData(header, type, attributes, body);
    }
    
    
    public final void close(){
	// Waits until the thread field is assigned. The interrupt then ends the run loop's sleep, and
	// the thread closes the socket.
	while(m_connectionThread == null){
	    try {
		Thread.sleep(1);
	    }
	    catch (InterruptedException e) {
	    }
	}
	
	m_connectionThread.interrupt();
    }
    
    /**
     * Local end of the socket, in the same toString form as getID.
     */
    public final String getMyAddress(){
	return m_socket.getLocalSocketAddress().toString();
    }
}
