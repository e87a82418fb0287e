package registry;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import androidx.collection.ArrayMap;

import com.bumptech.glide.util.MultiClassKey;

/**
 * A cache for lists of classes.
 */
public class ClassListCache {
  // Only allow one thread at a time to access and populate the key.
  private final AtomicReference<MultiClassKey> key = new AtomicReference<>();

  /**
   * Internal cache keyed by three classes. Guarded by itself.
   */
  private final ArrayMap<MultiClassKey, List<Class<?>>>
      cached = new ArrayMap<>();

  /**
   * Returns null on a miss. The key is built from the three classes in this argument order.
   */
  public List<Class<?>> get(
      Class<?> dataClass,
      Class<?> transcodeClass,
      Class<?> registeredResourceClass) {
    // Taking the pooled key and leaving null makes a concurrent caller build its own key rather
    // than mutate this one.
    MultiClassKey key = this.key.getAndSet(null);
    if (key == null) {
      key = new MultiClassKey(dataClass, transcodeClass, registeredResourceClass);
    } else {
      key.set(dataClass, transcodeClass, registeredResourceClass);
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
      cached.put(new MultiClassKey(dataClass, transcodeClass, resourceClass), resourceClasses);
    }
  }
}
