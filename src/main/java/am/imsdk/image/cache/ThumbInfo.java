/*
 * Persists, for each photo, which thumbnail sizes have been saved, as a CachedRecord stored in
 * JSON form. The map holds "width_height" keys with boolean values. ImageThumbnail reads it to
 * find a larger thumbnail to scale from, and adds to it after writing a thumbnail from a bitmap.
 * Its file name is the id's MD5 string followed by "_ti".
 */
package am.imsdk.image.cache;

import am.imsdk.filecache.CachedRecord;
import am.imsdk.t.DTTool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class ThumbInfo extends CachedRecord {
    private String fileId = "";
    private HashMap thumbExistMap = new HashMap();

    private String getFileId() {
        return fileId;
    }

    // Return all sizes of thumbnails of this photo.
    public final HashMap buildDirPath() {
        return thumbExistMap;
    }

    public final void setFileId(String fileID) {
        this.fileId = fileID;
    }

    @Override
    public final String[] getDirParts() {
        return new String[]{"II"};
    }

    @Override
    public final void fromJson(JSONObject obj) throws JSONException {
        if (obj == null) {
            return;
        }

        if (obj.has("mFileID")) {
            this.fileId = obj.getString("mFileID");
        }
        if (obj.has("mMapThumbExist")) {
            JSONObject mapObj = obj.getJSONObject("mMapThumbExist");
            if (mapObj != null && mapObj.length() > 0) {
                Iterator keys = mapObj.keys();
                while (keys.hasNext()) {
                    String next = (String) keys.next();
                    this.thumbExistMap.put(next, mapObj.getBoolean(next));
                }
            }
        }
    }

    @Override
    public final void onDeleted() {}

    @Override
    public final String[] getKeyParts() {
        return new String[]{"IMImage"};
    }

    @Override
    public final String getRecordKey() {
        // The id and the suffix are joined with no separator, e.g. "7thumbinfo.txt".
        return this.fileId + "thumbinfo.txt";
    }

    @Override
    public final String toJson() throws JSONException {
        // Produces {"mFileID": id, "mMapThumbExist": {"120_90": true}}, using the same key names
        // fromJson reads.
        JSONObject obj = new JSONObject();
        obj.put("mFileID", fileId);
        JSONObject thumbProperty = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) this.thumbExistMap.entrySet()) {
            thumbProperty.put((String) entry.getKey(), entry.getValue());
        }
        obj.put("mMapThumbExist", thumbProperty);

        return obj.toString();
    }

    @Override
    public final String getFileName() {
        return DTTool.getMD5String(fileId) + "_ti";
    }
}
