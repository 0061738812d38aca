package gnu.kawa.slib;

/** A SRFI 41 stream: a StreamPromise whose value is the empty list or a
 * StreamPair, or a StreamPair itself.
 */
public interface Stream
{
}
