package gnu.kawa.slib;

import static gnu.kawa.slib.TestLists.*;
import static org.junit.Assert.*;

import gnu.lists.LList;

import java.util.Arrays;

import org.junit.Test;

public class srfi1Test
{
  @Test
  public void lsetDifferenceKeepsWhatNoListHolds()
  {
    Object result = srfi1.lsetDifference$V(equal, list("a", "b", "c", "d", "e"),
					   list(list("a", "e", "i"), list("c")));
    assertEquals(Arrays.asList("b", "d"), elements(result));
  }

  @Test
  public void lsetDifferenceShortCuts()
  {
    LList lis1 = list("a", "b");
    assertSame(lis1, srfi1.lsetDifference$V(equal, lis1, list(LList.Empty)));
    assertSame(LList.Empty,
	       srfi1.lsetDifference$V(equal, lis1, list(list("c"), lis1)));
  }

  @Test
  public void compiledProcRefusesAWrongArgumentCount()
  {
    try
      {
	new ralists$frame().recr$Fn1.apply2("a", "b");
	fail();
      }
    catch (IllegalArgumentException ex)
      {
	assertEquals("call to 'recr' has the wrong number of arguments:"
		     + " 2 given, 1 expected", ex.getMessage());
      }
  }
}
