/*
 * Runs one lazy stream-filter step for a given strm, with the predicate reached through
 * staticLink. filterProc runs filterBody. An empty stream gives stream_null, and a head that pred
 * accepts gives a StreamPair of two promises. A rejected head sends the tail back to streamFilter,
 * which builds a new instance. The pair's promises run carThunk and cdrThunk, which read this same
 * strm field, so changing strm after the pair is built would change what they return.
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

public class StreamsDerived$frame13$1StreamsDerived$frame14 extends ModuleBody
{
  /**
   * The stream this step filters; carThunk and cdrThunk read it too.
   */
  Stream strm;
  /**
   * Supplies pred and streamFilter for every step of one filter.
   */
  StreamsDerived$frame13 staticLink;
Object filterBody()
{
try {
Object result;
// Example with (2 3 4) and an odd test: 2 is rejected, so streamFilter is called on (3 4). That
// step accepts 3 and returns a pair whose car promise yields 3 and whose cdr promise, when run,
// filters (4).
if(StreamsPrimitive.isStreamNull(strm))
result = StreamsPrimitive.stream_null;
else if(KawaConvert.isTrue(staticLink.pred.apply1(StreamsPrimitive.streamCar(strm))))
result =  new StreamPair(new StreamPromise(carProc,false), new StreamPromise(cdrProc,true));
else
{
  Object rest = StreamsPrimitive.streamCdr(strm);
  Stream restStream;
  try {
    restStream = (Stream) rest;
  } catch (ClassCastException castError) {
    // streamFilter takes a Stream, so any other cdr raises WrongType for stream-filter, argument
    // 0, carrying the bad value.
    throw new WrongType(castError, "stream-filter", 0, rest);
  }
  result = staticLink.streamFilter(restStream);
}
return result;
} catch (Throwable undeclared) {
  // filterBody declares no checked exceptions, so any Throwable, checked ones included, leaves
  // unchanged through rethrow.
  throw rethrow(undeclared);
}
}

/**
 * Assigned in the constructor, after the field initializers have already built carProc and
 * cdrProc.
 */
final CompiledProc filterProc;
Object carThunk( ){ return StreamsPrimitive.streamCar(this.strm); }

// Entry point for the CompiledProc: no arguments, dispatches to the frame's body.
public static Object carThunk$check(Procedure proc, CallContext ctx) { if (ctx.checkDone() != 0) { return ctx; }  return ((StreamsDerived$frame13$1StreamsDerived$frame14) ((CompiledProc)proc).getModule()).carThunk(); }

final CompiledProc carProc = CompiledProc.makeResultToObject(this, carThunkHandle(), null, 0);
/**
 * Uses the same cast and WrongType as filterBody's reject branch and recurses through staticLink,
 * so the tail is filtered with the same pred.
 */
Object cdrThunk( ){ Object rest = StreamsPrimitive.streamCdr(this.strm); Stream restStream; try { restStream = (Stream) rest; } catch (ClassCastException castError) { throw new WrongType(castError, "stream-filter", 0, rest); }   return this.staticLink.streamFilter(restStream); }

public static Object cdrThunk$check(Procedure proc, CallContext ctx) { if (ctx.checkDone() != 0) { return ctx; }  return ((StreamsDerived$frame13$1StreamsDerived$frame14) ((CompiledProc)proc).getModule()).cdrThunk(); }

final CompiledProc cdrProc = CompiledProc.makeResultToObject(this, cdrThunkHandle(), null, 0);

public static Object filterBody$check(Procedure proc, CallContext ctx) { if (ctx.checkDone() != 0) { return ctx; }  return ((StreamsDerived$frame13$1StreamsDerived$frame14) ((CompiledProc)proc).getModule()).filterBody(); }

  public StreamsDerived$frame13$1StreamsDerived$frame14()
  {
    // Field initializers run first, so carProc and cdrProc already exist here; this handle comes
    // from cell 2.
    filterProc = CompiledProc.makeResultToObject(this, filterBodyHandle(), null, 0);
  }
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {throw (T) thrown;}
// Lazily resolved method handles, one cell per handle.
private static final class Linkage {
/**
 * Three cells: 0 for carThunk$check, 1 for cdrThunk$check and 2 for filterBody$check. The size has
 * to grow with any new handle getter.
 */
static final AtomicReferenceArray<Linkage> cells=new AtomicReferenceArray<>(3);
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
// A cached error is thrown again on each call, so a failed lookup is never retried.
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
// Refuses a bootstrap method unless it has at least two parameters with a Lookup first. Its result
// then goes through an identity handle for the class in arguments[2], so a result of the wrong
// type ends as a BootstrapMethodError.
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
private static MethodHandle carThunkHandle() {
Linkage linked=Linkage.cells.get(0);
if ( linked==null)try {linked=Linkage.keep(0,MethodHandles.lookup().findStatic(StreamsDerived$frame13$1StreamsDerived$frame14.class,"carThunk$check",linkType()),null);
}catch (ReflectiveOperationException error ) {
linked=Linkage.keep(0,null,Linkage.failure(error));
}catch (LinkageError error ) {
linked=Linkage.keep(0,null,error);
}
return    (MethodHandle) linked.get();
}

private static MethodHandle cdrThunkHandle() {
Linkage linked=Linkage.cells.get(1);
if ( linked==null)try {linked=Linkage.keep(1,MethodHandles.lookup().findStatic(StreamsDerived$frame13$1StreamsDerived$frame14.class,"cdrThunk$check",linkType()),null);
}catch (ReflectiveOperationException error ) {
linked=Linkage.keep(1,null,Linkage.failure(error));
}catch (LinkageError error ) {
linked=Linkage.keep(1,null,error);
}
return    (MethodHandle) linked.get();
}

private static MethodHandle filterBodyHandle() {
Linkage linked=Linkage.cells.get(2);
if ( linked==null)try {linked=Linkage.keep(2,MethodHandles.lookup().findStatic(StreamsDerived$frame13$1StreamsDerived$frame14.class,"filterBody$check",linkType()),null);
}catch (ReflectiveOperationException error ) {
linked=Linkage.keep(2,null,Linkage.failure(error));
}catch (LinkageError error ) {
linked=Linkage.keep(2,null,error);
}
return    (MethodHandle) linked.get();
}
}
