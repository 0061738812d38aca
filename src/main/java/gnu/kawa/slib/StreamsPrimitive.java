/*
 * Forces stream arguments just far enough to tell the empty stream from a stream pair, and reads a
 * pair's car and cdr.
 */
package gnu.kawa.slib;

import gnu.lists.LList;
import gnu.mapping.Procedure;
import gnu.mapping.Promise;
import gnu.mapping.WrongType;

/** SRFI 41's primitive stream procedures.
 */
public class StreamsPrimitive
{
  /**
   * Its thunk gives LList.Empty, which isStreamNull compares by identity.
   */
  public static final Stream stream_null = new StreamPromise(new Procedure()
    {
      public Object applyN(Object[] args)
      {
	return LList.Empty;
      }
    }, false);

  public static boolean isStreamNull(Object strm)
  {
    return Promise.force(strm, StreamPair.class) == LList.Empty;
  }

  public static boolean isStreamPair(Object strm)
  {
    return Promise.force(strm, StreamPair.class) instanceof StreamPair;
  }

  public static Object streamCar(Object strm)
  {
    return pair(strm, "stream-car").car.force();
  }

  public static Object streamCdr(Object strm)
  {
    // The cdr promise is returned unforced, so the rest of the stream is not built yet.
    return pair(strm, "stream-cdr").cdr;
  }

  /** strm forced, which must give a stream pair. */
  private static StreamPair pair(Object strm, String procedure)
  {
    Object forced = Promise.force(strm, StreamPair.class);
    try
      {
	return (StreamPair) forced;
      }
    catch (ClassCastException ex)
      {
	// A value that forces to anything else, such as 5, is reported as argument 1.
	throw new WrongType(ex, procedure, 1, strm);
      }
  }
}
