/*
 * Finds the element at index i of a random-access list and rebuilds the path to it. It returns two
 * values: the value from ralists.treeRef$SlUpdate and the new list. The list is a chain of RAPair
 * cells, each with a size, a tree and the rest. recr skips whole trees by size until i is below
 * one tree's size, then passes that tree with f to treeRef$SlUpdate. On the way back it rebuilds
 * each skipped pair, and pairs after the changed tree are shared, not copied.
 */
package gnu.kawa.slib;

import gnu.expr.CompiledProc;
import gnu.expr.ModuleBody;
import gnu.kawa.functions.AddOp;
import gnu.kawa.functions.NumberCompare;
import gnu.lists.RAPair;
import gnu.mapping.CallContext;
import gnu.mapping.Procedure;
import gnu.mapping.Promise;
import gnu.mapping.Values;
import gnu.mapping.WrongType;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class ralists$frame2 extends ModuleBody {

    /**
     * Passed on to treeRef$SlUpdate for the chosen element; recr never calls it itself.
     */
    Object f;
    final CompiledProc recrProc = CompiledProc.makeResultToObject(this, recrHandle(), "recr", 8194);
public Object recr(Object xs, Object i) {
Object forced;
// The index falls inside this tree: update it there
if (NumberCompare.$Ls(i, ((RAPair) Promise.force(xs, RAPair.class)).size)) {
// mid is ralists.half of the size minus one and goes to treeRef$SlUpdate along with the tree, i
// and f.
Object mid = ralists.half(ralists.sub1(((RAPair) Promise.force(xs, RAPair.class)).size));

forced = Promise.force(xs, RAPair.class);
RAPair P1;
try {P1 = (RAPair) forced;} catch (ClassCastException e) {throw new WrongType(e, "kons-tree", 0, forced);}
Object treeValues = ralists.treeRef$SlUpdate(mid, ralists.konsTree(P1), i, this.f);

// Unpacks the two results: incrPos from 0 finds the first, and a second incrPos finds the last,
// read with getFromPosFinal.
int pos = Values.incrPos(treeValues, 0);
Object value = Values.getFromPos(treeValues, pos);
Object tree = Values.getFromPosFinal(treeValues, Values.incrPos(treeValues, pos));

int size1 = ((RAPair) Promise.force(xs, RAPair.class)).size;
forced = Promise.force(xs, RAPair.class);
RAPair P3;
try {P3 = (RAPair) forced;} catch (ClassCastException e) {throw new WrongType(e, "kons-rest", 0, forced);}
// The new pair keeps the old size and the updated tree, and shares the old rest as is.
Object kons = new RAPair(size1,tree,ralists.konsRest(P3));

return Values.values2(value, kons);
}

// Otherwise continue in the rest, with the index shifted by this tree's size
forced = Promise.force(xs, RAPair.class);
RAPair P2;
try {P2 = (RAPair) forced;} catch (ClassCastException e) {throw new WrongType(e, "kons-rest", 0, forced);}
// With -1, AddOp.apply2 subtracts, so i drops by this tree's size; an i at or past the total size
// runs off the chain and fails when the end is treated as an RAPair.
Object restValues = recr(ralists.konsRest(P2), AddOp.apply2(-1, i, Integer.valueOf(((RAPair) Promise.force(xs, RAPair.class)).size)));

int pos = Values.incrPos(restValues, 0);
Object value = Values.getFromPos(restValues, pos);
Object rest = Values.getFromPosFinal(restValues, Values.incrPos(restValues, pos));

int size2 = ((RAPair) Promise.force(xs, RAPair.class)).size;
forced = Promise.force(xs, RAPair.class);
RAPair P4;
try {P4 = (RAPair) forced;} catch (ClassCastException e) {throw new WrongType(e, "kons-tree", 0, forced);}
// The tree is kept and only the rest is replaced, so each pair before the changed tree is copied
// once.
Object kons = new RAPair(size2,ralists.konsTree(P4),rest);

return Values.values2(value, kons);
}
/**
 * Reads xs and i; a nonzero checkDone hands back the context instead of calling recr.
 */
static public Object recr$check(Procedure thisProc, CallContext $ctx) {
Object xs = $ctx.getNextArg();
Object i = $ctx.getNextArg();
if ($ctx.checkDone() != 0) {
    return $ctx;
}
ralists$frame2 $instance = (ralists$frame2)((CompiledProc)thisProc).getModule();
return $instance.recr(xs,i);
}
/**
 * Looks up recr$check on first use and keeps the handle or the resulting LinkageError in cell 0;
 * later calls reuse it and rethrow a kept error.
 */
private static MethodHandle recrHandle() {
Linkage L = Linkage.cells.get(0);
if (L == null) {
try {
L = Linkage.keep(0, MethodHandles.lookup().findStatic(ralists$frame2.class, "recr$check", recrType()), null);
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
/**
 * Insists on a Lookup first parameter and at least two parameters, then passes the result through
 * an identity handle of type args[2].
 */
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
