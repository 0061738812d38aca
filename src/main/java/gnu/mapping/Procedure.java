package gnu.mapping;

/** A Scheme procedure: applyN takes any number of arguments, and the
 * shorter forms hand theirs on to it.
 */
public abstract class Procedure
{
  /**
   * Every short form ends in applyN, so a subclass needs to define only that.
   */
  public Object apply0()
  {
    return applyN(new Object[0]);
  }

  public Object apply1(Object arg1)
  {
    return applyN(new Object[] { arg1 });
  }

  public Object apply2(Object arg1, Object arg2)
  {
    return applyN(new Object[] { arg1, arg2 });
  }

  public abstract Object applyN(Object[] args);
}
