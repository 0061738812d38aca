/*
 * Tests whether an element x is absent from one list, using the equality procedure of the
 * enclosing srfi1$frame30, reached through staticLink. isNotMember calls lists.member and negates
 * its truth value, and isNotMember$check adapts it to the CallContext calling form and boxes the
 * boolean. isNotMemberProc wraps that check method through a handle found once per class and
 * cached in Linkage.cells, so the enclosing frame can hand it to every$V as a predicate.
 */
package gnu.kawa.slib;

import gnu.expr.CompiledProc;
import gnu.expr.KawaConvert;
import gnu.expr.ModuleBody;
import gnu.mapping.CallContext;
import gnu.mapping.Procedure;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import kawa.lib.lists;

/** Inner frame testing that x is not a member of a given list.
 */
public class srfi1$frame30$1srfi1$frame31 extends ModuleBody {
  /**
   * Set by the enclosing frame before isNotMemberProc is handed out, and read on every call.
   */
  Object x;

  /**
   * Must be non-null before isNotMember runs, since compare is read through it.
   */
  srfi1$frame30 staticLink;

  boolean isNotMember(Object lis)
  {
    Object v = lists.member(x, lis, staticLink.compare);
    // member returns the matching tail or false, so only false counts as absent; for x=2 and
    // lis=(1 2 3) member gives (2 3), which is true, so the result is false.
    return ! KawaConvert.isTrue(v);
  }

  /** This matches isNotMember. */
  public static Object isNotMember$check(Procedure thisProc,
					 CallContext $ctx)
  {
    Object lis = $ctx.getNextArg();
    // A nonzero result means the argument count was wrong; the context is returned and isNotMember
    // is skipped.
    if ($ctx.checkDone() != 0)
      return $ctx;
    srfi1$frame30$1srfi1$frame31 frame
      = (srfi1$frame30$1srfi1$frame31) ((CompiledProc) thisProc).getModule();
    // Boxed to the shared Boolean constants because the calling form returns Object.
    return (frame.isNotMember(lis) ? Boolean.TRUE : Boolean.FALSE);
  }

  /**
   * Built per instance around this frame, while the handle itself is cached for the whole class.
   */
  final CompiledProc isNotMemberProc = CompiledProc.makeResultToObject(this, handle(), null, 0x1001);

  private static MethodHandle
  handle ()
  {
    // An empty slot means no lookup result is stored yet; a stored error is rethrown by get below.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null)
      {
	try
	  {
	    linked = Linkage.keep(0,
				  MethodHandles.lookup().findStatic(srfi1$frame30$1srfi1$frame31.class, "isNotMember$check", checkType()),
				  null);
	  }
	catch (ReflectiveOperationException ex)
	  {
	    linked = Linkage.keep(0, null, Linkage.failure(ex));
	  }
	catch (LinkageError ex)
	  {
	    // A LinkageError thrown by the lookup itself is kept unchanged.
	    linked = Linkage.keep(0, null, ex);
	  }
      }
    return ((MethodHandle) linked.get());
  }

  private static MethodType
  checkType ()
  {
    // Must match isNotMember$check's signature exactly, or findStatic fails and the failure is
    // cached.
    Class<?>[] params = new Class<?>[] { Procedure.class, CallContext.class };
    return MethodType.methodType(Object.class, params);
  }

  private static final class Linkage
  {
    final Object value;
    final LinkageError error;

    Linkage (Object value, LinkageError error)
    {
      this.value = value;
      this.error = error;
    }

    static final AtomicReferenceArray<Linkage> cells
      = new AtomicReferenceArray<>(1);

    static Linkage keep (int index, Object value, LinkageError error)
    {
      // compareAndSet keeps the first stored result, so threads racing on the first lookup all
      // return the same Linkage.
      cells.compareAndSet(index, null, new Linkage(value, error));
      return (cells.get(index));
    }

    Object get ()
    {
      if (error != null)
	throw error;
      else
	return value;
    }

    static Object
    site (MethodHandle target, Object... arguments)
    {
      try
	{
	  Object v = target.invokeWithArguments(arguments);
	  if (! (v instanceof CallSite))
	    throw new ClassCastException();
	  // The call site's target must have exactly the type passed in arguments[2], or the link
	  // fails with WrongMethodTypeException.
	  if (!((CallSite) v).getTarget().type().equals(arguments[2]))
	    throw new WrongMethodTypeException();
	  return v;
	}
      catch (Error ex)
	{
	  throw ex;
	}
      catch (Throwable ex)
	{
	  throw new BootstrapMethodError(ex);
	}
    }

    static Object
    constant (MethodHandle target, Object... arguments)
    {
      try
	{
	  // The bootstrap target must take a Lookup first and at least two parameters, or a
	  // BootstrapMethodError is thrown at once.
	  if (target.type().parameterCount() < 2
	      || target.type().parameterType(0) != MethodHandles.Lookup.class)
	    throw new BootstrapMethodError();
	  return MethodHandles.identity((Class<?>) arguments[2])
	    .invoke(target.invokeWithArguments(arguments));
	}
      catch (Error ex)
	{
	  throw ex;
	}
      catch (Throwable ex)
	{
	  throw new BootstrapMethodError(ex);
	}
    }

    static LinkageError
    failure (ReflectiveOperationException ex)
    {
      // A LinkageError cause is returned unwrapped; any other cause or exception is converted
      // below.
      if (ex.getCause() instanceof LinkageError)
	return (LinkageError) ex.getCause();
      else
	{
	  LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
	  if (ex instanceof IllegalAccessException)
	    err = new IllegalAccessError(ex.getMessage());
	  if (ex instanceof NoSuchMethodException)
	    err = new NoSuchMethodError(ex.getMessage());
	  if (ex instanceof NoSuchFieldException)
	    err = new NoSuchFieldError(ex.getMessage());
	  err.initCause(ex.getCause() == null ? ex : ex.getCause());
	  return err;
	}
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException
    pass (Throwable ex)
      throws T
    {
      // Rethrows any Throwable unchecked; the return value is never produced.
      throw (T) ex;
    }
  }
}
