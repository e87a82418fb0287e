package registry;

import i1.g_2;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import w0.i_2;
import w0.t_2;

/**
 * A cache for {@link t_2} objects keyed by their data, resource and transcode classes.
 */
public class LoadPathCache {
  /**
   * Stored in place of a null path, so a cached "no path" can be told apart from a miss, which get
   * returns as null.
   */
  private static final t_2<?, ?, ?> NO_PATHS_SIGNAL =
      new t_2(
          Object.class,
          Object.class,
          Object.class,
          Collections.singletonList(
              new i_2<>(
                  Object.class,
                  Object.class,
                  Object.class,
                  Collections.emptyList(),
                  new g_2<>(),
                  null)),
          null);

  /**
   * Guarded by synchronizing on itself.
   */
  private final androidx.collection.a_2<q1.i_2, t_2<?, ?, ?>> cache = new androidx.collection.a_2<>();

  // Only allow one thread at a time to access and populate the key.
  private final AtomicReference<q1.i_2> key = new AtomicReference<>();

  @SuppressWarnings("unchecked")
  public <Data, TResource, Transcode> t_2<Data, TResource, Transcode> get(
      Class<Data> dataClass,
      Class<TResource> resourceClass,
      Class<Transcode> transcodeClass) {
    t_2<Data, TResource, Transcode> result;
    // The pooled key is mutated in place and only used for reading. put always stores under a
    // freshly created key.
    q1.i_2 key = getKey(dataClass, resourceClass, transcodeClass);
    synchronized (cache) {
      result = (t_2<Data, TResource, Transcode>) cache.get(key);
    }
    // A null key is never created, we can return it back to the pool safely.
    this.key.set(key);
    return result;
  }

  public void put(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass,
      t_2<?, ?, ?> path) {
    synchronized (cache) {
      cache.put(new q1.i_2(dataClass, resourceClass, transcodeClass), path != null ? path : NO_PATHS_SIGNAL);
    }
  }

  private q1.i_2 getKey(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass) {
    // Taking the pooled key and leaving null makes a concurrent caller allocate its own key
    // instead of sharing one that is being mutated.
    q1.i_2 key = this.key.getAndSet(null);
    if (key == null) {
      key = new q1.i_2();
    }
    key.a(dataClass, resourceClass, transcodeClass);
    return key;
  }

  /**
   * True only for the sentinel that put stores for a null path.
   */
  public boolean isEmptyLoadPath(t_2<?, ?, ?> path) {
    return NO_PATHS_SIGNAL.equals(path);
  }
}
