/*
 * Helpers for a content staging directory and for its content descriptors. A stage counts as
 * having contents when its directory lists any entry. It counts as completed when a marker file
 * named ".completed" inside it holds non-empty text, and that text is returned as the contents
 * hash; deleteHashFile removes the marker. getCachedHash applies the same empty check to the hash
 * held by the app object instead of reading disk. ContentFile turns one JSON descriptor into ids,
 * a mime type and a per-content path under a given root.
 */
package app.contents;

import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.NCSignageApp;

import java.io.File;

import app.drarenex.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentsUtils {

    /**
     * Name of the marker file inside a stage directory; readHash callers, hasHashFile and
     * deleteHashFile all build paths from it.
     */
    private static String hashFileName = ".completed";

    public static void deleteHashFile(String path) {
        AppLogger.getInstance().debug("ContentsUtils", "delete hash file");
        // The path is stage + separator + ".completed"; for example, "/data/stage" gives
        // "/data/stage/.completed".
        new File(hashFilePath(path)).delete();
    }

    public static String readHash(File stagePath, String hashFile) {
        // A missing path or a plain file yields null without reading anything; otherwise the
        // result is whatever AppUtils.readFileToString returns for the joined path.
        if (stagePath.isDirectory()) {
            return AppUtils.readFileToString(stagePath.getAbsolutePath() +
                    File.separator + hashFile);
        }
        return null;
    }

    public static String findHashFile(File contentsStagePath) {
        String contentsHash = ContentsUtils.readHash(contentsStagePath, hashFileName);
        // An empty marker counts the same as a missing one, so callers get either null or a
        // non-empty hash.
        if (contentsHash == null || contentsHash.length() <= 0) {
            AppLogger.getInstance().debug("ContentsUtils", "no hash file found");
            return null;
        }

        AppLogger.getInstance().debug("ContentsUtils", "hash file found [" + contentsHash + "]");
        return contentsHash;
    }

    public static String getCachedHash() {
        String contentsHash = NCSignageApp.getInstance().getContentHash();
        if (contentsHash == null || contentsHash.length() <= 0) {
            AppLogger.getInstance().debug("ContentsUtils", "no hash file found");
            return null;
        }

        AppLogger.getInstance().debug("ContentsUtils", "hash file found [" + contentsHash + "]");
        return contentsHash;
    }

    public static boolean hasContents(String directoryPath) {
        try {
            if ( (directoryPath == null) || directoryPath.isEmpty() )
                return false;

            File dir = new File(directoryPath);
            File[] files = dir.listFiles();
            // listFiles() returns null for a path that is not a listable directory, and that
            // counts as no contents; a single file or subdirectory is enough for true.
            return files != null && files.length > 0;
        }
        catch (Exception err) {
            err.printStackTrace();
            return false;
        }
    }

    public static boolean hasHashFile(File contentsStagePath) {
        String contentsHash = ContentsUtils.findHashFile(contentsStagePath);
        if (contentsHash == null)
            return false;
        return true;
    }

    private static String hashFilePath(String contentsStagePath) {
        return contentsStagePath + File.separator + hashFileName;
    }

    public static class ContentFile {
        public int contentId;
        public int fileInfoId;
        public String mimeType;
        public String path;

        /**
         * Returns null if the JSON is malformed or lacks an integer "id" or "file_info_id"; a
         * missing "mime_type" falls back to "font/dummy".
         */
        public static ContentFile fromJson(String json, String rootPath) {
            try {
                JSONObject object = new JSONObject(json);
                AppLogger.getInstance().debug("ContentsUtils", "ConstentsUtils : " + object.toString());
                ContentFile tmp = new ContentFile();
                tmp.contentId = object.getInt("id");
                tmp.fileInfoId = object.getInt("file_info_id");
                tmp.mimeType = object.has("mime_type") ? object.getString("mime_type") : "font/dummy";
                // The path is built from the content id, not the file info id; for example, root
                // "/r" and id 7 give "/r/7.json".
                tmp.path = rootPath + "/" + tmp.contentId + ".json";

                return tmp;
            } catch (JSONException err) {
                AppLogger.getInstance().error("ContentsUtils", err.getMessage());
                err.printStackTrace();
            }

            return null;
        }

        public String getFileName() {
            String ext = AppUtils.getExtensionForMimeType(this.mimeType);
            // The name is the file info id followed by the extension AppUtils maps from the mime
            // type, so id 12 gives "12" plus that extension.
            return this.fileInfoId + ext;
        }
    }
}
