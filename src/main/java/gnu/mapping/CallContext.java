package gnu.mapping;

import java.util.Arrays;

/** The arguments of one call, as a check method takes them, and what it
 * found wrong with them.
 */
public class CallContext
{
  /** What matchError is given when an argument has the wrong type; the
   * low 16 bits hold the argument's index, from 0. */
  public static final int NO_MATCH_BAD_TYPE = 0xfff40000;

  /** What checkDone returns when arguments are missing or left over. */
  static final int NO_MATCH_WRONG_COUNT = 0xfff10000;

  /**
   * Four slots to start; addArg doubles them as needed.
   */
  Object[] args = new Object[4];

  int count;

  private int next;

  private int matchCode;

  /** A new context: each call has its own, so that a call made while a
   * procedure runs never disturbs its caller's arguments. */
  public static CallContext getInstance()
  {
    return new CallContext();
  }

  /**
   * Clears count, next and matchCode so the context can take a new call; old slots are just
   * overwritten.
   */
  public void reset()
  {
    count = 0;
    next = 0;
    matchCode = 0;
  }

  public void addArg(Object arg)
  {
    // Doubles: 4, 8, 16 slots.
    if (count == args.length)
      args = Arrays.copyOf(args, 2 * count);
    args[count++] = arg;
  }

  /** The next argument, or null when it is missing. */
  public Object getNextArg()
  {
    // next advances even past count, so checkDone sees a missing argument as next above count.
    int i = next++;
    return i < count ? args[i] : null;
  }

  /** 0 when every argument was taken and none was missing. */
  public int checkDone()
  {
    // next below count means arguments were left over; above it, some were missing.
    return next == count ? 0 : NO_MATCH_WRONG_COUNT;
  }

  public void matchError(int code)
  {
    matchCode = code;
  }

  /** The error for a call to procedure whose check method returned this
   * context: the argument that matchError named, else the count. */
  public RuntimeException matchFailure(String procedure, int min, int max)
  {
    // The upper 16 bits give the kind: 0xfff40001 is a wrong type for argument 2.
    if ((matchCode & 0xffff0000) == NO_MATCH_BAD_TYPE)
      {
	int index = matchCode & 0xffff;
	return new WrongType(new ClassCastException(), procedure, index + 1,
			     args[index]);
      }
    // Reads, for example, "1 to 2 expected", or "2 expected" when min equals max.
    return new IllegalArgumentException("call to " + WrongType.describe(procedure)
					+ " has the wrong number of arguments: "
					+ count + " given, "
					+ (min == max ? "" + min : min + " to " + max)
					+ " expected");
  }
}
