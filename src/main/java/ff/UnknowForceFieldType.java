/*
 * Error raised with a message naming an unrecognised force-field type.
 */
package ff;

public class UnknowForceFieldType extends ForceFieldError {
  public UnknowForceFieldType(String type) {
    super("The Force Field type " + type + "is unknow");
  }
}
