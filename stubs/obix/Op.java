// Stand-in for the oBIX Java toolkit: a small working replacement, written from this project's calls.
package obix;

public class Op extends Obj
{
	public Op()
	{
	}

	public Op(String name)
	{
		super(name);
	}

	public String getElement()
	{
		return "op";
	}
}
