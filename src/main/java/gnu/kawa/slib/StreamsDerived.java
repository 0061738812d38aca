package gnu.kawa.slib;

import gnu.mapping.Procedure;

/** SRFI 41's derived stream procedures.
 */
public class StreamsDerived
{
  /** strm without its leading elements that pred accepts. */
  public static Object streamDropWhile(Procedure pred, Object strm)
  {
    // A frame per call, so pred is never shared between calls.
    StreamsDerived$frame11 frame = new StreamsDerived$frame11();
    frame.pred = pred;
    // A strm that is not a stream raises WrongType naming 'stream-drop-while'.
    return frame.stream_drop_while.apply1(strm);
  }

  /** The elements of strm that pred accepts, as a new stream. */
  public static Object streamFilter(Procedure pred, Object strm)
  {
    StreamsDerived$frame13 frame = new StreamsDerived$frame13();
    frame.pred = pred;
    return frame.stream_filter.apply1(strm);
  }
}
