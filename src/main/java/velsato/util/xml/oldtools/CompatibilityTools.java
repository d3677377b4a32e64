package velsato.util.xml.oldtools;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import velsato.util.xml.JiBXMarshallingContext;
import velsato.util.xml.JiBXUnmarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Moves one whole XML element from an unmarshalling context, either into an open marshalling
 * stream or out as a string.
 */
public final class CompatibilityTools{
	/**
	 * Copies the root element of the freshly parsed source document into the target's open
	 * stream.
	 */
	public static void copyElements(JiBXMarshallingContext target, JiBXUnmarshallingContext source) throws XMLException{
		// isEnd moves the reader to the next tag, which in a fresh document is the root.
		if(!source.isEnd()){
			copyElement(target, source);
		}
	}
	
	/**
	 * Returns the element at the context's position as an XML string and leaves the context past
	 * its end tag. Returns null when the context stands at an end tag.
	 */
	public static String buildString(JiBXUnmarshallingContext context) throws XMLException{
		if(context.isEnd()){
			return null;
		}
		
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		JiBXMarshallingContext target = MarshallingContextFactory.create("jibx", stream);
		copyElement(target, context);
		target.endDocument();
		return new String(stream.toByteArray(), StandardCharsets.UTF_8);
	}
	
	/**
	 * Copies the element at the source's start tag with its attributes, text and children, and
	 * leaves the source past its end tag.
	 */
	private static void copyElement(JiBXMarshallingContext target, JiBXUnmarshallingContext source) throws XMLException{
		final String namespace = source.getElementNamespace();
		final String name = source.getElementName();
		
		target.startTagAttributes(0, name);
		for(int i = 0; i < source.getAttributeCount(); i++){
			target.attribute(0, source.getAttributeName(i), source.getAttributeValue(i));
		}
		source.parsePastStartTag(namespace, name);
		
		boolean hasContent = false;
		while(true){
			final String text = source.accumulateText();
			final boolean atEnd = source.isEnd();
			final boolean hasText = text.trim().length() > 0;
			
			if(!hasContent && (hasText || !atEnd)){
				target.closeStartContent();
				hasContent = true;
			}
			if(hasText){
				target.writeCData(text);
			}
			if(atEnd){
				break;
			}
			copyElement(target, source);
		}
		source.parsePastEndTag(namespace, name);
		
		if(hasContent){
			target.endTag(0, name);
		}else{
			target.closeStartEmpty();
		}
	}
}
