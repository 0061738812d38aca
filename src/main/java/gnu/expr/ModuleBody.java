package gnu.expr;

/** The base class of a module's closure frames.
 */
public abstract class ModuleBody
{
}
