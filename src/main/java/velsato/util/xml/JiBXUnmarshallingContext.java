/*
 * Wraps a JiBX UnmarshallingContext so callers read parsed XML through methods that rethrow JiBX
 * failures as XMLException. init must be called first, then setDocument binds the input stream;
 * every other method delegates to the context those steps build. The attribute getters and getText
 * declare XMLException but pass straight through, because their underlying calls declare no
 * checked JiBXException.
 */
package velsato.util.xml;

import java.io.InputStream;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

public final class JiBXUnmarshallingContext{
	/**
	 * Interner JiBX-Kontext
	 */
	private UnmarshallingContext m_context;
	
	protected JiBXUnmarshallingContext(){}
	
	public final void init(int count, String[] unmarshallers, String[] namespaces, String[] names, String[] idClasses){
		// The null last argument supplies no binding factory to the context.
		m_context = new UnmarshallingContext(count, unmarshallers, namespaces, names, idClasses, null);
	}
	
	/**
	 * Collects text content up to the next tag, wrapping any parse error.
	 */
	public final String accumulateText() throws XMLException{
		try{
			return m_context.accumulateText();
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final String attributeText(String uri, String name) throws XMLException{
		try{
			return m_context.attributeText(uri, name);
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final int getAttributeCount() throws XMLException{
		return m_context.getAttributeCount();
	}
	
	/**
	 * index is zero-based and must stay below getAttributeCount().
	 */
	public final String getAttributeName(int index) throws XMLException{
		return m_context.getAttributeName(index);
	}
	
	public final String getAttributeValue(int index) throws XMLException{
		return m_context.getAttributeValue(index);
	}
	
	public final String getElementName() throws XMLException{
		try{
			return m_context.getElementName();
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final String getElementNamespace() throws XMLException{
		try{
			return m_context.getElementNamespace();
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final String getText() throws XMLException{
		return m_context.getText();
	}
	
	/**
	 * Only tests the current element; parsePastStartTag and parsePastEndTag move past a tag and
	 * report a mismatch as XMLException.
	 */
	public final boolean isAt(String namespaceURI, String name) throws XMLException{
		try{
			return m_context.isAt(namespaceURI, name);
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final boolean isEnd() throws XMLException{
		try{
			return m_context.isEnd();
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final void parsePastEndTag(String namespaceURI, String name) throws XMLException{
		try{
			m_context.parsePastEndTag(namespaceURI, name);
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	public final void parsePastStartTag(String namespaceURI, String name) throws XMLException{
		try{
			m_context.parsePastStartTag(namespaceURI, name);
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
	
	/**
	 * Must follow init, since it dereferences the context init creates.
	 */
	public final void setDocument(InputStream inputStream, String encoding) throws XMLException{
		try{
			m_context.setDocument(inputStream, encoding);
		}catch(JiBXException e){
			throw new XMLException(e);
		}
	}
}
