package velsato.framework.webservices.transport.http;

/**
 * Beschreibt den Content-Type, insbesondere die HTTP-Multipart Arten
 */
public final class HTTPType{
	/**
	 * Die Art der Multipart-Funktion
	 */
	public enum MULTIPART_FUNCTION{
		MIME,
		DIME
	}
	
	/**
	 * Handelt es sich um einen Multipart-Typ?
	 */
	public boolean isMultipart;
	
	/** Die Art des Multipart-Algorithmus */
	public MULTIPART_FUNCTION multipartFunction;
	
	/**
	 * Der Boundary-String, der im Typ definiert wird
	 */
	public String boundaryString = "VELSATO_SOAP_MIMEPART";
	
	/**
	 * Interpretiert eine Typ-Deklaration
	 * @param typeDeclaration: Die Deklaration ( z.B. der
	 *                         Wert des HTTP-Content-Type-Attributs)
	 */
	public final void parseType(String typeDeclaration){
		/* In Kleinbuchstaben umwandeln (nur fuer die Suche)*/
		final String lowerDeclaration = typeDeclaration.toLowerCase();
		
		/* Ist es ein Multipart (MIME) Type?*/
		this.isMultipart = (lowerDeclaration.indexOf("multipart/related") > -1);
		// MIME counts as multipart only if a boundary is present. Without one, isMultipart is
		// reset to false.
		if(isMultipart){	
			this.multipartFunction = MULTIPART_FUNCTION.MIME;
		
			/* Suche den Boundary-String*/
			final String boundarySearchText = "boundary=";
			
			/* Ist 'boundarySearchText' enthalten?*/
			final int boundarySearchTextPos = lowerDeclaration.indexOf(boundarySearchText);
			if(boundarySearchTextPos > -1){
				// The position is found in the lowercase copy but cut from the original, so the
				// boundary keeps its case.
				boundaryString = typeDeclaration.substring(boundarySearchTextPos + boundarySearchText.length());
			
				/* Ermittle die Trennungsart*/
				boolean removeQuotes = false;
				if(boundaryString.startsWith("\"")){
					boundaryString = boundaryString.substring(1);
					// Example: 'multipart/related; boundary="abc"; type=text/xml' gives abc.
					removeQuotes = true;
				}
			
				if(removeQuotes){
					/* Alles, was mit \" aufhoert, brauchen wir nicht*/
					int pos = boundaryString.indexOf("\"");
					if(pos > -1){
						boundaryString = boundaryString.substring(0, pos);
					}
				}
				else{
					/* Alles, was mit ; aufhoert, brauchen wir auch nicht*/
					int pos = boundaryString.indexOf(";");
					// An unquoted boundary ends at the next ';' or at the end of the string.
					if(pos > -1){
						boundaryString = boundaryString.substring(0, pos);
					}
				}
			}/* Ende boundarySearchText enhalten ?*/
			else
				this.isMultipart = false;
		}/* Ende MIME*/
		else{
			/* Ist es ein DIME-Type ?*/
			this.isMultipart = (lowerDeclaration.indexOf("application/dime") > -1);
			// DIME is only checked when the declaration is not multipart/related.
			if(isMultipart)
				this.multipartFunction = MULTIPART_FUNCTION.DIME;
		}/* Ende DIME */
	}
	
	/**
	 * Liefert die Typ-Deklaration fuer Content-Type
	 * @return String: Der neue Content-Type
	 */
	public final String getType(){
		// multipartFunction must be set first, because switching on a null enum throws
		// NullPointerException.
		switch(multipartFunction){
			case DIME:
				return "application/dime";
			/* Alles andere ist MIME*/
			default:
				return "multipart/related; type=text/xml; boundary=\"" + boundaryString + "\"";
		}
	}
}
