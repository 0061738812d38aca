package gnu.kawa.slib;

import gnu.kawa.functions.AddOp;
import gnu.lists.RAPair;
import gnu.mapping.Procedure;
import gnu.mapping.Values;

/** SRFI 101's random-access lists: a chain of RAPair cells, smaller trees
 * first, each tree holding 1, 3, 7, ... elements.
 */
public class ralists
{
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
    return AddOp.apply2(-1, n, Integer.valueOf(1));
  }

  /** n / 2, rounded down. */
  public static Object half(Object n)
  {
    return Integer.valueOf(Math.floorDiv(((Number) n).intValue(), 2));
  }

  /** Two values: element i of tree, whose subtrees hold mid elements each,
   * and the tree with that element replaced by (f element). */
  public static Object treeRef$SlUpdate(Object mid, Object tree, Object i,
					Object f)
  {
    Object[] old = new Object[1];
    Object updated = treeUpdate(((Number) mid).intValue(), tree,
				((Number) i).intValue(), (Procedure) f, old);
    return Values.values2(old[0], updated);
  }

  /** tree with element i replaced by (f element), which goes into old. */
  private static Object treeUpdate(int mid, Object tree, int i, Procedure f,
				   Object[] old)
  {
    if (i == 0 && ! (tree instanceof RAPair.Node))
      {
	old[0] = tree;
	return f.apply1(tree);
      }
    RAPair.Node node = (RAPair.Node) tree;
    if (i == 0)
      {
	old[0] = node.val;
	return new RAPair.Node(f.apply1(node.val), node.left, node.right);
      }
    int sub = Math.floorDiv(mid - 1, 2);
    if (i <= mid)
      return new RAPair.Node(node.val,
			     treeUpdate(sub, node.left, i - 1, f, old),
			     node.right);
    return new RAPair.Node(node.val, node.left,
			   treeUpdate(sub, node.right, i - 1 - mid, f, old));
  }
}
