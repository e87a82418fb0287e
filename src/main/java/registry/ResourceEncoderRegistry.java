/*
 * Synchronized list of Glide ResourceEncoders keyed by resource class. A lookup scans the entries
 * in registration order and returns the first whose class is the requested class or a supertype of
 * it, or null when none match.
 */
package registry;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.ResourceEncoder;

/**
 * Contains {@link ResourceEncoder}s registered per resource class.
 */
public class ResourceEncoderRegistry {
  private final List<ResourceEncoderEntry<?>> encoders = new ArrayList<>();

  public synchronized <Z> void add(Class<Z> dataClass, ResourceEncoder<Z> encoder) {
    // A later registration for the same class never replaces an earlier one, because get stops at
    // the first match.
    encoders.add(new ResourceEncoderEntry<>(dataClass, encoder));
  }

  @SuppressWarnings("unchecked")
  public synchronized <Z> ResourceEncoder<Z> get(Class<Z> dataClass) {
    // The size is read once. Holding the monitor means add cannot grow the list during the scan.
    for (int i = 0, size = encoders.size(); i < size; i++) {
      ResourceEncoderEntry<?> entry = encoders.get(i);
      if (entry.handles(dataClass)) {
        return (ResourceEncoder<Z>) entry.encoder;
      }
    }
    return null;
  }

  private static final class ResourceEncoderEntry<T> {
    private final Class<T> dataClass;
    final ResourceEncoder<T> encoder;

    ResourceEncoderEntry(Class<T> dataClass, ResourceEncoder<T> encoder) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }

    boolean handles(Class<?> dataClass) {
      return this.dataClass.isAssignableFrom(dataClass);
    }
  }
}
