/*
 * Represents one full-size image as a CachedRecord under the "II" directory, with a file name
 * derived from the MD5 string of its file id. The decoded bitmap and its encoded bytes are held
 * through soft references, so either may vanish under memory pressure. getBitmap refills them by
 * reading the file or by decoding the bytes that survive. saveToFile writes the surviving bytes as
 * they are, or else re-encodes the bitmap as JPEG at quality 50. Width and height are remembered
 * from the last bitmap decoded or set, and asking for them while they are still zero triggers a
 * disk load.
 */
package am.imsdk.image.cache;

import am.imsdk.filecache.CachedRecord;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

import org.json.JSONObject;

public final class ImagePhoto extends CachedRecord {
    private String fileId = "";
    /**
     * Both references start with a null referent and can be cleared at any time, so every get()
     * must be checked for null.
     */
    private SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(null);
    private SoftReference<byte[]> bufferReference = new SoftReference<byte[]>(null);
    /**
     * 0 means unknown; these values change only when a bitmap is decoded or set.
     */
    private int width = 0;
    private int height = 0;

    @Override
    public final String[] getDirParts() {
        return new String[]{"II"};
    }

    @Override
    public final String getRecordKey() {
        // As a side effect, each key lookup also sets the owner id to ".jpg".
        setOwnerId(".jpg");
        return fileId;
    }

    @Override
    public final String[] getKeyParts() {
        return new String[]{"IMImage"};
    }

    @Override
    public final void onDeleted() {}

    @Override
    public final String getFileName() {
        // The name depends only on the id, so renaming a photo by id changes which file it maps
        // to.
        return DTTool.getMD5String(fileId);
    }

    /**
     * Reads the whole file into a buffer sized by available(), keeps the bytes, then decodes them.
     * Returns true only if decoding gave a bitmap, and false when no file exists.
     */
    @Override
    public final boolean loadFromFile() {
        if (this.existsOnDisk()) {
            byte[] buffer;
            File file = new File(getFullPath());
            FileInputStream fileStream;
            try {
                fileStream = new FileInputStream(file);
            } catch (FileNotFoundException fileNotFoundException) {
                DTLog.e("FileInputStream FileNotFoundException  file=" + file);
                return false;
            }
            try {
                buffer = new byte[fileStream.available()];
                fileStream.read(buffer);
                fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            this.bufferReference = new SoftReference<byte[]>(buffer);

            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);

            if (bitmap != null) {
                this.bitmapReference = new SoftReference<Bitmap>(bitmap);
                this.width = bitmap.getWidth();
                this.height = bitmap.getHeight();
            } else {
                // Drops any earlier bitmap so it cannot disagree with the bytes just read. Those
                // bytes stay held, so getBitmap will try decoding them again.
                this.bitmapReference.clear();
            }

            return this.bitmapReference.get() != null;
        } else {
            return false;
        }
    }

    @Override
    public final boolean saveToFile() {
        // Held bytes take priority and are written verbatim, which avoids a second lossy JPEG
        // pass. Only when they have been reclaimed is the bitmap compressed at quality 50. Returns
        // false when both are gone or any stream step fails.
        String localFullPath = getLocalPath();

        byte[] buffer = bufferReference.get();
        if (buffer != null) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(localFullPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                DTLog.w("FileOutputStream error! localFullPath=" + localFullPath);
                return false;
            }

            try {
                fileOutputStream.write(buffer);
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                DTLog.w("fileOutputStream.write error! ");
                return false;
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    DTLog.w("fileOutputStream.close error!");
                    return false;
                }
            }
            return true;
        } else {
            Bitmap bitmap = bitmapReference.get();
            if (bitmap == null) {
                DTLog.e("bitmap == null");
                return false;
            }

            FileOutputStream outputSteam;
            try {
                outputSteam = new FileOutputStream(localFullPath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                DTLog.e("FileOutputStream FileNotFoundException  getLocalFullPath()=" + getFullPath());
                return false;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputSteam);

            try {
                outputSteam.flush();
                outputSteam.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                DTLog.e("outputSteam.flush");
                return false;
            }
            return true;
        }
    }

    /**
     * Works in stages. If both references are empty, it reloads from disk. If only the bitmap was
     * reclaimed, it decodes the surviving bytes, skipping zero-length arrays. The result can still
     * be null.
     */
    public final Bitmap getBitmap() {
        if (bitmapReference.get() == null && bufferReference.get() == null) {
            this.loadFromFile();
        }

        if (bitmapReference.get() == null && bufferReference.get() != null) {
            if (bufferReference.get().length != 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bufferReference.get(), 0, bufferReference.get().length);
                bitmapReference = new SoftReference<Bitmap>(bitmap);

                if (bitmap != null) {
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
            }
        }

        return bitmapReference.get();
    }

    /**
     * The comparison is by identity, so setting the same bitmap again does nothing. A different
     * bitmap refreshes width and height.
     */
    public final void setBitmap(Bitmap bitmap) {
        if (bitmapReference.get() != bitmap) {
            bitmapReference = new SoftReference<Bitmap>(bitmap);

            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    @Override
    public final String toJson() {
        return null;
    }

    @Override
    public final void fromJson(JSONObject obj) {}

    public final String getFileId() {
        return fileId;
    }

    public final void setFileId(String fileID) {
        this.fileId = fileID;
    }

    /**
     * Returns an empty array instead of null when the bytes were never set or have been reclaimed.
     */
    public final byte[] getBuffer() {
        if (bufferReference.get() == null) {
            return new byte[0];
        }
        return bufferReference.get();
    }

    public final void setBuffer(byte[] buffer) {
        if (bufferReference.get() != buffer) {
            bufferReference = new SoftReference<byte[]>(buffer);
        }
    }

    public final long getBufferSize() {
        if (bufferReference.get() == null) {
            return 0;
        }
        return bufferReference.get().length;
    }

    /**
     * Points at the same path loadFromFile reads; whether the file exists is not checked.
     */
    public final Uri getUri() {
        return Uri.fromFile(new File(getFullPath()));
    }

    /**
     * A positive width is returned as is. Otherwise an error is logged, the photo is reloaded from
     * disk, and whatever width that left is returned, still 0 if there is no file or decoding
     * fails.
     */
    public final int getWidth() {
        if (width > 0) {
            return width;
        } else {
            if (bitmapReference != null && width == 0) {
                DTLog.e("mBitmapReference != null && mWidth == 0");
            }
            this.loadFromFile();
            return width;
        }
    }

    /**
     * Mirrors getWidth for the height.
     */
    public final int getHeight() {
        if (height > 0) {
            return height;
        } else {
            if (bitmapReference != null && height == 0) {
                DTLog.e("mBitmapReference != null && mHeight == 0");
            }
            this.loadFromFile();
            return height;
        }
    }
}
