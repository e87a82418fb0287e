/*
 * Caches Glide LoadPath objects under a three-class MultiClassKey. A sentinel LoadPath is stored
 * for class sets already found to have no paths, so put(null) is remembered instead of reading as
 * a cache miss. get borrows one reusable key from an AtomicReference to avoid allocating on each
 * lookup. put always builds a fresh key, because a key stored in the map must not change
 * afterwards.
 */
package registry;

import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;


/**
 * A cache for {@link LoadPath} objects keyed by their data, resource and transcode classes.
 */
public class LoadPathCache {
  /**
   * This sentinel is stored in place of a null path, and isEmptyLoadPath compares against it.
   */
  private static final LoadPath<?, ?, ?> NO_PATHS_SIGNAL =
      new LoadPath(
          Object.class,
          Object.class,
          Object.class,
          Collections.singletonList(
              new DecodePath<>(
                  Object.class,
                  Object.class,
                  Object.class,
                  Collections.emptyList(),
                  new UnitTranscoder<>(),
                  null)),
          null);

  private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();

  // Only allow one thread at a time to access and populate the key.
  private final AtomicReference<MultiClassKey> key = new AtomicReference<>();

  @SuppressWarnings("unchecked")
  public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
      Class<Data> dataClass,
      Class<TResource> resourceClass,
      Class<Transcode> transcodeClass) {
    LoadPath<Data, TResource, Transcode> result;
    // If two threads call get at once, the second finds the pooled key already taken and allocates
    // its own, so neither overwrites a key the other is using.
    MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
    synchronized (cache) {
      // A null result means these classes were never cached; the sentinel means they were cached
      // with no paths.
      result = (LoadPath<Data, TResource, Transcode>) cache.get(key);
    }
    // A null key is never created, we can return it back to the pool safely.
    this.key.set(key);
    return result;
  }

  public void put(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass,
      LoadPath<?, ?, ?> path) {
    synchronized (cache) {
      cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), path != null ? path : NO_PATHS_SIGNAL);
    }
  }

  private MultiClassKey getKey(
      Class<?> dataClass,
      Class<?> resourceClass,
      Class<?> transcodeClass) {
    // getAndSet(null) takes the pooled key, so no other thread can change it until get puts it
    // back.
    MultiClassKey key = this.key.getAndSet(null);
    if (key == null) {
      key = new MultiClassKey();
    }
    key.set(dataClass, resourceClass, transcodeClass);
    return key;
  }

  public boolean isEmptyLoadPath(LoadPath<?, ?, ?> path) {
    return NO_PATHS_SIGNAL.equals(path);
  }
}
