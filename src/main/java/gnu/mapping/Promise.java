package gnu.mapping;

/** A promise: its thunk runs when it is first forced, and the value is
 * kept.  A lazy promise's thunk returns another promise, whose value it
 * takes on; forcing runs as a loop, so that a chain of lazy promises does
 * not grow the stack.
 */
public class Promise
{
  private Procedure thunk;

  private boolean lazy;

  private Object value;

  public Promise(Procedure thunk, boolean lazy)
  {
    this.thunk = thunk;
    this.lazy = lazy;
  }

  /** value forced, if it is a promise and not already of the type. */
  public static Object force(Object value, Class<?> type)
  {
    // A value that is not a promise comes back as it is.
    if (value instanceof Promise && ! type.isInstance(value))
      return ((Promise) value).force();
    return value;
  }

  public Object force()
  {
    // A null thunk marks the promise as forced.
    while (thunk != null)
      {
	Object result = thunk.apply0();
	// Takes over the other promise's state; if it was already forced, its null thunk ends the loop
	// with its value.
	if (lazy && result instanceof Promise)
	  {
	    Promise next = (Promise) result;
	    thunk = next.thunk;
	    lazy = next.lazy;
	    value = next.value;
	  }
	else
	  {
	    value = result;
	    // Dropped so the thunk runs at most once; if it throws, it stays, and the next force runs
	    // it again.
	    thunk = null;
	  }
      }
    return value;
  }
}
