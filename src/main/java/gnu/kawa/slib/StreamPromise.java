package gnu.kawa.slib;

import gnu.mapping.Procedure;
import gnu.mapping.Promise;

/** A stream's promise: lazy is SRFI 41's stream-lazy, whose thunk returns a
 * stream whose value the promise takes on; else stream-delay, whose thunk
 * returns the value.
 */
public class StreamPromise extends Promise implements Stream
{
  public StreamPromise(Procedure thunk, boolean lazy)
  {
    // lazy decides whether force takes on the value of a promise the thunk returns.
    super(thunk, lazy);
  }
}
