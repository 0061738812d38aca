package gnu.lists;

/** A Scheme list: the empty list, Empty, or a Pair.
 */
public class LList
{
  /**
   * The only empty list: code tests for it with ==.
   */
  public static final LList Empty = new LList();

  LList()
  {
  }
}
