/*
 * Tests the SRFI-1 lset procedures called from Java. The equal procedure compares with equals, and
 * the lists after lis1 are passed as one Scheme list. Besides checking results, several tests
 * check by identity that short cuts return lis1 or LList.Empty itself. The last test checks the
 * error message of a ralists frame procedure that is called with the wrong number of arguments.
 */
package gnu.kawa.slib;

import static gnu.kawa.slib.TestLists.*;
import static org.junit.Assert.*;

import gnu.lists.LList;
import gnu.mapping.Values;

import java.util.Arrays;

import org.junit.Test;

public class srfi1Test
{
  @Test
  public void lsetDifferenceKeepsWhatNoListHolds()
  {
    // a and e are in the first list to remove and c is in the second, so b and d remain, in lis1's
    // order.
    Object result = srfi1.lsetDifference$V(equal, list("a", "b", "c", "d", "e"),
					   list(list("a", "e", "i"), list("c")));
    assertEquals(Arrays.asList("b", "d"), elements(result));
  }

  @Test
  public void lsetDifferenceShortCuts()
  {
    LList lis1 = list("a", "b");
    // With only an empty list to remove, the result is lis1 itself.
    assertSame(lis1, srfi1.lsetDifference$V(equal, lis1, list(LList.Empty)));
    // Removing lis1 from itself leaves nothing, and the test expects exactly LList.Empty.
    assertSame(LList.Empty,
	       srfi1.lsetDifference$V(equal, lis1, list(list("c"), lis1)));
  }

  @Test
  public void lsetDifferenceEx()
  {
    // Removing b and c leaves a, the same answer the non-$Ex form would give.
    Object result = srfi1.lsetDifference$Ex$V(equal, list("a", "b", "c"),
					      list(list("b"), list("c", "d")));
    assertEquals(Arrays.asList("a"), elements(result));
  }

  @Test
  public void lsetIntersectionKeepsWhatEveryListHolds()
  {
    // Only a and c appear in all three lists, and they come out in lis1's order.
    Object result = srfi1.lsetIntersection$V(equal, list("a", "b", "c", "d"),
					     list(list("c", "a", "e"), list("a", "c")));
    assertEquals(Arrays.asList("a", "c"), elements(result));
  }

  @Test
  public void lsetIntersectionEx()
  {
    Object result = srfi1.lsetIntersection$Ex$V(equal, list("a", "b", "c"),
					       list(list("b", "c", "d")));
    assertEquals(Arrays.asList("b", "c"), elements(result));
  }

  @Test
  public void lsetIntersectionShortCuts()
  {
    LList lis1 = list("a", "b");
    // Any empty list makes the intersection exactly LList.Empty.
    assertSame(LList.Empty, srfi1.lsetIntersection$V(equal, lis1,
						       list(list("a"), LList.Empty)));
    // Intersecting with lis1 itself returns lis1 unchanged.
    assertSame(lis1, srfi1.lsetIntersection$V(equal, lis1, list(lis1)));
  }

  @Test
  public void lsetXor()
  {
    Object result = srfi1.lsetXor$V(equal, list(list("a", "b", "c", "d", "e"),
						list("a", "e", "i", "o", "u")));
    // The expected order puts the second list's leftovers first, reversed as u, o, i, and then b,
    // c, d from the first list.
    assertEquals(Arrays.asList("u", "o", "i", "b", "c", "d"), elements(result));
  }

  @Test
  public void lsetXorBranches()
  {
    // a - b empty, then a and b disjoint, then no list at all
    assertEquals(Arrays.asList("c"),
		 elements(srfi1.lsetXor$V(equal, list(list("a", "b"),
						      list("a", "b", "c")))));
    // With disjoint lists the expected result is c, followed by a and b.
    assertEquals(Arrays.asList("c", "a", "b"),
		 elements(srfi1.lsetXor$V(equal, list(list("a", "b"),
						      list("c")))));
    assertSame(LList.Empty, srfi1.lsetXor$V(equal, LList.Empty));
  }

  @Test
  public void lsetDiffPlusIntersection()
  {
    LList lis1 = list("a", "b", "c");
    Object both = srfi1.lsetDiff$PlIntersection$V(equal, lis1,
						  list(list("b"), list("c", "d")));
    assertEquals(Arrays.asList("a"), elements(Values.getFromPos(both, 1)));
    assertEquals(Arrays.asList("b", "c"), elements(Values.getFromPosFinal(both, 2)));
    // With nothing to remove, the difference is lis1 itself and the intersection is exactly
    // LList.Empty.
    Object none = srfi1.lsetDiff$PlIntersection$V(equal, lis1, list(LList.Empty));
    assertSame(lis1, Values.getFromPos(none, 1));
    assertSame(LList.Empty, Values.getFromPosFinal(none, 2));
    // Against itself, the two results swap roles: the difference is empty and the intersection is
    // lis1.
    Object self = srfi1.lsetDiff$PlIntersection$V(equal, lis1, list(lis1));
    assertSame(LList.Empty, Values.getFromPos(self, 1));
    assertSame(lis1, Values.getFromPosFinal(self, 2));
  }

  @Test
  public void compiledProcRefusesAWrongArgumentCount()
  {
    try
      {
	// recrProc expects one argument, so a call with two must throw before fail() is reached.
	new ralists$frame().recrProc.apply2("a", "b");
	fail();
      }
    catch (IllegalArgumentException ex)
      {
	assertEquals("call to 'recr' has the wrong number of arguments:"
		     + " 2 given, 1 expected", ex.getMessage());
      }
  }
}
