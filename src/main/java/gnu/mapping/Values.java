package gnu.mapping;

/** Multiple values, returned as one object.  A position lies between two
 * values: incrPos moves it past the next one, and getFromPos reads the
 * value just before it.
 */
public class Values
{
  private final Object[] values;

  private Values(Object[] values)
  {
    this.values = values;
  }

  public static Values values2(Object value1, Object value2)
  {
    return new Values(new Object[] { value1, value2 });
  }

  public static int incrPos(Object values, int pos)
  {
    // Moving past the last value means fewer values than taken.
    if (pos >= ((Values) values).values.length)
      throw new IllegalArgumentException("fewer values than expected");
    return pos + 1;
  }

  public static Object getFromPos(Object values, int pos)
  {
    // Position 1 reads the first value; position 0 would index -1.
    return ((Values) values).values[pos - 1];
  }

  /** The value before pos, which must be the last. */
  public static Object getFromPosFinal(Object values, int pos)
  {
    // With two values only position 2 is final; position 1 throws.
    if (pos < ((Values) values).values.length)
      throw new IllegalArgumentException("more values than expected");
    return getFromPos(values, pos);
  }
}
