/*
 * Combines two lists b and a into their symmetric difference under the equality procedure compare.
 * symmetricDifference first gets a minus b and a intersect b from srfi1.lsetDiff$PlIntersection$V,
 * then chooses one of three ways to build the result, depending on which part is empty. In the
 * general case it stores the intersection in a fresh inner frame and folds that frame's foldProc
 * over b, with the inner frame reading compare through staticLink. symmetricDifference$check and
 * symmetricDifferenceProc expose the method as a two-argument compiled procedure whose handle is
 * found once per class.
 */
package gnu.kawa.slib;

import gnu.expr.CompiledProc;
import gnu.expr.ModuleBody;
import gnu.mapping.ArgListPair;
import gnu.mapping.CallContext;
import gnu.mapping.Procedure;
import gnu.mapping.Values;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import kawa.lib.lists;
import kawa.standard.append;

/** Frame combining two sets b and a into their symmetric difference.
 */
public class srfi1$frame32 extends ModuleBody {
  /** Equality procedure used for membership tests. */
  Procedure compare;

  Object symmetricDifference(Object b, Object a)
  {
    srfi1$frame32$1srfi1$frame33 frame = new srfi1$frame32$1srfi1$frame33();
    // The link must be set before foldProc can run, since each fold step reads compare through it.
    frame.staticLink = this;
    CallContext ctx = CallContext.getInstance();
    ctx.reset();
    ctx.addArg(b);
    // reset before addArg so b is the only extra list; a is the list being split against it.
    Object parts = srfi1.lsetDiff$PlIntersection$V(compare, a, ArgListPair.getArgs(ctx));
    // The call returns two values: a minus b, then a intersect b.
    int j = Values.incrPos(parts, 0);
    Object aMinusB = Values.getFromPos(parts, j);
    // Stored straight into the inner frame because its fold step reads a_int_b, and it must be set
    // before fold$V runs.
    frame.a_int_b = Values.getFromPosFinal(parts, Values.incrPos(parts, j));
    Object result;
    // When no element of a lies outside b, the result is b minus a; for b=(1 2 3) and a=(2) this
    // gives (1 3).
    if (lists.isNull(aMinusB))
      {
	CallContext ctx1 = CallContext.getInstance();
	ctx1.reset();
	ctx1.addArg(a);
	// The reused context is reset so a is the only extra list passed to lsetDifference$V.
	result = srfi1.lsetDifference$V(compare, b, ArgListPair.getArgs(ctx1));
      }
    else if (lists.isNull(frame.a_int_b))
      result = append.append$V(new Object[] {b, a});
    else
      {
	// Reached when both parts are non-empty; the disjoint case above just appends b and a, so
	// b=(1) and a=(2) gives (1 2).
	CallContext ctx1 = CallContext.getInstance();
	ctx1.reset();
	// In SRFI-1 fold order aMinusB seeds the accumulator and b is walked; for b=(1 2) and a=(2 3),
	// aMinusB=(3) and a_int_b=(2), and the walk gives (1 3).
	result = srfi1.fold$V(frame.foldProc, aMinusB, b, ArgListPair.getArgs(ctx1));
      }
    return result;
  }

  /** This matches symmetricDifference. */
  public static Object symmetricDifference$check(Procedure thisProc,
						 CallContext $ctx)
  {
    Object b = $ctx.getNextArg();
    Object a = $ctx.getNextArg();
    // A nonzero result means the two arguments did not fit; the context is returned and no set
    // work is done.
    if ($ctx.checkDone() != 0)
      return $ctx;
    // Recovers the frame the procedure was built around, which supplies compare.
    srfi1$frame32 frame = (srfi1$frame32) ((CompiledProc) thisProc).getModule();
    return frame.symmetricDifference(b, a);
  }

  /**
   * Each instance wraps itself, while the handle is cached once for the whole class.
   */
  final CompiledProc symmetricDifferenceProc = CompiledProc.makeResultToObject(this, handle(), null, 0x2002);

  private static MethodHandle
  handle ()
  {
    // The lookup runs only while slot 0 is empty, and its result is stored through keep.
    Linkage linked = Linkage.cells.get(0);
    if (linked == null)
      {
	try
	  {
	    linked = Linkage.keep(0,
				  MethodHandles.lookup().findStatic(srfi1$frame32.class, "symmetricDifference$check", checkType()),
				  null);
	  }
	catch (ReflectiveOperationException ex)
	  {
	    // The failure is cached, so every later call rethrows the same LinkageError.
	    linked = Linkage.keep(0, null, Linkage.failure(ex));
	  }
	catch (LinkageError ex)
	  {
	    linked = Linkage.keep(0, null, ex);
	  }
      }
    return ((MethodHandle) linked.get());
  }

  private static MethodType
  checkType ()
  {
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
      // compareAndSet keeps the first Linkage stored, so threads racing on the first lookup agree
      // on one result.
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
	  // The returned call site must have exactly the type in arguments[2], or linking fails with
	  // WrongMethodTypeException.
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
	  if (target.type().parameterCount() < 2
	      || target.type().parameterType(0) != MethodHandles.Lookup.class)
	    throw new BootstrapMethodError();
	  // The bootstrap target must take a Lookup first; its result is checked against the class in
	  // arguments[2] through identity.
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
	  // The cause is the original cause when present, otherwise the reflective exception itself.
	  err.initCause(ex.getCause() == null ? ex : ex.getCause());
	  return err;
	}
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException
    pass (Throwable ex)
      throws T
    {
      // The generic cast lets any Throwable be thrown unchecked, and callers can write throw
      // pass(ex).
      throw (T) ex;
    }
  }
}
