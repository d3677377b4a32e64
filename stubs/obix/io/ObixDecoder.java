// Stand-in for the oBIX Java toolkit: a small working replacement, written from this project's calls.
package obix.io;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import obix.Bool;
import obix.Err;
import obix.Int;
import obix.Obj;
import obix.Op;
import obix.Real;
import obix.Str;
import obix.Uri;

/**
 * Reads the oBIX XML that ObixEncoder writes back into an object tree, using the JDK's parser.
 */
public final class ObixDecoder
{
	public static Obj fromString(String xml)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			return decode(root);
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Not oBIX XML: " + e.getMessage(), e);
		}
	}

	private static Obj decode(Element element)
	{
		Obj obj = create(element.getLocalName());
		if (element.hasAttribute("name"))
		{
			obj.setName(element.getAttribute("name"));
		}
		if (element.hasAttribute("href"))
		{
			obj.setHref(new Uri(element.getAttribute("href")));
		}
		if (element.hasAttribute("val"))
		{
			obj.decodeVal(element.getAttribute("val"));
		}
		for (Node kid = element.getFirstChild(); kid != null; kid = kid.getNextSibling())
		{
			if (kid instanceof Element)
			{
				obj.add(decode((Element) kid));
			}
		}
		return obj;
	}

	private static Obj create(String element)
	{
		switch (element)
		{
		case "obj": return new Obj();
		case "bool": return new Bool();
		case "int": return new Int();
		case "real": return new Real();
		case "str": return new Str();
		case "op": return new Op();
		case "err": return new Err();
		case "uri": return new Uri();
		// This stub reads only these eight elements and throws on any other, unlike the oBIX
		// toolkit, which also decodes further spec elements such as abstime, reltime, enum, list
		// and ref.
		default: throw new IllegalArgumentException("Unknown oBIX element: " + element);
		}
	}
}
