package gnu.lists;

import java.util.Iterator;

/** Iteration over sequences.
 */
public class Sequences
{
  /** An iterator over the elements of a list. */
  public static Iterator<Object> getIterator(Object list)
  {
    return new Iterator<Object>()
      {
	private Object rest = list;

	public boolean hasNext()
	{
	  // Anything that is not a Pair ends it, an improper tail included.
	  return rest instanceof Pair;
	}

	public Object next()
	{
	  // Calling next past the end throws ClassCastException.
	  Pair pair = (Pair) rest;
	  rest = pair.getCdr();
	  return pair.getCar();
	}
      };
  }
}
