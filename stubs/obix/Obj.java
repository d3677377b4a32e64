// Stand-in for the oBIX Java toolkit: a small working replacement, written from this project's calls.
package obix;

import java.util.ArrayList;
import java.util.List;

/**
 * An oBIX object: a name, an href and child objects. The value types below override the typed
 * getter that fits them; every other typed getter fails.
 */
public class Obj
{
	private String m_name;
	private Uri m_href;
	private final List<Obj> m_kids = new ArrayList<Obj>();

	public Obj()
	{
	}

	public Obj(String name)
	{
		m_name = name;
	}

	/** The XML element that stands for this type. */
	public String getElement()
	{
		return "obj";
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public Uri getHref()
	{
		return m_href;
	}

	public void setHref(Uri href)
	{
		m_href = href;
	}

	public boolean isErr()
	{
		return false;
	}

	public boolean getBool()
	{
		throw wrongType("bool");
	}

	public long getInt()
	{
		throw wrongType("int");
	}

	public double getReal()
	{
		throw wrongType("real");
	}

	public String getStr()
	{
		throw wrongType("str");
	}

	/** The value as it stands in the val attribute, or null for a type without a value. */
	public String encodeVal()
	{
		return null;
	}

	/** Sets the value from the text of a val attribute. */
	public void decodeVal(String val)
	{
	}

	/** The child with the given name, or null. */
	public Obj get(String name)
	{
		for (Obj kid : m_kids)
		{
			if (name.equals(kid.getName()))
			{
				return kid;
			}
		}
		return null;
	}

	public Obj add(Obj kid)
	{
		m_kids.add(kid);
		return kid;
	}

	public Obj[] list()
	{
		return m_kids.toArray(new Obj[0]);
	}

	private IllegalStateException wrongType(String type)
	{
		return new IllegalStateException("<" + getElement() + " name=\"" + m_name + "\"> is not a " + type);
	}
}
