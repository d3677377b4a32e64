/*
 * Holds an HTTP body as raw bytes while it is being read and as parts keyed by ID once it is
 * decoded. addBytes gathers the raw bytes, and fromBytes then splits them according to
 * Content-Type. DIME or MIME multipart bodies go to those decoders with this object as the
 * receiver, and any other body becomes one part. toBytes turns the parts back into bytes for
 * sending.
 */
package velsato.framework.webservices.transport.http;

import java.util.Enumeration;
import java.util.Hashtable;

import velsato.framework.webservices.ByteBuffer;
import velsato.framework.webservices.attachments.Dime;
import velsato.framework.webservices.attachments.Mime;

public final class HTTPBody implements IHTTPDataReceiver {

	public Hashtable<String, HTTPPart> data = new Hashtable<String, HTTPPart>();
	private ByteBuffer m_byteManager=new ByteBuffer();

	public HTTPBody() {}
	
	public final void addBytes(byte[] bytes){
		m_byteManager.addBytes(bytes);
	}
	
	public final void fromBytes(HTTPAttributes attributes) throws Exception{
		HTTPType type = new HTTPType();
		
		if(attributes.containsKey("Content-Type")){
			String typeString = attributes.getString("Content-Type");
			type.parseType(typeString);
		}

		if (type.isMultipart == true) {
			switch (type.multipartFunction) {
			
			case DIME:
				Dime.fromBytes(m_byteManager.getBytes(),this);
				break;

			case MIME:
			default:
				Mime mime = new Mime();
				mime.fromBytes(m_byteManager.getBytes(), type, this);
				
				break;
			}
		} else {
			// Without a Content-ID the single part is stored under an empty ID, and it reuses the
			// message's attributes object as its own.
			String id="";
			if(attributes.containsKey("Content-ID")){
				id = attributes.getString("Content-ID");
			}	
			HTTPPart part = new HTTPPart();
			
			part.attributes = attributes;
			part.content=m_byteManager.getBytes();
			data.put(id,part);
		}
	}
	
	public final byte[] toBytes(HTTPType type){
		int numberOfParts = data.size();
		
		// Only two or more parts get a multipart envelope. A single part is sent as its raw
		// content, and no parts give an empty body.
		if (numberOfParts > 1) {
			switch (type.multipartFunction) {
			
			case DIME:
				return Dime.toBytes(data);
				
			case MIME:
			default:
				return Mime.toBytes(data, type);
			}
		} else if (numberOfParts == 0) {
			return new byte[]{};
		} else {
			Enumeration<HTTPPart> parts = data.elements();
			HTTPPart part = parts.nextElement();
			return part.content;
		}
	}

	/**
	 * Merges the given parts into data, replacing any part that has the same ID; the header is not
	 * used.
	 */
	public final void receiveDataInternal(HTTPHeader header,Hashtable<String, HTTPPart> data) {
		for(String key:data.keySet()){
			HTTPPart part=data.get(key);
			this.data.put(key, part);
		}
	}
}
