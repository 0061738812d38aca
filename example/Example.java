/*
 * Builds Scheme lists, random-access lists and streams by hand, passes them to the srfi1, ralists
 * and StreamsDerived procedures, and prints each result. Random-access results are flattened by
 * elements and addTree, and streams are read by streamElements, so print only ever walks Pair
 * lists.
 */
import gnu.kawa.slib.Stream;
import gnu.kawa.slib.StreamPair;
import gnu.kawa.slib.StreamPromise;
import gnu.kawa.slib.StreamsDerived;
import gnu.kawa.slib.StreamsPrimitive;
import gnu.kawa.slib.ralists;
import gnu.kawa.slib.srfi1;
import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.lists.RAPair;
import gnu.lists.Sequences;
import gnu.mapping.Procedure;
import gnu.mapping.Values;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Calls each procedure of the library modules once, on small lists of its
 * own, and prints what comes back.
 */
public class Example
{
  static final Procedure equal = new Procedure()
    {
      public Object applyN(Object[] args)
      {
	return args[0].equals(args[1]);
      }
    };

  static final Procedure plus = new Procedure()
    {
      public Object applyN(Object[] args)
      {
	return (Integer) args[0] + (Integer) args[1];
      }
    };

  public static void main(String[] args)
  {
    LList vowels = list("a", "e", "i", "o", "u");
    LList letters = list("a", "b", "c", "d", "e");
    print("lset-intersection", srfi1.lsetIntersection$V(equal, list("a", "b", "c", "d"),
							  list(list("c", "a", "e"))));
    print("lset-intersection!", srfi1.lsetIntersection$Ex$V(equal, letters, list(vowels)));
    // vowels is a non-empty list and a different object from letters, so difference skips both
    // short cuts and filters letters.
    print("lset-difference", srfi1.lsetDifference$V(equal, letters, list(vowels)));
    print("lset-difference!", srfi1.lsetDifference$Ex$V(equal, letters, list(vowels)));
    // reduce takes letters as the first answer and folds over (vowels), so the xor procedure is
    // called once, as (f vowels letters).
    print("lset-xor", srfi1.lsetXor$V(equal, list(letters, vowels)));

    // (1 2 3 4) and (10 20 30 40): a tree of 1, then one of 3
    RAPair ones = new RAPair(1, 1, new RAPair(3, new RAPair.Node(2, 3, 4), LList.Empty));
    RAPair tens = new RAPair(1, 10, new RAPair(3, new RAPair.Node(20, 30, 40), LList.Empty));
    print("map", elements(ralists.map$V(plus, ones, list(tens))));
    System.out.print("for-each:");
    // With LList.Empty as lss, forEach walks tens alone, printing each element after a space.
    ralists.forEach$V(new Procedure()
      {
	public Object applyN(Object[] args)
	{
	  System.out.print(" " + args[0]);
	  return Boolean.TRUE;
	}
      }, tens, LList.Empty);
    System.out.println();
    // Index 2, counted from 0, is the third element of ones, 3, read in preorder from the trees
    // (1) and (2 3 4); f multiplies it by 100.
    Object both = ralists.listRef$SlUpdate(ones, 2, new Procedure()
      {
	public Object applyN(Object[] args)
	{
	  return (Integer) args[0] * 100;
	}
      });
    // Position 1 lies after the first value, so this reads the old element; getFromPosFinal at 2
    // reads the second value and checks that none follows it.
    System.out.println("list-ref/update: " + Values.getFromPos(both, 1));
    print("  new list", elements(Values.getFromPosFinal(both, 2)));

    print("stream-drop-while", streamElements(StreamsDerived.streamDropWhile(new Procedure()
      {
	public Object applyN(Object[] args)
	{
	  return (Integer) args[0] < 3;
	}
      }, range(1, 7))));
    print("stream-filter", streamElements(StreamsDerived.streamFilter(new Procedure()
      {
	public Object applyN(Object[] args)
	{
	  return (Integer) args[0] % 2 == 0;
	}
      }, range(1, 7))));
  }

  static LList list(Object... elements)
  {
    LList list = LList.Empty;
    for (int i = elements.length; --i >= 0; )
      list = new Pair(elements[i], list);
    return list;
  }

  /** The integers from n up to end, excluded, as a stream. */
  static Stream range(int n, int end)
  {
    if (n == end)
      return StreamsPrimitive.stream_null;
    // The car promise is eager and yields n; the cdr promise is lazy, so range(n + 1, end) runs
    // only when the cdr is forced, and the promise takes on that stream's value.
    return new StreamPair(new StreamPromise(new Procedure()
      {
	public Object applyN(Object[] args)
	{
	  return n;
	}
      }, false), new StreamPromise(new Procedure()
      {
	public Object applyN(Object[] args)
	{
	  return range(n + 1, end);
	}
      }, true));
  }

  /** The elements of a finite stream, as a list. */
  static LList streamElements(Object strm)
  {
    List<Object> elements = new ArrayList<>();
    // streamCdr hands back the cdr promise unforced; the next isStreamPair forces it, and the loop
    // ends on the empty list.
    for (Object s = strm; StreamsPrimitive.isStreamPair(s); s = StreamsPrimitive.streamCdr(s))
      elements.add(StreamsPrimitive.streamCar(s));
    return list(elements.toArray());
  }

  /** The elements of a random-access list, as a list. */
  static LList elements(Object ls)
  {
    List<Object> elements = new ArrayList<>();
    for (Object l = ls; l instanceof RAPair; l = ((RAPair) l).rest)
      addTree(((RAPair) l).tree, elements);
    return list(elements.toArray());
  }

  /**
   * Adds a tree's elements in preorder: a node's val, then its left and right subtrees, so Node(2,
   * 3, 4) gives 2, 3, 4; anything that is not a Node counts as one element.
   */
  static void addTree(Object tree, List<Object> elements)
  {
    if (! (tree instanceof RAPair.Node))
      {
	elements.add(tree);
	return;
      }
    RAPair.Node node = (RAPair.Node) tree;
    elements.add(node.val);
    addTree(node.left, elements);
    addTree(node.right, elements);
  }

  static void print(String name, Object list)
  {
    StringBuilder text = new StringBuilder(name + ": (");
    // A space goes between elements but not after the last; an empty or non-Pair value prints as
    // ().
    for (Iterator<Object> it = Sequences.getIterator(list); it.hasNext(); )
      text.append(it.next()).append(it.hasNext() ? " " : "");
    System.out.println(text.append(")"));
  }
}
