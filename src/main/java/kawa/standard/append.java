/*
 * Copies the cells of every list but the last into one new chain that ends at the last list, which
 * is shared and not copied.
 */
package kawa.standard;

import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.lists.Sequences;

import java.util.Iterator;

/** Scheme's append: the lists' elements in one list, which shares the last.
 */
public class append
{
  public static Object append$V(Object[] lists)
  {
    if (lists.length == 0)
      return LList.Empty;
    Object head = lists[lists.length - 1];
    Pair tail = null;
    for (int i = 0; i < lists.length - 1; i++)
      for (Iterator<Object> it = Sequences.getIterator(lists[i]); it.hasNext(); )
	{
	  // The cdr starts as the last list and is replaced when a later cell follows.
	  Pair cell = new Pair(it.next(), lists[lists.length - 1]);
	  if (tail == null)
	    head = cell;
	  else
	    tail.setCdr(cell);
	  tail = cell;
	}
    return head;
  }
}
