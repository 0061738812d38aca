package gnu.expr;

import gnu.mapping.CallContext;
import gnu.mapping.Procedure;

import java.lang.invoke.MethodHandle;

/** A procedure compiled into a frame: its check method takes the arguments
 * from a CallContext, and runs the body on the frame, its module.
 */
public class CompiledProc extends Procedure
{
  private final Object module;

  private final MethodHandle check;

  private final String name;

  /** The least argument count in the low 12 bits, the most above them. */
  private final int numArgs;

  private CompiledProc(Object module, MethodHandle check, String name,
		       int numArgs)
  {
    this.module = module;
    this.check = check;
    this.name = name;
    this.numArgs = numArgs;
  }

  public static CompiledProc makeResultToObject(Object module,
						MethodHandle check,
						String name, int numArgs)
  {
    return new CompiledProc(module, check, name, numArgs);
  }

  public Object getModule()
  {
    return module;
  }

  public Object applyN(Object[] args)
  {
    // A fresh context per call, so a call made by the body leaves these arguments alone.
    CallContext ctx = CallContext.getInstance();
    ctx.reset();
    for (Object arg : args)
      ctx.addArg(arg);
    Object result;
    try
      {
	// invokeExact needs the exact types (Procedure, CallContext) to Object; without the cast the
	// call would not match.
	result = check.invokeExact((Procedure) this, ctx);
      }
    catch (Throwable ex)
      {
	throw rethrow(ex);
      }
    // check returns the context itself when the arguments do not fit.
    if (result == ctx)
      throw ctx.matchFailure(name, numArgs & 0xfff, numArgs >> 12);
    return result;
  }

  /**
   * The cast to T is unchecked, so any Throwable, checked ones too, leaves unwrapped.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException
  rethrow (Throwable ex)
    throws T
  {
    throw (T) ex;
  }
}
