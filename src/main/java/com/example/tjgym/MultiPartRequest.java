/*
 * Contract for a request that gathers named file parts and named text parts and returns each set
 * as a map.
 */
package com.example.tjgym;

import java.io.File;
import java.util.Map;

public interface MultiPartRequest {
    public void addFileUpload(String param, File file);
    public void addStringUpload(String param, String content);
    public Map<String, File> getFileUploads();
    public Map<String, String> getStringUploads();
}
