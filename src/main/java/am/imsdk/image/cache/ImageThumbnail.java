/*
 * Represents a photo scaled to a fixed width and height, stored under "II" in a file named from
 * the photo id's MD5 string plus "_width_height". loadFromFile reads that file if it exists.
 * Otherwise it scales the full photo obtained from ImageCache, or failing that a larger thumbnail
 * listed in the photo's ThumbInfo, keeps the result in memory and saves it. saveToFile writes the
 * held bytes or the bitmap, and only the bitmap path adds the size to ThumbInfo, which later loads
 * search for a source to scale from. Bitmap and bytes are held softly and refilled by getBitmap.
 */
package am.imsdk.image.cache;

import am.imsdk.filecache.CachedRecord;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Iterator;

import org.json.JSONObject;

public final class ImageThumbnail extends CachedRecord {
    /**
     * These public fields are set directly by ImageCache.getThumbnail before loadFromFile runs.
     * They form the file name and record key, so they must be set first.
     */
    public String fileId = "";
    public int width;
    public int height;
    private SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(null);
    private SoftReference<byte[]> bufferReference = new SoftReference<byte[]>(null);

    private long getBufferSize() {
        if (bufferReference.get() == null) {
            return 0;
        } else {
            return bufferReference.get().length;
        }
    }

    /**
     * Sources are tried in order: this size's own file, then the full photo, then a larger listed
     * thumbnail. Returns true once a bitmap is held in memory, even if the save that follows
     * fails.
     */
    @Override
    public final boolean loadFromFile() {
        String filePath = this.getFullPath();

        if (this.existsOnDisk()) {
            byte[] buffer;
            File file = new File(filePath);
            FileInputStream fileStream;
            try {
                fileStream = new FileInputStream(file);
            } catch (FileNotFoundException fileNotFoundException) {
                DTLog.e("FileInputStream FileNotFoundException  file=" + file);
                return false;
            }
            try {
                // available() is taken as the file length, and the buffer is filled with one read.
                buffer = new byte[fileStream.available()];
                fileStream.read(buffer);
                fileStream.close();
            } catch (IOException e) {
                DTLog.e("fileInputStream.read IOException");
                return false;
            }
            bufferReference = new SoftReference<byte[]>(buffer);

            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            if (bitmap == null) {
                DTLog.e("bitmap == null");
                // The bytes just read stay held, so a later getBitmap will try decoding them once
                // more.
                return false;
            } else {
                bitmapReference = new SoftReference<Bitmap>(bitmap);
                return true;
            }
        } else {
            // Try to find the original JPEG somehow.
            ImagePhoto photo = ImageCache.getInstance().getPhoto(fileId);
            // getPhoto loads the photo from disk on a cache miss, so a non-null bitmap means the
            // full-size image is usable as the source.
            if (photo.getBitmap() != null) {
                if (photo.getBuffer() == null) {
                    DTLog.e("photo.getBuffer() == null");
                    return false;
                }

                Bitmap originalBitmap = photo.getBitmap();
                // With filtering off the scaling is nearest-neighbour, and the aspect ratio is not
                // kept. For example, an 800x600 photo asked for at 100x100 comes out stretched
                // into a square.
                Bitmap bitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
                if (bitmap == null) {
                    DTLog.e("bitmap == null");
                    return false;
                }
                // The bitmap is kept even if encoding fails below, so a false return can still
                // leave a usable bitmap here.
                bitmapReference = new SoftReference<Bitmap>(bitmap);

                // Convert the newly created bitmap to a buffer.
                ByteArrayOutputStream imageAsBytes = new ByteArrayOutputStream();
                // The quality-50 JPEG bytes made here are what saveToFile writes.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 50, imageAsBytes)) {
                    DTLog.e("!bitmap.compress(CompressFormat.JPEG, 50, outputStream)");
                    // anyway, remember to close outputStream
                    try {
                        imageAsBytes.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        DTLog.e("outputStream.close IOException");
                    }
                    return false;
                }

                byte[] streamBytes = imageAsBytes.toByteArray();

                bufferReference = new SoftReference<byte[]>(streamBytes);

                // Free resources.
                try {
                    imageAsBytes.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    DTLog.e("outputStream.close IOException");
                    return false;
                }

                // Save the newly created thumbnail.
                this.saveToFile();
                // The save result is ignored. Because bytes are held, saveToFile takes its byte
                // path, which does not add this size to ThumbInfo.
                return true;
            } else {
                // Find an existing thumbnail and use it to scale.
                ThumbInfo imageThumbInfo = new ThumbInfo();
                // This fallback runs when the full photo cannot be decoded. It reads the per-photo
                // ThumbInfo to find sizes already saved.
                imageThumbInfo.setFileId(fileId);
                if (imageThumbInfo.loadFromFile()) {
                    // Keys have the form "width_height", as written by saveToFile.
                    if (imageThumbInfo.buildDirPath().keySet().size() != 0) {
                        Iterator<String> closeBy = imageThumbInfo.buildDirPath().keySet().iterator();

                        int thumbWidth = 0;
                        int thumbHeight = 0;
                        boolean found = false;

                        // Takes the first listed size that covers both dimensions, in HashMap
                        // order, so it is not necessarily the smallest. For example, wanting
                        // 100x80 from keys "120_60" and "200_150" skips 120x60 because its height
                        // is too small, and picks 200x150.
                        while (closeBy.hasNext()) {
                            String[] strings = closeBy.next().split("_");

                            // A single malformed key ends the whole search instead of being
                            // skipped.
                            if (strings.length != 2) {
                                DTLog.e("strings.length != 2");
                                return false;
                            }

                            // parseInt throws NumberFormatException for non-numeric parts, and
                            // nothing here catches it.
                            thumbWidth = Integer.parseInt(strings[0]);
                            thumbHeight = Integer.parseInt(strings[1]);

                            if (thumbWidth >= width && thumbHeight >= height) {
                                found = true;
                                break;
                            }
                        }

                        if (!found || thumbWidth == 0) {
                            return false;
                        }

                        // An exact match is this thumbnail itself, whose file was just found
                        // missing. Asking getThumbnail for it would start the same load again,
                        // because this object is cached only after loadFromFile returns.
                        if (thumbWidth == width && thumbHeight == height) {
                            DTLog.e("thumbWidth == mWidth && thumbHeight == mHeight");
                            return false;
                        }

                        // So we found a thumbnail at least as large.
                        ImageThumbnail thumbnail = ImageCache.getInstance().getThumbnail(fileId, thumbWidth, thumbHeight);
                        if (thumbnail.getBitmap() == null) {
                            DTLog.e("thumbnail.getBitmap() == null");
                            return false;

                        }

                        Bitmap originalBitmap = thumbnail.getBitmap();
                        // Scales down with the same unfiltered stretch used for the full photo.
                        Bitmap bitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);

                        // Convert the newly created bitmap to a buffer.
                        ByteArrayOutputStream imageAsBytes = new ByteArrayOutputStream();
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 50, imageAsBytes)) {
                            DTLog.e("!bitmap.compress(CompressFormat.JPEG, 50, outputStream)");
                            // anyway, remember to close outputStream
                            try {
                                imageAsBytes.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                DTLog.e("outputStream.close IOException");
                            }
                            return false;
                        }

                        byte[] streamBytes = imageAsBytes.toByteArray();

                        // Free resources.
                        try {
                            imageAsBytes.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            DTLog.e("outputStream.close IOException");
                            return false;
                        }
                        bufferReference = new SoftReference<byte[]>(streamBytes);


                        // Save the newly created thumbnail.
                        this.saveToFile();
                        // As in the photo branch, the save result is ignored and the held bytes
                        // keep ThumbInfo unchanged.
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Held bytes are written as they are and the method returns early. Only when they are gone is
     * the bitmap encoded at quality 50 and its size recorded in ThumbInfo. In that case the return
     * value reflects the ThumbInfo save.
     */
    @Override
    public final boolean saveToFile() {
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
        }

        // Reached only when no encoded bytes are held.
        if (bitmapReference.get() == null) {
            DTLog.e("mBitmapReference.get() == null");
            return false;
        } else {
            FileOutputStream outputSteam;
            try {
                outputSteam = new FileOutputStream(localFullPath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                DTLog.e("FileOutputStream FileNotFoundException  getLocalFullPath()=" + localFullPath);
                return false;
            }
            bitmapReference.get().compress(Bitmap.CompressFormat.JPEG, 50, outputSteam);

            try {
                outputSteam.flush();
                outputSteam.close();
            } catch (IOException e1) {
                e1.printStackTrace();
                DTLog.e("outputSteam.flush");
                return false;
            }

            // Record that we added a thumbnail to the info.
            ThumbInfo imageThumbInfo = new ThumbInfo();
            // Loading the existing info first keeps sizes recorded earlier, so the put below adds
            // one entry before the whole map is written back.
            imageThumbInfo.setFileId(fileId);
            imageThumbInfo.loadFromFile();

            // For example, 120x90 gives "120_90", the form that loadFromFile splits on "_".
            String key = String.valueOf(width) + "_" + String.valueOf(height);
            imageThumbInfo.buildDirPath().put(key, true);
            return imageThumbInfo.saveToFile();
        }
    }

    /**
     * Refills the bitmap in the same stages as ImagePhoto.getBitmap, but width and height are left
     * alone because they define this thumbnail's size.
     */
    public final Bitmap getBitmap() {
        if (bitmapReference.get() == null && bufferReference.get() == null) {
            this.loadFromFile();
        }
        if (bitmapReference.get() == null && bufferReference.get() != null) {
            if (bufferReference.get().length != 0) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bufferReference.get(), 0, bufferReference.get().length);
                bitmapReference = new SoftReference<Bitmap>(bitmap);
            }
        }

