// Stand-in for the oBIX Java toolkit: a small working replacement, written from this project's calls.
package obix;

public class Bool extends Obj
{
	private boolean m_val;

	public Bool()
	{
	}

	public Bool(String name, boolean val)
	{
		super(name);
		m_val = val;
	}

	public String getElement()
	{
		return "bool";
	}

	public boolean getBool()
	{
		return m_val;
	}

	public String encodeVal()
	{
		return String.valueOf(m_val);
	}

	public void decodeVal(String val)
	{
		if (!val.equals("true") && !val.equals("false"))
		{
			throw new IllegalArgumentException("Not a bool: " + val);
		}
		m_val = val.equals("true");
	}
}
