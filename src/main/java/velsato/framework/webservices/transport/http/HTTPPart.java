/*
 * Holds one message part: its attribute set and raw content bytes.
 */
package velsato.framework.webservices.transport.http;

public final class HTTPPart{
	public HTTPAttributes attributes;
	
	public byte[] content;
}
