package injection;

/**
 * This class is used to validate if an argument is given and not null.
 */
public final class Preconditions {

  /**
   * Verifies if {@code reference} is {@code null}. When {@code reference} is {@code null}
   * an {@link IllegalStateException} is thrown with a pre-defined message.
   *
   * @param reference Object being checking
   * @param clsName name of class to be included in the pre-defined message
   * @param <T> type of reference
   */
  public static <T> void requireSet(T reference, Class<T> clsName) {
    // The message uses getCanonicalName(), which is null for anonymous and local classes.
    if (reference == null) {
      throw new IllegalStateException(clsName.getCanonicalName() + " must be set");
    }
  }

  /**
   * The {@code requireNonNull()} static method check if {@code reference} is null, if so a
   * {@link NullPointerException} will be thrown.
   *
   * @param reference check for nullability
   * @param <T> type of reference
   * @return {@code reference}
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T requireNonNull(T reference) {
    // Returns the argument so a check can be written inline, as in x = requireNonNull(x).
    if (reference == null) {
      throw new NullPointerException();
    }

    return reference;
  }

  /**
   * The {@code checkNotNull()} static method check if {@code reference} is null, if so a
   * {@link NullPointerException} will be thrown with the given {@code message}.
   *
   * @param reference check for nullability
   * @param message to be included in the exception
   * @param <T> type of reference
   * @return {@code reference}
   * @throws NullPointerException if {@code reference} is null
   */
  public static <T> T checkNotNull(T reference, String message) {
    // Same as requireNonNull, but the message is passed into the exception unchanged.
    if (reference == null) {
      throw new NullPointerException(message);
    }

    return reference;
  }
}
