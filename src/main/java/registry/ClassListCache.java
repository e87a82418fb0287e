package registry;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import q1.i_2;

/**
 * A cache for lists of classes.
 */
public class ClassListCache {
  // Only allow one thread at a time to access and populate the key.
  private final AtomicReference<i_2> key = new AtomicReference<>();

  /**
   * Internal cache keyed by three classes. Guarded by itself.
   */
  private final androidx.collection.a_2<i_2, List<Class<?>>>
      cached = new androidx.collection.a_2<>();

  /**
   * Returns null on a miss. The key is built from the three classes in this argument order.
   */
  public List<Class<?>> get(
      Class<?> dataClass,
      Class<?> transcodeClass,
      Class<?> registeredResourceClass) {
    // Taking the pooled key and leaving null makes a concurrent caller build its own key rather
    // than mutate this one.
    i_2 key = this.key.getAndSet(null);
    if (key == null) {
      key = new i_2(dataClass, transcodeClass, registeredResourceClass);
    } else {
      key.a(dataClass, transcodeClass, registeredResourceClass);
    }

    List<Class<?>> cached;
    synchronized (this.cached) {
      cached = this.cached.get(key);
    }
    // A null key is never created, we can return it back to the pool safely.
    this.key.set(key);
    return cached;
  }

  public void put(
      Class<?> dataClass,
      Class<?> transcodeClass,
      Class<?> resourceClass,
          List<Class<?>> resourceClasses) {
    synchronized (cached) {
      // A new key is stored because the pooled key used by get is mutated again on later lookups.
      cached.put(new i_2(dataClass, transcodeClass, resourceClass), resourceClasses);
    }
  }
}