        return bitmapReference.get();
    }

    /**
     * The reference is replaced with no identity check. Held bytes are untouched, and saveToFile
     * would write those instead of this bitmap.
     */
    public final void setBitmap(Bitmap bitmap) {
        bitmapReference = new SoftReference<Bitmap>(bitmap);
    }

    @Override
    public final String toJson() {
        return null;
    }

    @Override
    public final void fromJson(JSONObject obj) {}

    /**
     * Returns an empty array instead of null when no bytes are held.
     */
    public final byte[] getBuffer() {
        byte[] buffer = bufferReference.get();
        if (buffer == null)
            return new byte[0];
        else
            return buffer;
    }

    public final void setBuffer(byte[] buffer) {
        bufferReference = new SoftReference<byte[]>(buffer);
    }

    public final Uri getUri() {
        return Uri.fromFile(new File(getFullPath()));
    }

    @Override
    public final String[] getDirParts() {
        return new String[]{"II"};
    }

    @Override
    public final String[] getKeyParts() {
        return new String[]{"IMImage"};
    }

    @Override
    public final void onDeleted() {}

    @Override
    public final String getFileName() {
        // For example, id "5" at 120x90 gives MD5 of "5" plus "_120_90", so each size has its own
        // file beside the photo's.
        return DTTool.getMD5String(fileId) + "_" + width + "_" + height;
    }

    @Override
    public final String getRecordKey() {
        setOwnerId(".jpg");
        // This has the same form as the key ImageCache.getThumbnail uses for this size.
        return fileId + "_" + width + "_" + height;
    }
}
