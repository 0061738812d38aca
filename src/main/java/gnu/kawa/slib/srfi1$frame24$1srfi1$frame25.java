/*
 * Tests whether one stored value x belongs to a list, comparing with the compare procedure of the
 * enclosing srfi1$frame24, reached through staticLink. member does the lookup, and member$check
 * adapts it to the (Procedure, CallContext) calling form. memberProc wraps this frame with a
 * handle to member$check, so the frame can be passed on as a one-argument procedure. The handle is
 * looked up once per class and kept in the nested Linkage cell, which every instance shares. x and
 * staticLink must both be set before memberProc is called, because member reads them at call time.
 */
package gnu.kawa.slib;

import gnu.expr.CompiledProc;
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

public class srfi1$frame24$1srfi1$frame25 extends ModuleBody {

    /**
     * Value searched for; srfi1$frame24.containsInAll assigns it right after creating the frame.
     */
    Object x;
    srfi1$frame24 staticLink;

      /**
       * Returns whatever lists.member gives for x in lis. compare is read through staticLink on
       * every call, so it follows the enclosing frame's current field.
       */
      Object member(Object lis){ return lists.member(x, lis, staticLink.compare);

  }

/**
 * Takes exactly one argument from the context. If checkDone reports a nonzero status, the
 * CallContext itself is returned in place of a result.
 */
public static Object member$check (Procedure pr, CallContext $ctx) {
 Object arg0 = $ctx.getNextArg();
 if ($ctx.checkDone() != 0) {
   return $ctx;
 } else {
   // memberProc is built with this as its module, so the cast gets back this frame and its stored
   // x and staticLink.
   return ((srfi1$frame24$1srfi1$frame25) ((CompiledProc) pr).getModule()).member(arg0);
 }
}
 /**
  * The initializer runs on each construction, so the first instance triggers the lookup; if that
  * lookup failed, every later construction throws the cached error.
  */
 final CompiledProc memberProc=CompiledProc.makeResultToObject(this,handle(),null,4097);

// Resolves member$check once and caches the handle, or the linkage failure.
private static MethodHandle handle()
{
 Linkage linked = Linkage.cells.get(0);
 if (linked == null)
 {
  try {
   // keep stores with compareAndSet, so when two threads race here both receive the one Linkage
   // that was stored first.
   linked = Linkage.keep(0, MethodHandles.lookup()
     .findStatic(srfi1$frame24$1srfi1$frame25.class, "member$check", type()));
  } catch (ReflectiveOperationException e){
   // The reflective exception is turned into a LinkageError so that it is cached and rethrown the
   // same way as a direct linkage error.
   linked = Linkage.keep(0, Linkage.failure(e));
  } catch (LinkageError e){
   linked = Linkage.keep(0, e);
  }
 }
 return (MethodHandle)linked.get();
}

/**
 * The signature must match member$check exactly, (Procedure, CallContext) returning Object, or
 * findStatic fails with NoSuchMethodException.
 */
private static MethodType type()
{
 Class<?>[] arr =
 {
  Procedure.class, CallContext.class
 };
 return MethodType.methodType(Object.class, arr);
}

private static final class Linkage
{

 /**
  * Single slot, index 0, filled by handle with either the resolved handle or the error.
  */
 static final AtomicReferenceArray<Linkage> cells =
   new AtomicReferenceArray<>(1);
 final Object value;
 final LinkageError error;

 static Linkage keep(int index, Object val)
 {
  // Only the first store into an empty slot takes effect, so a cached failure is never replaced by
  // a later success, and the reverse holds too.
  cells.compareAndSet(index, null, new Linkage(val, null));
  return cells.get(index);
 }

 static Linkage keep(int index, LinkageError err)
 {
  cells.compareAndSet(index, null, new Linkage(null, err));
  return cells.get(index);
 }

 Linkage(Object val, LinkageError err)
 {
  this.value = val;
  this.error = err;
 }

 Object get()
 {
  // A stored error is thrown again on every call, so after a failed lookup each use fails the same
  // way instead of retrying.
  if (error != null)
    throw error;
  return value;
 }

 static Object site(MethodHandle force, Object... args)
 {
  try {
   Object call = force.invokeWithArguments(args);
   if (! (call instanceof CallSite))
     throw new ClassCastException();
   CallSite cs = (CallSite) call;
   if (! cs.getTarget().type().equals(args[2]))
     throw new WrongMethodTypeException();
   return call;
  } catch (Error e) { throw e; }
  catch (Throwable t) {throw new BootstrapMethodError(t);}
 }

 static Object constant(MethodHandle force, Object... args)
 {
  try {
   if (force.type().parameterCount() < 2 ||
     force.type().parameterType(0) != MethodHandles.Lookup.class)
     throw new BootstrapMethodError();
   MethodHandle id = MethodHandles.identity((Class<?>)args[2]);
   return id.invoke(force.invokeWithArguments(args));
  } catch (Error e) { throw e; }
  catch (Throwable t) {throw new BootstrapMethodError(t);}
 }

 /**
  * Maps a reflective failure to a matching LinkageError. If the cause is already a LinkageError,
  * that error is returned unchanged. Otherwise, for example, a NoSuchMethodException with no cause
  * becomes a NoSuchMethodError whose cause is that exception. Kinds not listed fall back to
  * IncompatibleClassChangeError.
  */
 static LinkageError failure(ReflectiveOperationException inner)
 {
  if (inner.getCause() instanceof LinkageError)
  {
   return (LinkageError)inner.getCause();
  }
  LinkageError outer =
        new IncompatibleClassChangeError(inner.getMessage());
  if (inner instanceof IllegalAccessException)
    outer = new IllegalAccessError(inner.getMessage());
  if (inner instanceof NoSuchMethodException)
    outer = new NoSuchMethodError(inner.getMessage());
  if (inner instanceof NoSuchFieldException)
    outer = new NoSuchFieldError(inner.getMessage());
  outer.initCause(inner.getCause() == null ? inner : inner.getCause());
  return outer;
 }

 static <T extends Throwable> RuntimeException pass(Throwable x) throws T
 {
  throw (T)x;
 }

}

}
