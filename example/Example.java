import gnu.kawa.slib.srfi1;
import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.lists.Sequences;
import gnu.mapping.Procedure;

import java.util.Iterator;

/** Calls each job of the library modules once, on small lists of its own,
 * and prints what comes back.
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

  public static void main(String[] args)
  {
    LList vowels = list("a", "e", "i", "o", "u");
    LList letters = list("a", "b", "c", "d", "e");
    print("lset-intersection", srfi1.lsetIntersection$V(equal, list("a", "b", "c", "d"),
							  list(list("c", "a", "e"))));
    print("lset-intersection!", srfi1.lsetIntersection$Ex$V(equal, letters, list(vowels)));
    print("lset-difference", srfi1.lsetDifference$V(equal, letters, list(vowels)));
    print("lset-difference!", srfi1.lsetDifference$Ex$V(equal, letters, list(vowels)));
    print("lset-xor", srfi1.lsetXor$V(equal, list(letters, vowels)));
  }

  static LList list(Object... elements)
  {
    LList list = LList.Empty;
    for (int i = elements.length; --i >= 0; )
      list = new Pair(elements[i], list);
    return list;
  }

  static void print(String job, Object list)
  {
    StringBuilder text = new StringBuilder(job + ": (");
    for (Iterator<Object> it = Sequences.getIterator(list); it.hasNext(); )
      text.append(it.next()).append(it.hasNext() ? " " : "");
    System.out.println(text.append(")"));
  }
}
