package gnu.kawa.functions;

/** Scheme's numeric comparisons, on integers.
 */
public class NumberCompare
{
  public static boolean $Ls(Object a, Object b)
  {
    // Compared as longs, so fractional parts are dropped first.
    return ((Number) a).longValue() < ((Number) b).longValue();
  }
}
