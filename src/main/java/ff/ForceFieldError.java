/*
 * Error type for force field failures, passing its message to ErrorMessage.
 */
package ff;

import tool.ErrorMessage;

public class ForceFieldError extends ErrorMessage
{
  public ForceFieldError(String message)
  {
    super(message);
  }
}
