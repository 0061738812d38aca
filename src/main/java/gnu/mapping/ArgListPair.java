package gnu.mapping;

import gnu.lists.LList;
import gnu.lists.Pair;

/** The arguments of a call as a Scheme list, for a rest parameter.
 */
public class ArgListPair
{
  /** The arguments added to ctx since its reset, as a new list. */
  public static LList getArgs(CallContext ctx)
  {
    LList list = LList.Empty;
    // Built from the last argument, so the list keeps the call's order; only the first count slots
    // are read.
    for (int i = ctx.count; --i >= 0; )
      list = new Pair(ctx.args[i], list);
    return list;
  }
}
