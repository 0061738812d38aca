package kawa.lib;

import gnu.expr.KawaConvert;
import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.mapping.Procedure;

/** The list procedures of Scheme that the library modules call.
 */
public class lists
{
  /** The first tail of list whose car c makes (equal x c) true, else #f. */
  public static Object member(Object x, Object list, Procedure equal)
  {
    // Walks only pairs, so an improper tail ends the search.
    for (Object tail = list; tail instanceof Pair; tail = ((Pair) tail).getCdr())
      if (KawaConvert.isTrue(equal.apply2(x, ((Pair) tail).getCar())))
	return tail;
    return Boolean.FALSE;
  }

  public static Pair cons(Object car, Object cdr)
  {
    return new Pair(car, cdr);
  }

  public static boolean isNull(Object x)
  {
    // Identity test against the one Empty list.
    return x == LList.Empty;
  }

  public static boolean isPair(Object x)
  {
    return x instanceof Pair;
  }

  public static Object car(Pair pair)
  {
    return pair.getCar();
  }
}
