package gnu.kawa.slib;

import gnu.kawa.functions.AddOp;
import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.lists.RAPair;
import gnu.lists.Sequences;
import gnu.mapping.Procedure;
import gnu.mapping.Values;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Function;

/** SRFI 101's random-access lists: a chain of RAPair cells, smaller trees
 * first, each tree holding 1, 3, 7, ... elements.
 */
public class ralists
{
  /** f applied to the elements of ls and of the lists in lss, which have
   * the same length, position by position, as a new list. */
  public static Object map$V(Procedure f, Object ls, LList lss)
  {
    // The lists go in one list, so that mapKons can walk their cells in step.
    return mapKons(f, new Pair(ls, lss));
  }

  /** f called on the elements of ls and of the lists in lss, position by
   * position, in order. */
  public static void forEach$V(Procedure f, Object ls, LList lss)
  {
    // Ends when ls's chain ends; a shorter list in lss then fails the RAPair cast in konsParts.
    for (Object kons = new Pair(ls, lss);
	 ((Pair) kons).getCar() instanceof RAPair;
	 kons = konsParts(kons, ralists::konsRest))
      treeForEach$SlN(f, konsParts(kons, ralists::konsTree));
  }

  /** Two values: element i of ls, and a new list whose element i is
   * (f element). */
  public static Object listRef$SlUpdate(Object ls, Object i, Procedure f)
  {
    // Each call has its own frame for f.
    ralists$frame2 frame = new ralists$frame2();
    frame.f = f;
    return frame.recr(ls, i);
  }

  /** f applied to the elements of the trees ts, of one shape, position by
   * position, as a new tree. */
  public static Object treeMap$SlN(Object f, Object ts)
  {
    ralists$frame frame = new ralists$frame();
    frame.f = f;
    return frame.recr(ts);
  }

  /** f called on the elements of the trees ts, position by position. */
  public static void treeForEach$SlN(Object f, Object ts)
  {
    ralists$frame0 frame = new ralists$frame0();
    frame.f = f;
    frame.recr(ts);
  }

  /** map$V over the list kons of lists' cells. */
  private static Object mapKons(Procedure f, Object kons)
  {
    // Only the first list's cell decides whether to go on, and its size is copied.
    Object first = ((Pair) kons).getCar();
    if (! (first instanceof RAPair))
      return LList.Empty;
    // The trees are mapped shape for shape, so the new list has the same cells as ls.
    return new RAPair(((RAPair) first).size,
		      treeMap$SlN(f, konsParts(kons, ralists::konsTree)),
		      mapKons(f, konsParts(kons, ralists::konsRest)));
  }

  /** The part of each RAPair cell in the list kons, as a new list. */
  private static LList konsParts(Object kons, Function<RAPair, Object> part)
  {
    // Collected first, then consed from the end, so the parts keep the lists' order.
    ArrayList<Object> parts = new ArrayList<>();
    for (Iterator<Object> it = Sequences.getIterator(kons); it.hasNext(); )
      parts.add(part.apply((RAPair) it.next()));
    LList list = LList.Empty;
    for (int i = parts.size(); --i >= 0; )
      list = new Pair(parts.get(i), list);
    return list;
  }

  public static Object nodeVal(RAPair.Node node)
  {
    return node.val;
  }

  public static Object nodeLeft(RAPair.Node node)
  {
    return node.left;
  }

  public static Object nodeRight(RAPair.Node node)
  {
    return node.right;
  }

  public static Object konsTree(RAPair kons)
  {
    return kons.tree;
  }

  public static Object konsRest(RAPair kons)
  {
    return kons.rest;
  }

  public static Object sub1(Object n)
  {
    // Goes through AddOp, so the result is an int Integer.
    return AddOp.apply2(-1, n, Integer.valueOf(1));
  }

  /** n / 2, rounded down. */
  public static Object half(Object n)
  {
    // floorDiv rounds toward negative infinity: half of 7 is 3, half of -3 is -2.
    return Integer.valueOf(Math.floorDiv(((Number) n).intValue(), 2));
  }

  /** Two values: element i of tree, whose subtrees hold mid elements each,
   * and the tree with that element replaced by (f element). */
  public static Object treeRef$SlUpdate(Object mid, Object tree, Object i,
					Object f)
  {
    // A one-slot array carries the old element back out of the recursion beside the new tree.
    Object[] old = new Object[1];
    Object updated = treeUpdate(((Number) mid).intValue(), tree,
				((Number) i).intValue(), (Procedure) f, old);
    return Values.values2(old[0], updated);
  }

  /** tree with element i replaced by (f element), which goes into old. */
  private static Object treeUpdate(int mid, Object tree, int i, Procedure f,
				   Object[] old)
  {
    // A leaf is reached only at index 0; i must be below the tree's size, or the cast below fails.
    if (i == 0 && ! (tree instanceof RAPair.Node))
      {
	old[0] = tree;
	return f.apply1(tree);
      }
    RAPair.Node node = (RAPair.Node) tree;
    if (i == 0)
      {
	old[0] = node.val;
	// Only the nodes on the path are rebuilt; the untouched subtrees are shared with tree.
	return new RAPair.Node(f.apply1(node.val), node.left, node.right);
      }
    // The size of each subtree one level down: mid 3 gives 1, mid 1 gives 0.
    int sub = Math.floorDiv(mid - 1, 2);
    // Indexes 1 to mid are in the left tree, the rest in the right: in a tree of 7 (mid 3), index
    // 5 is the right tree's index 1.
    if (i <= mid)
      return new RAPair.Node(node.val,
			     treeUpdate(sub, node.left, i - 1, f, old),
			     node.right);
    return new RAPair.Node(node.val, node.left,
			   treeUpdate(sub, node.right, i - 1 - mid, f, old));
  }
}
