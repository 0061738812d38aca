/*
 * Checks streamDropWhile and streamFilter on streams built by range: the elements they give, that
 * a predicate runs only as far as elements are read, that a long rejected run is skipped without
 * overflowing the stack, and that a non-stream argument raises WrongType naming the procedure.
 */
package gnu.kawa.slib;

import static org.junit.Assert.*;

import gnu.mapping.Procedure;
import gnu.mapping.WrongType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.junit.Test;

public class StreamsDerivedTest
{
  static Procedure procedure(Function<Object[], Object> body)
  {
    return new Procedure()
      {
	public Object applyN(Object[] args)
	{
	  return body.apply(args);
	}
      };
  }

  static Procedure thunk(Supplier<Object> body)
  {
    return procedure(args -> body.get());
  }

  /** The integers from n up to end, excluded: a stream-cons each. */
  static Stream range(int n, int end)
  {
    if (n == end)
      return StreamsPrimitive.stream_null;
    // The cdr is a lazy promise, so range(n + 1, end) runs only when it is forced; with end at
    // Integer.MAX_VALUE the stream serves as an unbounded one.
    return new StreamPair(new StreamPromise(thunk(() -> n), false),
			  new StreamPromise(thunk(() -> range(n + 1, end)), true));
  }

  static List<Object> elements(Object strm)
  {
    List<Object> elements = new ArrayList<>();
    for (Object s = strm; StreamsPrimitive.isStreamPair(s); s = StreamsPrimitive.streamCdr(s))
      elements.add(StreamsPrimitive.streamCar(s));
    return elements;
  }

  static final Procedure even = procedure(args -> (Integer) args[0] % 2 == 0);

  @Test
  public void streamDropWhile()
  {
    Object strm = StreamsDerived.streamDropWhile(procedure(args -> (Integer) args[0] < 3),
						 range(1, 7));
    assertEquals(Arrays.asList(3, 4, 5, 6), elements(strm));
  }

  @Test
  public void streamFilter()
  {
    assertEquals(Arrays.asList(2, 4, 6),
		 elements(StreamsDerived.streamFilter(even, range(1, 7))));
  }

  @Test
  public void streamDropWhileEnds()
  {
    Object all = StreamsDerived.streamDropWhile(procedure(args -> true), range(1, 4));
    assertTrue(StreamsPrimitive.isStreamNull(all));
    // 1 is odd, so even rejects the first element and nothing is dropped.
    Object none = StreamsDerived.streamDropWhile(even, range(1, 4));
    assertEquals(Arrays.asList(1, 2, 3), elements(none));
  }

  @Test
  public void streamFilterCallsPredOnlyAsFarAsRead()
  {
    List<Object> tested = new ArrayList<>();
    // ArrayList.add returns true, so the predicate gives even's answer while tested records each
    // element it sees.
    Object strm = StreamsDerived.streamFilter(procedure(args -> tested.add(args[0])
							&& even.apply1(args[0]) == Boolean.TRUE),
					      range(1, Integer.MAX_VALUE));
    assertEquals(Arrays.asList(), tested);
    assertEquals(2, StreamsPrimitive.streamCar(strm));
    // Reading the first kept element tests only 1 and 2; the next read tests 3 and 4.
    assertEquals(Arrays.asList(1, 2), tested);
    assertEquals(4, StreamsPrimitive.streamCar(StreamsPrimitive.streamCdr(strm)));
    assertEquals(Arrays.asList(1, 2, 3, 4), tested);
  }

  @Test
  public void streamFilterSkipsALongRunWithoutOverflow()
  {
    // The first match lies after 99999 rejected elements.
    Object strm = StreamsDerived.streamFilter(procedure(args -> (Integer) args[0] % 100000 == 0),
					      range(1, Integer.MAX_VALUE));
    assertEquals(100000, StreamsPrimitive.streamCar(strm));
    assertEquals(200000, StreamsPrimitive.streamCar(StreamsPrimitive.streamCdr(strm)));
  }

  @Test
  public void nonStreamArgumentsRaiseWrongType()
  {
    try
      {
	StreamsDerived.streamDropWhile(even, 5);
	fail();
      }
    catch (WrongType ex)
      {
	// WrongType.describe quotes the procedure name, so the message holds 'stream-drop-while'.
	assertTrue(ex.getMessage().contains("'stream-drop-while'"));
      }
    try
      {
	StreamsDerived.streamFilter(even, 5);
	fail();
      }
    catch (WrongType ex)
      {
	assertTrue(ex.getMessage().contains("'stream-filter'"));
      }
  }
}
