// Stand-in for the oBIX Java toolkit: a small working replacement, written from this project's calls.
package obix;

public class Int extends Obj
{
	private long m_val;

	public Int()
	{
	}

	public Int(String name, long val)
	{
		super(name);
		m_val = val;
	}

	public String getElement()
	{
		return "int";
	}

	public long getInt()
	{
		return m_val;
	}

	public String encodeVal()
	{
		return String.valueOf(m_val);
	}

	public void decodeVal(String val)
	{
		m_val = Long.parseLong(val);
	}
}
