package gnu.kawa.slib;

import gnu.expr.KawaConvert;
import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.lists.Sequences;
import gnu.mapping.Procedure;
import gnu.mapping.Values;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Function;
import java.util.function.Predicate;

/** SRFI 1's lset procedures, with the list procedures that they rest on.
 * An equality procedure eq is called as (eq x y), x from lis1 where there
 * is one.
 */
public class srfi1
{
  /** Whether pred is true of the lists' elements, taken a position at a
   * time until the shortest list ends: its last value, else #f. */
  public static Object every$V(Procedure pred, Object lis1, LList lists)
  {
    // cars moves these tails on as it reads them.
    Object[] tails = tails(lis1, lists);
    // With no elements at all the answer is #t.
    Object result = Boolean.TRUE;
    for (Object[] args; (args = cars(tails, 0)) != null; )
      {
	result = pred.applyN(args);
	// Stops at the first false value and returns it.
	if (! KawaConvert.isTrue(result))
	  return result;
      }
    return result;
  }

  /** (kons elem ... ans) over the lists' elements, ans starting as knil. */
  public static Object fold$V(Procedure kons, Object knil, Object lis1,
			      LList lists)
  {
    // cars leaves one extra slot for ans: (fold + 0 '(1 2)) calls (+ 1 0), then (+ 2 1), giving 3.
    Object[] tails = tails(lis1, lists);
    Object ans = knil;
    for (Object[] args; (args = cars(tails, 1)) != null; )
      {
	args[args.length - 1] = ans;
	ans = kons.applyN(args);
      }
    return ans;
  }

  /** The elements of lis that pred accepts, in order, in a new list. */
  public static LList filter(Procedure pred, Object lis)
  {
    // Always new cells; lis is left as it is.
    return select(lis, x -> KawaConvert.isTrue(pred.apply1(x)));
  }

  /** Two values: the elements of lis1 in none of the lists, and those in
   * one of them. */
  public static Object lsetDiff$PlIntersection$V(Procedure eq, Object lis1,
						 LList lists)
  {
    // When none of the lists is a pair, nothing can match: all of lis1 differs, none is shared.
    if (select(lists, lis -> lis instanceof Pair) == LList.Empty)
      return Values.values2(lis1, LList.Empty);
    // lis1 among the lists, by identity: every element is in it.
    if (memq(lis1, lists))
      return Values.values2(LList.Empty, lis1);
    // eq runs twice per element, once for each result.
    return Values.values2(select(lis1, x -> ! inAny(x, lists, eq)),
			  select(lis1, x -> inAny(x, lists, eq)));
  }

  /** The elements of lis1 that are in every one of the lists. */
  public static Object lsetIntersection$V(Procedure eq, Object lis1,
					  LList lists)
  {
    return intersection(lis1, lists, others ->
      {
	srfi1$frame24 frame = new srfi1$frame24();
	frame.lists = others;
	frame.compare = eq;
	return frame.containsInAllProc;
      });
  }

  /** lset-intersection!, which SRFI 1 allows, and does not require, to
   * reuse lis1's cells. */
  public static Object lsetIntersection$Ex$V(Procedure eq, Object lis1,
					     LList lists)
  {
    // Shares intersection with the version without !, so lis1 is never modified; the result may be
    // lis1 itself.
    return intersection(lis1, lists, others ->
      {
	srfi1$frame26 frame = new srfi1$frame26();
	frame.lists = others;
	frame.compare = eq;
	return frame.containsInAllProc;
      });
  }

  /** The elements of lis1 that are in none of the lists. */
  public static Object lsetDifference$V(Procedure eq, Object lis1,
					LList lists)
  {
    return difference(lis1, lists, others ->
      {
	srfi1$frame28 frame = new srfi1$frame28();
	frame.lists = others;
	frame.compare = eq;
	return frame.everyOverProc;
      });
  }

  /** lset-difference!, which SRFI 1 allows, and does not require, to reuse
   * lis1's cells. */
  public static Object lsetDifference$Ex$V(Procedure eq, Object lis1,
					   LList lists)
  {
    // Shares difference with the version without !, so lis1 is never modified; the result may be
    // lis1 itself.
    return difference(lis1, lists, others ->
      {
	srfi1$frame30 frame = new srfi1$frame30();
	frame.lists = others;
	frame.compare = eq;
	return frame.everyOverProc;
      });
  }

