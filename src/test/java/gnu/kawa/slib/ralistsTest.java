/*
 * Tests the random-access list procedures map, for-each and list-ref/update on RAPair chains built
 * by hand, then flattened back into Java lists. Each RAPair holds a size, a tree and a rest.
 * elements() follows the rest chain, and addTree puts a node's value before its left and right
 * subtrees, which gives list order for the trees built here. list-ref/update returns two values:
 * the old element, then the new list.
 */
package gnu.kawa.slib;

import static gnu.kawa.slib.TestLists.list;
import static org.junit.Assert.*;

import gnu.lists.LList;
import gnu.lists.RAPair;
import gnu.mapping.Procedure;
import gnu.mapping.Values;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ralistsTest
{
  static final Procedure plus = new Procedure()
    {
      public Object applyN(Object[] args)
      {
	int sum = 0;
	for (Object arg : args)
	  sum += (Integer) arg;
	return sum;
      }
    };

  /** (a b c d) as a random-access list: a tree of 1, then one of 3. */
  static RAPair four(Object a, Object b, Object c, Object d)
  {
    // The first RAPair has size 1 and holds a alone. The second has size 3 and holds a Node whose
    // value b comes before its subtrees c and d.
    return new RAPair(1, a, new RAPair(3, new RAPair.Node(b, c, d), LList.Empty));
  }

  static List<Object> elements(Object ls)
  {
    List<Object> elements = new ArrayList<>();
    // Stops at the first rest that is not an RAPair, such as LList.Empty.
    for (Object l = ls; l instanceof RAPair; l = ((RAPair) l).rest)
      addTree(((RAPair) l).tree, elements);
    return elements;
  }

  static void addTree(Object tree, List<Object> elements)
  {
    // Anything that is not a Node is a single element, the whole of a size-1 tree or a leaf.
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

  @Test
  public void mapOverTwoLists()
  {
    // The first list is passed on its own and the other lists as one Scheme list; plus adds the
    // elements at each position, so 1 + 10 gives 11.
    Object sums = ralists.map$V(plus, four(1, 2, 3, 4), list(four(10, 20, 30, 40)));
    assertEquals(Arrays.asList(11, 22, 33, 44), elements(sums));
    // Empty lists map to LList.Empty itself, checked by identity.
    assertSame(LList.Empty, ralists.map$V(plus, LList.Empty, LList.Empty));
  }

  @Test
  public void forEachCallsInListOrder()
  {
    List<Object> calls = new ArrayList<>();
    ralists.forEach$V(new Procedure()
      {
	public Object applyN(Object[] args)
	{
	  // Records each call's arguments in order, so the assertion checks both the pairing of
	  // elements and the call order.
	  return calls.add(Arrays.asList(args));
	}
      }, four(1, 2, 3, 4), list(four("a", "b", "c", "d")));
    assertEquals(Arrays.asList(Arrays.asList(1, "a"), Arrays.asList(2, "b"),
			       Arrays.asList(3, "c"), Arrays.asList(4, "d")),
		 calls);
  }

  @Test
  public void listRefUpdate()
  {
    RAPair ls = four("a", "b", "c", "d");
    // Index 2 is c, inside the size-3 tree; update("c") checks that it receives c and returns x.
    Object both = ralists.listRef$SlUpdate(ls, 2, update("c"));
    assertEquals("c", Values.getFromPos(both, 1));
    assertEquals(Arrays.asList("a", "b", "x", "d"),
		 elements(Values.getFromPosFinal(both, 2)));
    // ls still holds c, so the update leaves the original list unchanged.
    assertEquals(Arrays.asList("a", "b", "c", "d"), elements(ls));
  }

  @Test
  public void listRefUpdateInEachPlace()
  {
    // a tree of 1, then one of 7: its value, the left tree's, the right's
    RAPair ls = new RAPair(1, 0, new RAPair(7, new RAPair.Node(1,
	new RAPair.Node(2, 3, 4), new RAPair.Node(5, 6, 7)), LList.Empty));
    // These indices cover the size-1 tree (0), the root value (1), the left node's value (2), a
    // left leaf (4) and both right leaves (6, 7).
    for (int i : new int[] { 0, 1, 2, 4, 6, 7 })
      {
	Object both = ralists.listRef$SlUpdate(ls, i, update(i));
	assertEquals(i, Values.getFromPos(both, 1));
	List<Object> expected = new ArrayList<>(elements(ls));
	// Each element equals its index, so the expected list is the original with x at position i.
	expected.set(i, "x");
	assertEquals(expected, elements(Values.getFromPosFinal(both, 2)));
      }
  }

  /** A procedure that expects old and returns x. */
  static Procedure update(Object old)
  {
    return new Procedure()
      {
	public Object applyN(Object[] args)
	{
	  // Fails the test if the procedure is called with anything but the expected old element.
	  assertEquals(old, args[0]);
	  return "x";
	}
      };
  }
}
