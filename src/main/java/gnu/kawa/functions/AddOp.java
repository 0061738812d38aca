package gnu.kawa.functions;

/** Scheme's + and -, on integers.
 */
public class AddOp
{
  /** a + sign * b. */
  public static Object apply2(int sign, Object a, Object b)
  {
    // Both are narrowed to int, and the sum wraps on overflow.
    return Integer.valueOf(((Number) a).intValue()
			   + sign * ((Number) b).intValue());
  }
}
