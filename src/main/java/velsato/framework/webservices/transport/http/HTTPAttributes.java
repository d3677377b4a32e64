/*
 * Header attribute lines for HTTP. fromBytes parses one "Name: value" line into the map, and
 * toBytes writes all entries back as an attribute block that ends with a blank line.
 */
package velsato.framework.webservices.transport.http;

import velsato.framework.webservices.ByteBuffer;
import velsato.framework.webservices.communication.ExtendedMap;

/**
 * Http Headerattributes
 */
public final class HTTPAttributes extends ExtendedMap<String, String>{

	private static final long serialVersionUID = 1L;

	public final void fromBytes(byte[] header){
		int lenHeader = header.length-1;
		// Splits at the first colon found from index 1 up to the second-to-last byte, and
		// everything after it, later colons included, becomes the value. "Host: a:80" gives key
		// "Host" and value "a:80"; a line without such a colon adds nothing.
		for(int i = 1;i< lenHeader ;i++){
			if (header[i] == ':'){
				byte[] key = new byte[i];
				System.arraycopy(header, 0, key, 0, key.length);
				
				byte[] value = new byte[lenHeader-i];
				System.arraycopy(header, i+1, value, 0, value.length);
					
				String keyString = new String(key);
				String valueString = new String(value);
				
				keyString = keyString.trim();
				valueString = valueString.trim();
				
				this.put(keyString, valueString);
				
				
				return;
			}
		}
	}
	
	/**
	 * Entries come out in Hashtable order, each written as name, ": ", value and CRLF; the final
	 * CRLF is the blank line that ends the header.
	 */
	public final byte[] toBytes(){
		ByteBuffer byteManager = new ByteBuffer();
		
		byte[] doubleDot = {':',' '};
		byte[] crlf = {13,10};
		for(String key: keySet()){
			String value=this.getString(key);
			byte[] keyBytes=key.getBytes();
			byte[] valueBytes=value.getBytes();
			byteManager.addBytes(keyBytes);
			byteManager.addBytes(doubleDot);
			byteManager.addBytes(valueBytes);
			byteManager.addBytes(crlf);
		}

		byteManager.addBytes(crlf);
		return byteManager.getBytes();
	}
	
}
