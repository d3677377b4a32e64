// Stand-in for the oBIX Java toolkit: a small working replacement, written from this project's calls.
package obix;

public class Str extends Obj
{
	private String m_val = "";

	public String getElement()
	{
		return "str";
	}

	public String getStr()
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
