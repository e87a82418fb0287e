/*
 * The static block looks up the platform class and its three int or boolean methods once, and each
 * instance then builds its own client from the media-button intent. setPlaybackState and
 * setTransportControlFlags both route through call, which invokes the looked-up method on that
 * client. MetadataEditorWrapper works the same way for an editor object, finding its methods on
 * the editor's own runtime class. Its putString returns the wrapper, so several puts can be
 * chained before apply. Reflection failures after lookup are rethrown as unchecked exceptions.
 */
package app.ui;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import java.lang.reflect.Method;

/**
 * The lock-screen controls of the player: android.media.RemoteControlClient, reached by reflection
 * so that a platform without it only has isSupported false and a null client.
 */
public class RemoteControlClientWrapper {
    public static Class baseClass;
    public static boolean isSupported;
    public static Method editMetadataMethod;
    public static Method setPlaybackStateMethod;
    public static Method setTransportControlFlagsMethod;

    public Object client;

    static {
        // isSupported becomes true only after the class and all three methods are found; if a
        // later lookup fails, earlier ones stay assigned but isSupported stays false, so call
        // never uses them.
        try {
            baseClass = RemoteControlClientWrapper.class.getClassLoader().loadClass("android.media.RemoteControlClient");
            editMetadataMethod = baseClass.getMethod("editMetadata", boolean.class);
            setPlaybackStateMethod = baseClass.getMethod("setPlaybackState", int.class);
            setTransportControlFlagsMethod = baseClass.getMethod("setTransportControlFlags", int.class);
            isSupported = true;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            isSupported = false;
        }
    }

    /** mediaButtonIntent is sent when a control on the lock screen is pressed. */
    public RemoteControlClientWrapper(PendingIntent mediaButtonIntent) {
        if (isSupported) {
            try {
                // A failure here is rethrown instead of leaving client null while isSupported is
                // true.
                client = baseClass.getConstructor(PendingIntent.class).newInstance(mediaButtonIntent);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void setPlaybackState(int state) {
        call(setPlaybackStateMethod, state);
    }

    public void setTransportControlFlags(int flags) {
        call(setTransportControlFlagsMethod, flags);
    }

    public void call(Method method, int value) {
        // When isSupported is false, call does nothing, so both setters become silent no-ops.
        if (isSupported) {
            try {
                method.invoke(client, value);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** One edit of the metadata shown on the lock screen, given to the platform by applyMethod. */
    public class MetadataEditorWrapper {
        public Object editor;
        public Method putStringMethod;
        public Method putBitmapMethod;
        public Method applyMethod;

        public MetadataEditorWrapper(Object editor) {
            this.editor = editor;
            // A null editor leaves all three methods null, and putString then only returns the
            // wrapper.
            if (editor != null) {
                try {
                    putStringMethod = editor.getClass().getMethod("putString", int.class, String.class);
                    putBitmapMethod = editor.getClass().getMethod("putBitmap", int.class, Bitmap.class);
                    applyMethod = editor.getClass().getMethod("apply");
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        public MetadataEditorWrapper putString(int key, String value) {
            if (editor != null) {
                try {
                    putStringMethod.invoke(editor, key, value);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return this;
        }
    }
}
