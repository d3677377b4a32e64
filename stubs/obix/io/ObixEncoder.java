// Stand-in for the oBIX Java toolkit: a small working replacement, written from this project's calls.
package obix.io;

import obix.Obj;

/**
 * Writes an object tree as oBIX XML: one element per type, with name, href and val attributes and
 * the children nested.
 */
public final class ObixEncoder
{
	public static String toString(Obj obj)
	{
		StringBuilder xml = new StringBuilder();
		encode(obj, xml);
		return xml.toString();
	}

	private static void encode(Obj obj, StringBuilder xml)
	{
		xml.append('<').append(obj.getElement());
		attribute(xml, "name", obj.getName());
		attribute(xml, "href", obj.getHref() == null ? null : obj.getHref().get());
		attribute(xml, "val", obj.encodeVal());
		Obj[] kids = obj.list();
		if (kids.length == 0)
		{
			xml.append("/>");
			return;
		}
		xml.append('>');
		for (Obj kid : kids)
		{
			encode(kid, xml);
		}
		xml.append("</").append(obj.getElement()).append('>');
	}

	private static void attribute(StringBuilder xml, String name, String value)
	{
		if (value != null)
		{
			xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
		}
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
