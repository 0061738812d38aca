/*
 * Runs one step of a lazy drop-while over a stream and holds the state for that step.
 * streamDropWhile in StreamsDerived$frame11 fills strm and staticLink, then wraps dropWhileProc in
 * a StreamPromise. When that procedure runs, dropWhileBody$check casts the procedure's module back
 * to this class and calls dropWhileBody. While the predicate reached through staticLink accepts
 * the head, the body hands the tail back to streamDropWhile, which builds a new instance, so each
 * skipped element costs one instance.
 */
package gnu.kawa.slib;

import gnu.expr.CompiledProc;
import gnu.expr.KawaConvert;
import gnu.expr.ModuleBody;
import gnu.mapping.CallContext;
import gnu.mapping.Procedure;
import gnu.mapping.WrongType;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class StreamsDerived$frame11$1StreamsDerived$frame12 extends ModuleBody
{
  /**
   * The stream this step examines; streamDropWhile sets it before making the promise.
   */
  Stream strm;
  /**
   * Supplies pred and streamDropWhile; every step of one drop-while shares the same object.
   */
  StreamsDerived$frame11 staticLink;

/**
 * Each instance gets its own procedure bound to itself, while the handle comes from a class-wide
 * cell that is filled on first use.
 */
final CompiledProc dropWhileProc = CompiledProc.makeResultToObject(this, dropWhileCheckHandle(), null, 0);
/**
 * If strm is a pair and pred accepts its car, the cdr must be a Stream or WrongType for
 * stream-drop-while, argument 0, is thrown. The result is then the promise streamDropWhile builds
 * for that tail, not the tail itself. Otherwise, an empty stream included, strm comes back
 * unchanged. Example with (1 2 5) and pred less than 3: the step skips 1 and gives a promise over
 * (2 5), whose step skips 2 and gives a promise over (5), whose step returns (5).
 */
Object dropWhileBody(){ try { Object result; Object rest;  if ((StreamsPrimitive.isStreamPair(strm)) && ((KawaConvert.isTrue(this.staticLink.pred.apply1(StreamsPrimitive.streamCar(strm)))))) { rest = StreamsPrimitive.streamCdr(strm); Stream restStream; try { restStream = (Stream) rest; } catch (ClassCastException castError) { throw new WrongType(castError, "stream-drop-while", 0, rest); } result = this.staticLink.streamDropWhile(restStream); } else { result = strm; }   return result; } catch (Throwable undeclared) { throw rethrow(undeclared); } }

// Entry point for the CompiledProc: no arguments, dispatches to the frame's body.
public static Object dropWhileBody$check(Procedure proc, CallContext ctx) { if (ctx.checkDone() != 0) { return ctx; }  return ((StreamsDerived$frame11$1StreamsDerived$frame12) ((CompiledProc)proc).getModule()).dropWhileBody(); }

  public StreamsDerived$frame11$1StreamsDerived$frame12()
  {
  }
  /**
   * Throws any Throwable, checked ones included, without wrapping it; the declared return type
   * lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {throw (T) thrown;}
// Lazily resolved method handles, one cell per handle.
private static final class Linkage {
static final AtomicReferenceArray<Linkage> cells=new AtomicReferenceArray<>(1);
final Object value;
final LinkageError error;
Linkage(Object value,LinkageError error){
this.value=value;
this.error=error;
}
static Linkage keep(int cell,Object value,LinkageError error){
// compareAndSet only fills an empty cell, so when threads race, the first Linkage stored wins and
// every caller gets that one back.
cells.compareAndSet(cell,null,new Linkage(value,error));
return cells.get(cell);
}
Object get(){
if ( error!=null)throw  error;
return  value;
}
static Object site(MethodHandle bootstrap,Object... arguments) {
try {
Object made = bootstrap.invokeWithArguments(arguments);
if ( !(made instanceof CallSite))throw  new ClassCastException();
if ( !((CallSite) made).getTarget().type().equals(arguments[2]))throw  new WrongMethodTypeException();
return  made;
}catch (Error error ) {
throw  error;
}catch (Throwable thrown ) {
throw  new BootstrapMethodError(thrown);
}
}
static Object constant(MethodHandle bootstrap,Object... arguments) {
try {
if ( bootstrap.type().parameterCount()<2||bootstrap.type().parameterType(0)!=MethodHandles.Lookup.class )throw  new BootstrapMethodError();
return  MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
}catch (Error error ) {
throw  error;
}catch (Throwable thrown ) {
throw  new BootstrapMethodError(thrown);
}
}
static LinkageError failure(ReflectiveOperationException thrown ) {
if ( thrown.getCause()instanceof LinkageError )return  (LinkageError) thrown.getCause();
LinkageError error=new IncompatibleClassChangeError(thrown.getMessage());
if ( thrown instanceof IllegalAccessException )error=new IllegalAccessError(thrown.getMessage());
if ( thrown instanceof NoSuchMethodException )error=new NoSuchMethodError(thrown.getMessage());
if ( thrown instanceof NoSuchFieldException )error=new NoSuchFieldError(thrown.getMessage());
error.initCause(thrown.getCause()==null ? thrown:thrown.getCause());
return  error;
}
static <T extends Throwable> RuntimeException pass(Throwable thrown ) throws T {
throw   (T) thrown;
}
}

private static MethodType linkType() {
return MethodType.methodType(Object.class, Procedure.class, CallContext.class);
}
private static MethodHandle dropWhileCheckHandle() {
Linkage linked=Linkage.cells.get(0);
if ( linked==null)try {linked=Linkage.keep(0,MethodHandles.lookup().findStatic(StreamsDerived$frame11$1StreamsDerived$frame12.class,"dropWhileBody$check",linkType()),null);
}catch (ReflectiveOperationException error ) {
linked=Linkage.keep(0,null,Linkage.failure(error));
}catch (LinkageError error ) {
linked=Linkage.keep(0,null,error);
}
// Returns the cached handle, or rethrows the cached lookup error on every call.
return    (MethodHandle) linked.get();
}

}
