/*
 * Wraps a JiBX MarshallingContext so XML is written through calls that rethrow library failures as
 * XMLException. init must run before any other method, since every method delegates to the context
 * it creates. Most element methods return this, so a typical chain is startTagAttributes,
 * attribute, closeStartContent, then endTag.
 */
package velsato.util.xml;

import java.io.IOException;
import java.io.OutputStream;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;

/**
 * XML-Dokument erzeugen und mit Daten fuellen
 */
public final class JiBXMarshallingContext{
	/**
	 * Interner Kontext (Puffer) fuer das XML-Dokument
	 */
	private MarshallingContext m_context;
	
	/**
	 * Konstruktor
	 */
	protected JiBXMarshallingContext(){}
	
	/**
	 * Initialisiert den Marshalling-Kontext
	 */
	public final void init(String[] marshallers, String[] marshallerInits, String[] uriArray){
		// The null last argument attaches no binding factory, so only these arrays configure the
		// context.
		this.m_context = new MarshallingContext(marshallers, marshallerInits, uriArray, null);
	}
	
	/**
	 * uriIndex points into the URI array given to init; MarshallingContextFactory puts the empty
	 * namespace at 0 and the XML namespace at 1.
	 */
	public final JiBXMarshallingContext attribute(int uriIndex, String name, String value) throws XMLException{
		try{
			m_context.attribute(uriIndex, name, value);
			
			return this;
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	/**
	 * Ends a start tag opened with startTagAttributes so child content can follow; closeStartEmpty
	 * instead closes it as an empty element.
	 */
	public final JiBXMarshallingContext closeStartContent() throws XMLException{
		try{
			m_context.closeStartContent();
		
			return this;
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final JiBXMarshallingContext closeStartEmpty() throws XMLException{
		try{
			m_context.closeStartEmpty();
			
			return this;
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	/**
	 * Returns nothing, so it always ends a call chain.
	 */
	public final void endDocument() throws XMLException{
		try{
			m_context.endDocument();
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final JiBXMarshallingContext endTag(int uriIndex, String name) throws XMLException{
		try{
			m_context.endTag(uriIndex, name);
			
			return this;
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	/**
	 * Wraps no exception, because the underlying call declares no checked exception.
	 */
	public final void setIndent(int indent){
		m_context.setIndent(indent);
	}
	
	public final void setOutput(OutputStream outputStream, String encoding) throws XMLException{
		try{
			m_context.setOutput(outputStream, encoding);
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final void startDocument(String encoding) throws XMLException{
		try{
			m_context.startDocument(encoding, null);
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final JiBXMarshallingContext startTag(final int uriIndex, final String name) throws XMLException{
		try{
			m_context.startTag(uriIndex, name);
			
			return this;
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final JiBXMarshallingContext startTagAttributes(int uriIndex, String name) throws XMLException{
		try{
			m_context.startTagAttributes(uriIndex, name);
			
			return this;
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	/**
	 * Unlike the other methods, this one converts an IOException rather than a JiBXException.
	 */
	public final JiBXMarshallingContext writeCData(final String content) throws XMLException{
		try{
			m_context.writeCData(content);
			
			return this;
		}catch(IOException e){
			throw new XMLException(e);
		}
	}
}
