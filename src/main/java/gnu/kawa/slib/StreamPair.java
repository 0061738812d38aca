package gnu.kawa.slib;

/** A stream pair: the promises of its car and of its cdr stream.  As a
 * stream it is already forced, and its value is itself.
 */
public class StreamPair implements Stream
{
  /**
   * A promise, so the element is computed only when stream-car forces it.
   */
  final StreamPromise car;

  final StreamPromise cdr;

  public StreamPair(StreamPromise car, StreamPromise cdr)
  {
    this.car = car;
    this.cdr = cdr;
  }
}
