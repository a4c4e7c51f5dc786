/*
 * Keeps one process-wide map from keys to photo and thumbnail objects, creating each entry on
 * first request by loading it from disk. Photos sit under their bare file id and thumbnails under
 * the id plus "_width_height", so both kinds share one map. addPhoto encodes a new bitmap and
 * gives it the first numeric id that has no file on disk. renamePhoto moves a cached photo from
 * one id to another.
 */
package am.imsdk.image.cache;

import am.imsdk.media.ParamJudge;
import am.imsdk.t.DTLog;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public final class ImageCache {
    /**
     * Photos are stored under ids such as "7" and thumbnails under keys such as "7_120_80".
     * Nothing here evicts entries, and renamePhoto leaves a null value under the old id.
     */
    private HashMap cache;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile ImageCache instance;

    private ImageCache() {
        cache = new HashMap();
    }

    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each creating one.
     */
    public static ImageCache getInstance() {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    /**
     * Encodes at JPEG quality 50 so the photo holds both a bitmap and bytes, but nothing is
     * written to disk here. The loop tries ids "0", "1", … and stops at the first with no file on
     * disk. If all 100000 exist, the id stays "99999".
     */
    public final ImagePhoto addPhoto(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
        byte[] buffer = outputStream.toByteArray();
        ImagePhoto photo = new ImagePhoto();
        for (int i = 0; i < 100000; i++) {
            photo.setFileId(i + "");
            if (!photo.existsOnDisk()) {
                break;
            }
        }
        photo.setBitmap(bitmap);
        photo.setBuffer(buffer);
        this.cache.put(photo.getFileId(), photo);

        return photo;
    }

    /**
     * An id that fails the ParamJudge check gives null. On a miss the photo is cached even if
     * loadFromFile fails, so later calls return the same object, and its getBitmap retries the
     * load.
     */
    public final ImagePhoto getPhoto(String fileID) {
        if (!ParamJudge.isFileIDLegal(fileID)) {
            DTLog.w("!IMParamJudge.isFileIDLegal(fileID),fileID=" + fileID + "," + ParamJudge.getLastError());

            return null;
        }

        ImagePhoto obj = (ImagePhoto) this.cache.get(fileID);
        if (obj != null) {
            if (!(obj instanceof ImagePhoto)) {
                DTLog.e("!(photo instanceof IMImagePhoto)");
                return null;
            }
        } else {
            ImagePhoto photo = new ImagePhoto();
            photo.setFileId(fileID);
            photo.loadFromFile();
            this.cache.put(fileID, photo);
            obj = photo;
        }

        return obj;
    }

    /**
     * Returns null for an empty id or a zero width or height. Each size gets its own entry, so
     * 100x100 and 200x200 of one file are two thumbnails. On a miss, loadFromFile may read, scale
     * or save, and the result is cached whatever it returns.
     */
    public final ImageThumbnail getThumbnail(String fileID, int width, int height) {
        if (fileID.length() == 0) {
            DTLog.e("fileID.length() == 0");
            return null;
        }
        if (width == 0) {
            DTLog.e("width == 0");
            return null;
        }
        if (height == 0) {
            DTLog.e("height == 0");
            return null;
        }

        String key = fileID + "_" + width + "_" + height;
        ImageThumbnail obj = (ImageThumbnail) this.cache.get(key);
        if (obj != null) {
            if (!(obj instanceof ImageThumbnail)) {
                DTLog.e("!(thumbnail instanceof IMImageThumbnail)");
                return null;
            }
        } else {
            obj = new ImageThumbnail();
            obj.fileId = fileID;
            obj.width = width;
            obj.height = height;
            obj.loadFromFile();

            this.cache.put(key, obj);
        }
        return obj;
    }

    /**
     * getPhoto loads the old photo from disk if it is not cached. Only the id changes, so the
     * photo's computed file name changes with it, but no file is moved here.
     */
    public final void renamePhoto(String oldFileID, String newFileID) {
        if (oldFileID == null || oldFileID.length() == 0) {
            DTLog.e("oldFileID == null || oldFileID.length() == 0");
            return;
        }

        if (!ParamJudge.isFileIDLegal(newFileID)) {
            DTLog.e("!IMParamJudge.isFileIDLegal(newFileID),newFileID=" + newFileID);
            return;
        }

        ImagePhoto photo = this.getPhoto(oldFileID);
        if (photo == null) {
            DTLog.e("photo == null");
        } else {
            this.cache.put(oldFileID, null);
            photo.setFileId(newFileID);

            this.cache.put(newFileID, photo);
        }
    }
}
