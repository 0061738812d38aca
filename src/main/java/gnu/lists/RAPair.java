package gnu.lists;

/** A cell of a SRFI 101 random-access list: a complete binary tree of size
 * elements, and the rest of the list, the empty list or another RAPair.
 */
public class RAPair
{
  /**
   * 1, 3, 7, ..., always one less than a power of two.
   */
  public final int size;

  public final Object tree;

  public final Object rest;

  public RAPair(int size, Object tree, Object rest)
  {
    this.size = size;
    this.tree = tree;
    this.rest = rest;
  }

  /** A tree of more than one element: its first element, then the trees
   * that hold the others, the left one first. */
  public static class Node
  {
    public final Object val;

    public final Object left;

    public final Object right;

    /**
     * Trees of one element are the plain element, never a Node; Node(2, 3, 4) holds 2, 3, 4 in
     * index order.
     */
    public Node(Object val, Object left, Object right)
    {
      this.val = val;
      this.left = left;
      this.right = right;
    }
  }
}
