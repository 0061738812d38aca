package kawa.standard;

import gnu.lists.Sequences;
import gnu.mapping.Procedure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/** The Scheme procedures that the library modules take as values.
 */
public class Scheme
{
  /** (apply f arg ... list): f applied to the args, then list's elements. */
  public static final Procedure apply = new Procedure()
    {
      public Object applyN(Object[] args)
      {
	// args[0] is the procedure and the last argument is the list; fewer than two arguments make
	// subList throw. (apply f 1 '(2 3)) calls f with 1, 2, 3.
	ArrayList<Object> all
	  = new ArrayList<>(Arrays.asList(args).subList(1, args.length - 1));
	for (Iterator<Object> it = Sequences.getIterator(args[args.length - 1]);
	     it.hasNext(); )
	  all.add(it.next());
	return ((Procedure) args[0]).applyN(all.toArray());
      }
    };
}
