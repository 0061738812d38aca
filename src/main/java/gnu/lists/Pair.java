package gnu.lists;

/** A Scheme pair: a list's first element, its car, and the rest, its cdr.
 */
public class Pair extends LList
{
  /**
   * The car is final; only the cdr can change.
   */
  private final Object car;

  /**
   * Mutable so that select and append can link cells as they build.
   */
  private Object cdr;

  public Pair(Object car, Object cdr)
  {
    this.car = car;
    this.cdr = cdr;
  }

  public Object getCar()
  {
    return car;
  }

  public Object getCdr()
  {
    return cdr;
  }

  public void setCdr(Object cdr)
  {
    this.cdr = cdr;
  }
}
