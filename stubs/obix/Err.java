// Stand-in for the oBIX Java toolkit: a small working replacement, written from this project's calls.
package obix;

public class Err extends Obj
{
	public Err()
	{
	}

	public Err(String name)
	{
		super(name);
	}

	public String getElement()
	{
		return "err";
	}

	public boolean isErr()
	{
		return true;
	}
}
