/*
 * Checks once, at class load, whether AudioManager offers methods to register and unregister a
 * RemoteControlClient, using reflection. registerMethod keeps the register method for later calls.
 */
package app.ui;

import android.media.AudioManager;

import java.lang.reflect.Method;

public class RemoteControlRegistry {

  public static boolean available = false;
  public static Method registerMethod;

  static {
    try {
      ClassLoader classloader = RemoteControlRegistry.class.getClassLoader();
      Class baseclass = RemoteControlClientWrapper.baseClass;
      Class aclass = AudioManager.class;
      Class aclass1 = classloader.loadClass("android.media.RemoteControlClient");
      registerMethod = aclass.getMethod("registerRemoteControlClient", new Class[]{aclass1});
      AudioManager.class.getMethod("unregisterRemoteControlClient", new Class[]{aclass1});
      // Set only after both lookups succeed; a missing class or method leaves it false.
      available = true;
    } catch (ClassNotFoundException _ex) {
    } catch (NoSuchMethodException _ex) {
    } catch (IllegalArgumentException _ex) {
    } catch (SecurityException _ex) {
    }
  }
}
