/*
 * Unchecked exception for a failed reflective operation. It can keep the
 * ReflectiveOperationException as its cause.
 */
package unnamed;

/**
 * Thrown when a reflective operation fails.
 */
public final class ReflectiveFailureException extends RuntimeException {

  public ReflectiveFailureException(String message) { super(message); }

  public ReflectiveFailureException(String message, ReflectiveOperationException cause) {
    super(message, cause);
  }

}
