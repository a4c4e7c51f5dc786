/*
 * Holds the settings of one HTTP request as public mutable fields with getters and setters: the
 * URL, timeouts, headers, params and body. It also carries static file helpers for recursive
 * deletion, writing bytes, and reading whole or partial files. Timeouts stay at -1 until a setter
 * stores a value of zero or more. Params are URL-encoded on demand through ParamsEncoder.
 */
package app.jsonconfig;

import am.imsdk.net.http.ParamsEncoder;
import am.imsdk.t.DTLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public String url;
    public int connectTimeout;
    public int readTimeout;
    public Map headers;
    public Map params;
    public String content;
    
    public HttpRequest(String url) {
        this.url = url;
        // The value -1 marks the timeout as unset, while both setters only accept values of zero
        // or more.
        connectTimeout = -1;
        readTimeout = -1;
        headers = new HashMap();
    }

    public HttpRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        connectTimeout = -1;
        readTimeout = -1;
        headers = new HashMap();
    }
    
    /**
     * 删除文件
     */
    private static void deleteFile(File file) {
        // Recurses depth-first so a directory's contents are removed before the directory itself,
        // since a non-empty directory cannot be deleted.
        if (file.isDirectory()) {
            // When listFiles returns null, the method returns at once, so neither the children nor
            // the directory itself is deleted.
            if (file.listFiles() == null)
                return;
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFile(f);
            }
        }
        // A failed delete is only logged, so callers get no signal that files remain.
        if (file.exists() && !file.delete()) {
            DTLog.w("file.delete error! file=" + file.toString());
        }
    }
    
    /**
     * 删除目录
     */
    public static void deleteDirectory(String directoryFullPath) {
        if (directoryFullPath.length() == 0) {
            DTLog.e("directoryFullPath.length() == 0");
            return ;
        }
        
        File file = new File(directoryFullPath);
        deleteFile(file);
    }

	/**
	 * 将bytes写入文件
	 */
    public static boolean writeFile(byte[] bytes, String localFullPath) {
    	FileOutputStream fileOutputStream;
		try {
			// Opening the stream creates or truncates the file; when it cannot be opened, the
			// method logs and returns false.
			fileOutputStream = new FileOutputStream(localFullPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DTLog.e("FileOutputStream error! localFullPath=" + localFullPath);
			return false ;
		}
		
    	try {
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            // The finally block still runs before true reaches the caller, and a failure in close
            // replaces the result with false.
            return true ;
		} catch (IOException e) {
			e.printStackTrace();
			DTLog.e("fileOutputStream.write error!");
		} finally {
			try {
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				DTLog.e("fileOutputStream.close error!");
				return false ;
			}
		}

	    return false ;
    }
    
    /**
     * 读取文件开头的 (长度 - offset) 个字节
     */
    private static byte[] readBytesFrom(String fullPathName, int offset) {
    	byte[] bytes = null ;
    	
    	if(offset<0){
    		DTLog.e("offset < 0");
    		return bytes ;
    	}
    	
    	File file = new File(fullPathName);
    	if (file.exists()){
    		FileInputStream fileInputStream = null ;
    		
    		try {
				fileInputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				return bytes ;
			}
    		
        	try {
        		// For a local file, available() gives the remaining byte count. When that count is
        		// not greater than offset, the stream is closed and null is returned. For example,
        		// a 10-byte file with offset 3 yields its first 7 bytes.
        		if(fileInputStream.available() <= offset){
        			fileInputStream.close();
        		}else{
        	        byte[] buffer = new byte[fileInputStream.available() - offset];
        	        fileInputStream.read(buffer);
                    fileInputStream.close();
                    bytes = buffer;
        		}
        	} catch (IOException e) {
			}
	    } 

	    return bytes;
    }
    
    /**
     * 读取整个文件
     */
    public static byte[] readFileBytes(String fullPathName) {
    	byte[] bytes = null ;
    	
    	File file = new File(fullPathName);
    	if (file.exists()){
    		FileInputStream fileInputStream = null ;
    		
    		try {
				fileInputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				return bytes ;
			}
    		
        	try {
		        // Sizes the buffer from available() and reads the file in one call; a missing file
		        // or an IOException leaves the result null.
		        byte[] buffer = new byte[fileInputStream.available()];
		        fileInputStream.read(buffer);
		        fileInputStream.close();
		        bytes = buffer;
			} catch (IOException e) {
			}
	    } 

	    return bytes;
    }
    
    private static void clearParentDirectory(String fileFullPath) {
    	DTLog.d("fileFullPath:"+fileFullPath);
    	
    	if (fileFullPath.length() == 0) {
            DTLog.e("fileFullPath.length() == 0");
            return ;
        }

        File file = new File(fileFullPath);
        // Deletes the entire parent directory of the given path, including the file and all of its
        // siblings.
        String parenPath = file.getParent();
        deleteFile(new File(parenPath)); 
    }
    

    private static boolean isRegularFile(String fullPathName) {
    	File file = new File(fullPathName);
    	if (!file.exists()){
    		return false ;
    	}
    	
    	// Only a path that exists and is not a directory counts as a regular file here.
    	if (file.isDirectory()) {
    		return false ;
    	}
    	
	    return true ;
    }
    
    
    public String getUrl() {
        return url;
    }

    public void setConnectTimeout(int timeout) {
        if(timeout < 0)
            throw new IllegalArgumentException("timeout can not be negative");
        connectTimeout = timeout;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setParams(Map params2) {
        // Stores the caller's map reference itself, so later changes the caller makes to that map
        // show up in this request.
        params = params2;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setReadTimeout(int timeout) {
        if(timeout < 0)
            throw new IllegalArgumentException("timeout can not be negative");
        readTimeout = timeout;
    }

    public void setHeaders(Map headers2) {
        headers = headers2;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getHeader(String name) {
        // The value is cast to String, so a non-String value placed through setHeaders throws
        // ClassCastException here.
        return (String)headers.get(name);
    }

    public Map getParams() {
        return params;
    }

    public void setUserAgent(String userAgent) {
        // Stores the value under the User-Agent key, replacing any earlier value.
        headers.put("User-Agent", userAgent);
    }

    public String getEncodedParams() {
        // With the single-argument constructor, params stays null until setParams is called.
        return ParamsEncoder.encode(params);
    }

    public void setContent(String content2) {
        content = content2;
    }

    public Map getHeaders() {
        return headers;
    }

    /**
     * Leaves every field at its Java default: url, headers and params are null, and both timeouts
     * are 0 rather than -1. Call setHeaders before setHeader or getHeader, since those use the
     * headers map directly.
     */
    public HttpRequest() {
    }

    public String getContent() {
        return content;
    }
}
