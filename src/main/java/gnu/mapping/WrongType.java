package gnu.mapping;

/** An argument of the wrong type given to a procedure.
 */
public class WrongType extends RuntimeException
{
  public WrongType(ClassCastException cause, String procedure, int argument,
		   Object value)
  {
    // argument counts from 1: "argument 1 (5) to 'stream-filter' has the wrong type".
    super("argument " + argument + " (" + value + ") to "
	  + describe(procedure) + " has the wrong type", cause);
  }

  static String describe(String procedure)
  {
    // A null name reads as "an anonymous procedure".
    return procedure == null ? "an anonymous procedure" : "'" + procedure + "'";
  }
}
