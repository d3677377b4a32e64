// Stand-in for the oBIX Java toolkit: a small working replacement, written from this project's calls.
package obix;

public class Real extends Obj
{
	private double m_val;

	public String getElement()
	{
		return "real";
	}

	public double getReal()
	{
		return m_val;
	}

	public String encodeVal()
	{
		return String.valueOf(m_val);
	}

	public void decodeVal(String val)
	{
		m_val = Double.parseDouble(val);
	}
}
