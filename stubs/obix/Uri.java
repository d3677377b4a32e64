// Stand-in for the oBIX Java toolkit: a small working replacement, written from this project's calls.
package obix;

public class Uri extends Obj
{
	private String m_val = "";

	public Uri()
	{
	}

	public Uri(String val)
	{
		m_val = val;
	}

	public String getElement()
	{
		return "uri";
	}

	public String get()
	{
		return m_val;
	}

	public String encodeVal()
	{
		return m_val;
	}

	public void decodeVal(String val)
	{
		m_val = val;
	}
}