  /** The elements that are in an odd number of the lists. */
  public static Object lsetXor$V(Procedure eq, LList lists)
  {
    srfi1$frame32 frame = new srfi1$frame32();
    frame.compare = eq;
    // No lists give (); fold hands the procedure (next list, result so far).
    return reduce(frame.symmetricDifferenceProc, LList.Empty, lists);
  }

  /** (f elem ans) over the list's elements after the first, ans starting
   * as the first; ridentity for the empty list. */
  public static Object reduce(Procedure f, Object ridentity, Object list)
  {
    // A single list comes back itself, and f is never called.
    if (! (list instanceof Pair))
      return ridentity;
    Pair first = (Pair) list;
    return fold$V(f, first.getCar(), first.getCdr(), LList.Empty);
  }

  /** lset-intersection with its short cuts: the elements of lis1 that
   * containsInAll, made for the lists other than lis1, accepts. */
  private static Object intersection(Object lis1, LList lists,
				     Function<LList, Procedure> containsInAll)
  {
    // Lists that are lis1 itself are dropped: they hold every element of lis1.
    LList others = select(lists, lis -> lis != lis1);
    // An empty list among the others makes the answer empty before eq is ever called.
    if (select(others, lis -> ! (lis instanceof Pair)) != LList.Empty)
      return LList.Empty;
    // With no others left, the answer is lis1 itself, not a copy.
    if (others == LList.Empty)
      return lis1;
    return filter(containsInAll.apply(others), lis1);
  }

  /** lset-difference with its short cuts: the elements of lis1 that
   * inNone, made for the lists that are not empty, accepts. */
  private static Object difference(Object lis1, LList lists,
				   Function<LList, Procedure> inNone)
  {
    // Empty lists remove nothing, so they are dropped.
    LList others = select(lists, lis -> lis instanceof Pair);
    // Nothing to remove: lis1 itself comes back, not a copy.
    if (others == LList.Empty)
      return lis1;
    // lis1 among the others removes all of its elements.
    if (memq(lis1, others))
      return LList.Empty;
    return filter(inNone.apply(others), lis1);
  }

  /** Whether x is, by eq?, an element of list. */
  private static boolean memq(Object x, Object list)
  {
    for (Iterator<Object> it = Sequences.getIterator(list); it.hasNext(); )
      if (it.next() == x)
	return true;
    return false;
  }

  /** Whether (eq x y) is true of an element y of one of the lists. */
  private static boolean inAny(Object x, Object lists, Procedure eq)
  {
    for (Iterator<Object> it = Sequences.getIterator(lists); it.hasNext(); )
      if (KawaConvert.isTrue(kawa.lib.lists.member(x, it.next(), eq)))
	return true;
    return false;
  }

  /** The elements of lis that test accepts, in order, in a new list. */
  private static LList select(Object lis, Predicate<Object> test)
  {
    // Appends at tail, so one pass keeps the order; tail is null until an element is accepted.
    LList head = LList.Empty;
    Pair tail = null;
    for (Iterator<Object> it = Sequences.getIterator(lis); it.hasNext(); )
      {
	Object x = it.next();
	if (! test.test(x))
	  continue;
	Pair cell = new Pair(x, LList.Empty);
	if (tail == null)
	  head = cell;
	else
	  tail.setCdr(cell);
	tail = cell;
      }
    return head;
  }

  /** lis1, then the lists in lists, in an array. */
  private static Object[] tails(Object lis1, LList lists)
  {
    ArrayList<Object> all = new ArrayList<>();
    all.add(lis1);
    for (Iterator<Object> it = Sequences.getIterator(lists); it.hasNext(); )
      all.add(it.next());
    return all.toArray();
  }

  /** The cars of the tails, with extra places after them, each tail moved
   * on to its cdr; null once one of them has ended. */
  private static Object[] cars(Object[] tails, int extra)
  {
    // The extra slots stay null for the caller to fill.
    Object[] cars = new Object[tails.length + extra];
    for (int i = 0; i < tails.length; i++)
      {
	if (! (tails[i] instanceof Pair))
	  return null;
	cars[i] = ((Pair) tails[i]).getCar();
	tails[i] = ((Pair) tails[i]).getCdr();
      }
    return cars;
  }
}
