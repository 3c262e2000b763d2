/*
 * An empty class in package ff with no fields or methods.
 */
package ff;

public class ForceFieldAlgorithm
{
}
