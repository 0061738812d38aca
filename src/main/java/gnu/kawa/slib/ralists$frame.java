/*
 * Maps f over several trees of the same shape at once, building one tree of the results. Given a
 * list of trees whose first element is an RAPair.Node, recr gathers each tree's node value, left
 * subtree and right subtree into three lists. It applies f to the values and recurses on the
 * lefts, then on the rights; any other input is passed to f as a list of leaves. f must be set
 * before recr runs, and callers reach recr through recrProc, whose handle recrHandle looks up
 * once.
 */
package gnu.kawa.slib;

import gnu.expr.CompiledProc;
import gnu.expr.ModuleBody;
import gnu.lists.LList;
import gnu.lists.Pair;
import gnu.lists.RAPair;
import gnu.lists.Sequences;
import gnu.mapping.CallContext;
import gnu.mapping.Procedure;
import gnu.mapping.Promise;
import gnu.mapping.WrongType;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReferenceArray;

import kawa.lib.lists;
import kawa.standard.Scheme;

public class ralists$frame extends ModuleBody {

    /**
     * Applied at every node and to every list of leaves; each tree in the list given to recr
     * supplies one argument.
     */
    Object f;
    /**
     * Binds recr$check to this frame, so calls through it run recr with this instance's f.
     */
    final CompiledProc recrProc = CompiledProc.makeResultToObject(this, recrHandle(), "recr", 4097);
public Object recr(Object ts) {
try {
Object forced;
// Only the first element picks the case: a non-pair such as the empty list, or a list starting
// with a non-node, goes straight to the leaf call at the end.
if (lists.isPair(ts)) {
forced = Promise.force(ts, Pair.class);
Pair P;
try {P = (Pair) forced;} catch (ClassCastException e) {throw new WrongType(e, "car", 1, forced);}
forced = lists.car(P);
if (forced instanceof RAPair.Node) {
// Apply f to the node values, then rebuild the left and right subtrees
Iterator valIter = Sequences.getIterator(ts);
LList vals;
Pair valsTail;
for (vals = LList.Empty, valsTail = null; valIter.hasNext(); ) {
// Every other tree must be a node too; trees of different shape fail here with WrongType naming
// node-val.
Object item = Promise.force(valIter.next(), RAPair.Node.class);
RAPair.Node node;
try {
node = (RAPair.Node) item;
} catch (ClassCastException e) {
throw new WrongType(e, "node-val", 0, item);
}
Pair cell = new Pair(ralists.nodeVal(node),LList.Empty);
// The first cell becomes the head and later ones are appended at the tail, so the values stay in
// tree order.
if (valsTail == null) vals = cell; else valsTail.setCdr(cell);
valsTail = cell;
}
// Example: for trees whose node values are a and b, f is called as (f a b) and its result becomes
// the new node's value.
Object V = Scheme.apply.apply2(this.f, vals);

Iterator leftIter = Sequences.getIterator(ts);
LList lefts;
Pair leftsTail;
for (lefts = LList.Empty, leftsTail = null; leftIter.hasNext(); ) {
Object item = Promise.force(leftIter.next(), RAPair.Node.class);
RAPair.Node node;
try {
node = (RAPair.Node) item;
} catch (ClassCastException e) {
throw new WrongType(e, "node-left", 0, item);
}
Pair cell = new Pair(ralists.nodeLeft(node),LList.Empty);
if (leftsTail == null) lefts = cell; else leftsTail.setCdr(cell);
leftsTail = cell;
}
// Calls happen in pre-order: this node's values first, then the whole left side, then the right.
Object TL = recr(lefts);

Iterator rightIter = Sequences.getIterator(ts);
LList rights;
Pair rightsTail;
for (rights = LList.Empty, rightsTail = null; rightIter.hasNext(); ) {
Object item = Promise.force(rightIter.next(), RAPair.Node.class);
RAPair.Node node;
try {
node = (RAPair.Node) item;
} catch (ClassCastException e) {
throw new WrongType(e, "node-right", 0, item);
}
Pair cell = new Pair(ralists.nodeRight(node),LList.Empty);
if (rightsTail == null) rights = cell; else rightsTail.setCdr(cell);
rightsTail = cell;
}
Object TR = recr(rights);
return new RAPair.Node(V,TL,TR);
}
}
// Leaves: f gets the list items themselves as arguments, so an empty list calls f with none.
return Scheme.apply.apply2(this.f, ts);
} catch (Throwable undeclared) {
throw rethrow(undeclared);
}
}
/**
 * Reads one argument; if checkDone returns nonzero, the context is handed back and recr is not
 * called.
 */
static public Object recr$check(Procedure thisProc, CallContext $ctx) {
Object ts = $ctx.getNextArg();
if ($ctx.checkDone() != 0) {
    return $ctx;
}
ralists$frame $instance = (ralists$frame)((CompiledProc)thisProc).getModule();
return $instance.recr(ts);
}
private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T) t;
}
/**
 * Stores the found handle, or the linkage error, in cell 0 on first use; later calls reuse that
 * outcome and rethrow a stored error.
 */
private static MethodHandle recrHandle() {
Linkage L = Linkage.cells.get(0);
if (L == null) {
try {
// keep uses compare-and-set, so racing threads all end up with the first Linkage stored.
L = Linkage.keep(0, MethodHandles.lookup().findStatic(ralists$frame.class, "recr$check", recrType()), null);
} catch (java.lang.ReflectiveOperationException E) {
L = Linkage.keep(0, null, Linkage.failure(E));
} catch (LinkageError E) {
L = Linkage.keep(0, null, E);
}
}
return (MethodHandle) L.get();
}
private static MethodType recrType() {
Class<?>[] R = new Class<?>[2];
R[0] = Procedure.class;
R[1] = CallContext.class;
return MethodType.methodType(Object.class, R);
}
private static final class Linkage {
static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(1);
final Object value;
final LinkageError error;
Linkage(Object value, LinkageError error) {
this.value = value;
this.error = error;
}
static Linkage keep(int index, Object value, LinkageError error) {
cells.compareAndSet(index, null, new Linkage(value, error));
return cells.get(index);
}
Object get() {
if (error != null) throw error;
return value;
}
/**
 * Checks that the bootstrap result is a CallSite whose target type equals args[2]; Errors pass
 * through and other throwables are wrapped in BootstrapMethodError.
 */
static Object site(MethodHandle mh, Object... args) {
try {
Object o = mh.invokeWithArguments(args);
if (!(o instanceof CallSite)) throw new ClassCastException();
if (!((CallSite) o).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
return o;
} catch (Error E) {
throw E;
} catch (Throwable T) {
throw new BootstrapMethodError(T);
}
}
static Object constant(MethodHandle mh, Object... args) {
try {
if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
} catch (Error E) {
throw E;
} catch (Throwable T) {
throw new BootstrapMethodError(T);
}
}
static LinkageError failure(java.lang.ReflectiveOperationException E) {
// A LinkageError cause is returned as is; otherwise the exception's type picks the error,
// defaulting to IncompatibleClassChangeError.
if (E.getCause() instanceof LinkageError) return (LinkageError) E.getCause();
LinkageError F = new IncompatibleClassChangeError(E.getMessage());
if (E instanceof java.lang.IllegalAccessException) F = new IllegalAccessError(E.getMessage());
if (E instanceof java.lang.NoSuchMethodException) F = new NoSuchMethodError(E.getMessage());
if (E instanceof java.lang.NoSuchFieldException) F = new NoSuchFieldError(E.getMessage());
F.initCause(E.getCause() == null ? E : E.getCause());
return F;
}
static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
throw (T) t;
}
}
}
