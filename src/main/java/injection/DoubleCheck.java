package injection;

import javax.inject.Provider;

/**
 * This class is a thread safe double-checked locking lazy {@link Provider} implementation. Its
 * static constructor {@link #of} throws {@link NullPointerException} when {@code delegate} is
 * {@code null}.
 *
 * @param <T> type
 */
public final class DoubleCheck<T> implements Provider<T> {

  /**
   * Sentinel that no delegate can return, so a delegate result of null is still cached and the
   * delegate is called only once.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> delegate;
  private volatile Object instance = UNINITIALIZED;

  private DoubleCheck(Provider<T> delegate) {
    this.delegate = delegate;
  }

  @SuppressWarnings("unchecked")
  public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
    Preconditions.requireNonNull(delegate);

    // Wrapping a DoubleCheck again would add a second lock and cache for nothing, so the same
    // provider is returned unchanged.
    if (delegate instanceof DoubleCheck) {
      return delegate;
    }

    return new DoubleCheck<>(delegate);
  }

  /**
   * Checks the previous value in the scope with the value returned from the factory. If the values
   * are the same instance or both are null, the value is allowed to continue. If the values are not
   * the same, then an exception is thrown to prevent potential cycles.
   *
   * @param previous value in the scope
   * @param current value produced from the factory
   * @return Object current value if checking was successful
   * @throws IllegalStateException when the scoped factory was invoked recursively returning
   * different instances.
   */
  public static Object checkResult(Object previous, Object current) {
    if (previous != UNINITIALIZED && previous != current) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning "
        + "different results: " + previous + " & " + current + ". This is likely due to a "
        + "circular dependency.");
    }

    return current;
  }

  @SuppressWarnings("unchecked") // cast only happens when result comes from the delegate
  @Override
  public T get() {
    // One volatile read on the fast path. The second read under the lock stops two threads from
    // both calling the delegate.
    Object value = instance;
    if (value == UNINITIALIZED) {
      synchronized (this) {
        value = instance;
        if (value == UNINITIALIZED) {
          value = delegate.get();
          // The lock is reentrant, so a nested get() from inside delegate.get() on this thread may
          // already have stored a value. Re-reading instance here makes a different result fail.
          instance = checkResult(instance, value);

          // the delegate is not needed any more
          delegate = null;
        }
      }
    }

    return (T) value;
  }

}
