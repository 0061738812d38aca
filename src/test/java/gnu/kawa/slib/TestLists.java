/*
 * Builds Scheme lists from Java arguments and reads any sequence back into a Java list, so tests
 * can compare results with assertEquals.
 */
package gnu.kawa.slib;

import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.lists.Sequences;
import gnu.mapping.Procedure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Lists and procedures for the tests, made and read from Java.
 */
class TestLists
{
  /** Scheme's equal?, on Java values. */
  static final Procedure equal = new Procedure()
    {
      public Object applyN(Object[] args)
      {
	return args[0].equals(args[1]);
      }
    };

  static LList list(Object... elements)
  {
    LList list = LList.Empty;
    // Walks the arguments backwards, putting each in front of the list built so far, so list("a",
    // "b") makes (b) and then (a b), in argument order.
    for (int i = elements.length; --i >= 0; )
      list = new Pair(elements[i], list);
    return list;
  }

  static List<Object> elements(Object list)
  {
    List<Object> elements = new ArrayList<>();
    for (Iterator<Object> it = Sequences.getIterator(list); it.hasNext(); )
      elements.add(it.next());
    return elements;
  }
}
