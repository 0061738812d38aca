/*
 * Starts a lazy stream filter. streamFilter, exposed as the procedure stream-filter, puts the
 * given stream and a link back to this object into a fresh
 * StreamsDerived$frame13$1StreamsDerived$frame14 and wraps it in a StreamPromise. Each filter
 * step, and each tail a step hands on, calls streamFilter on this same object, so one pred serves
 * the whole filtered stream. Calls by name go through streamFilter$check, which rejects a
 * non-Stream argument before any such object is built.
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

public class StreamsDerived$frame13 extends ModuleBody
{

    /**
     * Per-instance procedure, but all instances share the handle in Linkage cell 0, which
     * filterFrameHandle resolves.
     */
    Procedure stream_filter = CompiledProc.makeResultToObject(this, filterFrameHandle(), "stream-filter", 4097);

    public Object streamFilter(Stream strm)
    {
      StreamsDerived$frame13$1StreamsDerived$frame14 frame = new StreamsDerived$frame13$1StreamsDerived$frame14();
      // Both fields have to be set before the promise can run filterProc, since filterBody,
      // carThunk and cdrThunk all read them.
      frame.staticLink = this;
      frame.strm = strm;

      // No element is tested here, so even a stream whose every element fails pred costs nothing
      // yet. When the promise's procedure runs, the reject branch goes through streamFilter once
      // per skipped element.
      return new StreamPromise(frame.filterProc, true);
    }

// Entry point for the CompiledProc: the single argument must be a Stream.
public static Object streamFilter$check(Procedure proc, CallContext ctx) { Object arg=ctx.getNextArg();  Stream strm; if (!(arg instanceof Stream)) { ctx.matchError(CallContext.NO_MATCH_BAD_TYPE); return ctx; } else { strm = (Stream) arg; } if (ctx.checkDone() != 0) { return ctx; }  return ((StreamsDerived$frame13) ((CompiledProc)proc).getModule()).streamFilter(strm); }

    /**
     * Read through staticLink by every object this instance creates.
     */
    Procedure pred;
  public StreamsDerived$frame13()
  {
  }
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
cells.compareAndSet(cell,null,new Linkage(value,error));
return cells.get(cell);
}
Object get(){
if ( error!=null)throw  error;
return  value;
}
static Object site(MethodHandle bootstrap,Object... arguments) {
try {
// Accepts only a CallSite whose target type equals the MethodType in arguments[2]. Errors pass
// through, and any other throwable becomes a BootstrapMethodError.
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
private static MethodHandle filterFrameHandle() {
Linkage linked=Linkage.cells.get(0);
// Racing callers may each call findStatic, but keep stores only the first result, so all of them
// return the same handle or error.
if ( linked==null)try {linked=Linkage.keep(0,MethodHandles.lookup().findStatic(StreamsDerived$frame13.class,"streamFilter$check",linkType()),null);
}catch (ReflectiveOperationException error ) {
linked=Linkage.keep(0,null,Linkage.failure(error));
}catch (LinkageError error ) {
linked=Linkage.keep(0,null,error);
}
return    (MethodHandle) linked.get();
}
}
