/*
 * Stores ResourceDecoders used as transcoders in buckets named by tag, and keeps the tag order in
 * a separate list that both lookups walk. get collects every decoder whose source class accepts
 * the requested source and whose target fits the requested target. getResourceClasses collects
 * those target classes without duplicates. setOrder puts the named tags first and keeps the
 * remaining tags after them.
 */
package registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.ResourceDecoder;

/**
 * Contains transcoders that can be used to convert from one resource type to another.
 */
public class TranscoderRegistry {
  private static class TranscoderEntry<T, R> {
    private final Class<T> fromClass;
    final Class<R> toClass;
    final ResourceDecoder<T, R> transcoder;

    public TranscoderEntry(
        Class<T> fromClass,
        Class<R> toClass,
        ResourceDecoder<T, R> transcoder) {
      this.fromClass = fromClass;
      this.toClass = toClass;
      this.transcoder = transcoder;
    }

    public boolean matches(Class<?> fromClass, Class<?> toClass) {
      // The source is matched upward and the target downward. For example, an entry from Object to
      // String matches a request from String to CharSequence.
      return this.fromClass.isAssignableFrom(fromClass) && toClass.isAssignableFrom(this.toClass);
    }
  }

  private final List<String> tags = new ArrayList<>();

  private final Map<String, List<TranscoderEntry<?, ?>>> transcoders = new HashMap<>();

  private synchronized List<TranscoderEntry<?, ?>> getOrCreateList(String tag) {
    // A tag is appended on its first use, so until setOrder is called, buckets are searched in the
    // order their tags were first registered.
    if(tags.contains(tag) == false) {
      tags.add(tag);
    }

    List<TranscoderEntry<?, ?>> transcoderList = transcoders.get(tag);
    if (transcoderList == null) {
      transcoderList = new ArrayList<>();
      transcoders.put(tag, transcoderList);
    }
    return transcoderList;
  }

  public synchronized <Z, R> void register(
          String tag,
          ResourceDecoder<Z, R> transcoder,
          Class<Z> fromClass,
          Class<R> toClass) {
    getOrCreateList(tag).add(new TranscoderEntry<>(fromClass, toClass, transcoder));
  }

  @SuppressWarnings("unchecked")
  public synchronized <Z, R> List<ResourceDecoder<Z, R>> get(
      Class<Z> fromClass,
      Class<R> toClass) {
    List<ResourceDecoder<Z, R>> transcoderList = new ArrayList<>();


    // Results follow tag order first and registration order within each tag. An empty list means
    // nothing matched.
    for (String tag : tags) {
      List<TranscoderEntry<?, ?>> entries = transcoders.get(tag);
      if (entries == null) {
        continue;
      }
      for (TranscoderEntry<?, ?> entry : entries) {
        if (entry.matches(fromClass, toClass)) {
          transcoderList.add((ResourceDecoder<Z, R>) entry.transcoder);
        }
      }
    }
    return transcoderList;
  }

  @SuppressWarnings("unchecked")
  public synchronized <Z, R> List<Class<R>> getResourceClasses(
          Class<Z> fromClass,
          Class<R> toClass) {
    List<Class<R>> transcoderList = new ArrayList<>();


    for (String tag : tags) {
      List<TranscoderEntry<?, ?>> entries = transcoders.get(tag);
      if (entries == null) {
        continue;
      }
      for (TranscoderEntry<?, ?> entry : entries) {
        // contains compares Class objects, so each target class is listed once even when several
        // entries produce it.
        if (entry.matches(fromClass, toClass) && !transcoderList.contains(entry.toClass)) {
          transcoderList.add((Class<R>) entry.toClass);
        }
      }
    }
    return transcoderList;
  }

  public synchronized void setOrder(List<String> order) {
    // For example, tags [a, b, c] with order [c, x] become [c, x, a, b]. Named tags come first
    // even when they have no bucket yet, which get skips, and the other old tags keep their
    // relative order after them.
    List<String> oldOrder = new ArrayList<>(tags);
    tags.clear();
    for (String id : order) {
      tags.add(id);
    }
    for (String id : oldOrder) {
      if (!order.contains(id)) {
        tags.add(id);
      }
    }
  }
}
