package gnu.expr;

/** Conversions of Scheme values to Java ones.
 */
public class KawaConvert
{
  /** Scheme truth: every value but #f is true. */
  public static boolean isTrue(Object value)
  {
    // Compared by identity: only the Boolean.FALSE instance counts as false.
    return value != Boolean.FALSE;
  }
}
