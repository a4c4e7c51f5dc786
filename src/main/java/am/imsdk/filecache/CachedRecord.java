/*
 * Stores one object per file as UTF-8 JSON text under a root directory taken from DTAppEnv. The
 * subclass supplies the JSON conversion, the directory segments and the file name. saveToFile goes
 * through getLocalPath, which creates missing directories and an empty target file before writing.
 * loadFromFile, deleteFromDisk and existsOnDisk go through getFullPath, which only builds the path
 * string. The root is read once and kept in cacheRoot, and every path call overwrites localPath;
 * loading, saving and deleting are synchronized on the record itself, and save, saveFile, load,
 * readFromFile and isSaved forward to them.
 */
package am.imsdk.filecache;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.t.DTLog;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CachedRecord {
    private String ownerId;
    private String cacheRoot;
    private String localPath;

    /**
     * Joins the subclass's directory segments, each followed by a separator, so {"ITM","a","b"}
     * gives "ITM/a/b/". A null or empty array gives "", which leaves the path at the root.
     */
    private String buildDirPath() {
        String rt = ""; // 串连成路径
        String[] dirParts = getDirParts();
        if (dirParts == null) {
            rt = "";
        } else {
            for (int i = 0; i < dirParts.length; ++i) {
                rt += dirParts[i] + File.separator;
            }
        }
        return rt;
    }

    /**
     * Returns the directory path alone when getRecordKey or getFileName is null. Otherwise it
     * returns the file path and creates the file empty if it is absent, so the write that follows
     * has a target. A failed createNewFile is only logged, and the path is still returned.
     */
    protected final String getLocalPath() {
        if (this.cacheRoot == null) {
            this.cacheRoot = DTAppEnv.getRootDirectory();
        }
        this.localPath = this.cacheRoot + File.separator + this.buildDirPath();
        File fileDir = new File(this.localPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs(); // 如果文件夹不存在则建立,防止IO异常
        }

        if (this.getRecordKey() == null || this.getFileName() == null) {
            return localPath;
        } else {
            this.localPath = this.localPath + this.getFileName();
            File fileName = new File(this.localPath);
            if (!fileName.exists()) {
                try {
                    fileName.createNewFile();
                } catch (IOException e) {
                    DTLog.w("file createNewFile error! filepath=" + this.localPath);
                    e.printStackTrace();
                }
            }
            return this.localPath;
        }
    }

    /**
     * Builds the same path as getLocalPath without touching the disk, so reading or checking a
     * record never creates files or directories. It does not look at getRecordKey.
     */
    public final String getFullPath() {
        if (this.cacheRoot == null) {
            this.cacheRoot = DTAppEnv.getRootDirectory();
        }
        this.localPath = this.cacheRoot + File.separator + this.buildDirPath();
        this.localPath = this.localPath + this.getFileName();
        return this.localPath;
    }

    public synchronized boolean loadFromFile() {
        boolean flagFile = false;
        String filePath = this.getFullPath();
        File fileName = new File(filePath);
        if (fileName.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                DTLog.w("FileNotFoundException filepath=" + filePath);
                return flagFile;
            }
            String json = null;
            try {
                // The whole file is read with one read sized by available(), and the bytes are
                // decoded as UTF-8.
                byte[] buffer = new byte[fileInputStream.available()];
                fileInputStream.read(buffer);
                json = EncodingUtils.getString(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // An empty or unreadable file yields false, and text that is not a JSON object is
            // logged and also yields false.
            if (TextUtils.isEmpty(json) == false) {
                JSONObject jObj = null;
                try {
                    jObj = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DTLog.w(e.toString() + " json=" + json);
                    return flagFile;
                }
                try {
                    // A JSONException from fromJson is only printed. The record may be partly
                    // filled, and the method still returns true.
                    this.fromJson(jObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                flagFile = true;
            }
        }
        return flagFile;
    }

    public synchronized boolean saveToFile() {
        boolean flagFile = false;
        // When getRecordKey or getFileName is null this is a directory path; opening a directory
        // for output throws, so false is returned.
        String localFullPath = this.getLocalPath();

        byte[] buffer = null;
        try {
            buffer = this.toJson().getBytes("UTF8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A failed toJson leaves buffer null, so nothing is written and an existing file keeps its
        // content.
        if ((buffer != null) && (localFullPath != null)) {
            FileOutputStream fileOutputStream = null; // writes data to a
                                                      // file path.
            try {
                fileOutputStream = new FileOutputStream(localFullPath);
                fileOutputStream.write(buffer);
                fileOutputStream.flush();
                flagFile = true;
            } catch (IOException e) {
                e.printStackTrace();
                DTLog.w("FileOutputStream error! localFullPath=" + localFullPath);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        DTLog.w("fileOutputStream.close error!");
                        // A failed close makes the result false even after the write succeeded.
                        flagFile = false;
                    }
                }
            }
        } else {
            DTLog.w("buffer == null || mLocalFullPath == null");
        }
        return flagFile;
    }

    /**
     * onDeleted runs only when the file existed beforehand, whatever delete returns.
     */
    public final synchronized void deleteFromDisk() {
        String filePath = this.getFullPath();
        File fileName = new File(filePath);
        if (fileName.exists()) {
            fileName.delete();
            this.onDeleted();
        }
    }

    /** 如果文件存在 */
    public final boolean existsOnDisk() {
        String filePath = this.getFullPath();
        File fileName = new File(filePath);
        // A directory at that path does not count.
        if (fileName.exists() && fileName.isFile()) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean save() {
        return saveToFile();
    }

    public final boolean saveFile() {
        return saveToFile();
    }

    public final boolean load() {
        return loadFromFile();
    }

    public final boolean readFromFile() {
        return loadFromFile();
    }

    public final boolean isSaved() {
        return existsOnDisk();
    }

    public abstract void onDeleted();

    public abstract void fromJson(JSONObject jsonObject) throws JSONException;

    public abstract String[] getDirParts();

    public abstract String[] getKeyParts();

    public abstract String toJson() throws JSONException;

    public abstract String getFileName();

    public abstract String getRecordKey();

    public final void setOwnerId(String userId) {
        this.ownerId = userId;
    }
}
