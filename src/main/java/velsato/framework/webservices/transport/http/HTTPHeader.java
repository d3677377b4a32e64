package velsato.framework.webservices.transport.http;

/**
 * Handles only the first line of a message: the request line or the status line.
 */
public final class HTTPHeader{
	/* Definiere die jeweiligen Modi*/
	/* GET    = Anforderung*/
	/* PUT    = Update*/
	/* POST   = Daten mitsenden*/
	/* RESPONSE  = Antwort-Content*/
	public static final int GET 		= 1, 
				PUT 		= 2, 
				POST 		= 3, 
				RESPONSE 	= 4;
	/**
	 * Der Modus, mit dem das HTTP-Protokoll arbeitet
	 */
	public int mode = POST;
	
	/**
	 * Die local URI
	 */
	public String localUri = "/";
	
	/**
	 * Interpretiert die eingelesenen Bytes
	 */
	public final void fromBytes(final byte[] bytes){
		/* Header aus dem Puffer lesen*/
		final String header = (new String(bytes)).trim();
		
		/* Analyse*/
		String localUri = "";
		
		/* Moegliche Befehle*/
		final int MODE_ENUMS[] = new int[]{GET, PUT, POST, RESPONSE};
		// The trailing spaces keep "GETX" from matching GET. "HTTP/" matches a status line, which
		// has no URI.
		final String MODE_NAMES[] = new String[]{"GET ", "PUT ", "POST ", "HTTP/"};
		
		for(int m = 0; m < MODE_NAMES.length; m ++){
			/* Hole den Command-Name (z.B. GET, PUT ...)*/
			final String commandName = MODE_NAMES[m];
			
			if(header.startsWith(commandName)){
				this.mode = MODE_ENUMS[m];
				/* Eine Antwort hat keine URI*/
				if(this.mode == RESPONSE)
					return;
				// Example: "GET /service HTTP/1.1" leaves "/service HTTP/1.1", which is cut to
				// "/service" below.
				localUri = header.substring(commandName.length());
				break;
			}
		}
		
		/* Suche ' HTTP/'*/
		String httpVersion = " HTTP/";
		
		final int httpVersionPosition = localUri.indexOf(httpVersion);
		// If no mode matched or no " HTTP/" follows, mode and localUri keep their previous values.
		if(httpVersionPosition > -1)
			this.localUri = localUri.substring(0, httpVersionPosition);
	}
	/**
	 * Erzeugt die Anfrage- bzw. Statuszeile
	 */
	public final byte[] toBytes(){
		String headerContent = "";
		/* Je nach Modus einfach etwas mehr in den Puffer*/
		switch(mode){
		    case GET:
		        headerContent = "GET " + localUri + " HTTP/1.1";
		        break;
		    case PUT:
		        headerContent = "PUT " + localUri + " HTTP/1.1";
		        break;
		    case POST:
		       	headerContent = "POST " + localUri + " HTTP/1.1";
		        break;
		    case RESPONSE:
		       	// A response is always written as 200 OK.
		       	headerContent = "HTTP/1.1 200 OK";
		        break;
		}
		
		headerContent += "\r\n";
		
		// Uses the platform default charset.
		return headerContent.getBytes();
	}
}
