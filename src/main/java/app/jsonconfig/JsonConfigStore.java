/*
 * Saves an object's declared instance fields as one JSON object in a local UTF-8 file and reads
 * them back through reflection. saveToFile builds the JSON with toJsonObject, walking classDepth
 * class levels and turning lists, maps and nested keys into JSON values, then writes the bytes to
 * the path from resolveFilePath. loadFromFile reads and parses that file, and fillFromJson maps
 * each JSON key to a field through findField and the alias table. It converts list, map, enum and
 * nested values before setting the field. Ignored keys, nested keys, type hints, aliases and path
 * segments are per-instance state that both directions share, and both public methods are
 * synchronized on the instance.
 */
package app.jsonconfig;

import am.dtsocket.core.app.env.DTAppEnv;
import am.imsdk.t.DTLog;
import am.imsdk.t.DTTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 通过反射把字段以 JSON 形式读写到本地文件的数据存储类
public class JsonConfigStore  {

	/**
	 * 缺省使用默认路径, 类继承深度为 1
	 */
	public JsonConfigStore() {
		super();
		// Default-path mode makes resolveFilePath use defaultName and rootPath, and it leaves the
		// file name without a .txt suffix.
		this.useDefaultPath = true;
		// Depth 1 covers only the fields declared by the runtime class itself. A subclass's
		// inherited fields, including this class's own fields, are neither saved nor looked up.
		this.classDepth = 1;
	}

	/**
	 * When empty, resolveFilePath falls back to the runtime class's simple name.
	 */
	private String defaultName = ""; // 使用默认路径时的文件名
	/**
	 * Also falls back to the simple name when empty, and it always ends up with a .txt suffix.
	 */
	private String customName = ""; // 使用自定义路径时的文件名

	/**
	 * 这是你要序列化的类的继承深度
	 * <p/>
	 * 缺省为 1
	 */
	private int classDepth = 0;

	private boolean flagged = false;

	/**
	 * Matched against field names when saving and against JSON keys when loading.
	 */
	private ArrayList ignoredKeys = new ArrayList(); // 读写时忽略的字段名

	/**
	 * On save such a field's value becomes a one-level JSON object. On load a new instance of the
	 * field's type is created and filled from that object.
	 */
	private ArrayList nestedKeys = new ArrayList(); // 需要嵌套解析为子对象的字段名

	/** 字段名 -> 类型提示 */
	private HashMap typeHints = new HashMap();

	/** 是否使用默认路径 */
	private boolean useDefaultPath = false;

	/**
	 * root path 使用默认的路径的时候
	 * 路径为: DTAppEnv.getBasePath() + rootPath 中的各级目录
	 */
	private ArrayList rootPath = new ArrayList();

	/**
	 * custom path 使用自定义的路径的时候
	 * 路径为: DTAppEnv.getBasePath() + customPath 中的各级目录
	 */
	private ArrayList customPath = new ArrayList();

	/** 用来做 key -> value = Alias 的 */
	private HashMap aliases = new HashMap();

	/**
	 * Type hints are compared with these strings by equals, so a hint must match one of them
	 * exactly, spacing included, e.g. "HashMap<String, Long>" with one space after the comma.
	 */
	private static String typeArrayString = "ArrayList<String>";
	private static String typeArrayLong = "ArrayList<Long>";
	private static String typeMapString = "HashMap<String, String>";
	private static String typeMapLong = "HashMap<String, Long>";
	private static String typeMapBoolean = "HashMap<String, Boolean>";

	// ============== Helper ===============


	private Field findField( Object object, String key ) {

		// Stays null for a null or empty key, or when none of the classDepth levels declares the
		// key.
		Field field = null;

		if (null == key) { DTLog.w( "key == null" ); }
		else if (0 == key.length()) { DTLog.w( "key.length() == 0" ); }
		else {

			// A null object means this store itself, which is how loadFromFile fills its own
			// fields.
			object = (null == object) ? this : object;

			Class c = object.getClass();

			// Searches upward from the runtime class and stops at the first declaration found.
			// With classDepth 2, the class and then its direct superclass are tried, so a subclass
			// field hides a parent field of the same name.
			int i = 0;
			while (i < classDepth) {
				try {
					field = c.getDeclaredField( key );
					break;
				} catch (NoSuchFieldException e) {
					i++;
					c = c.getSuperclass();
					continue;
				}
			}
		}

		return field;
	}

	private HashMap fieldsToMap () {
		
		// getFields returns public fields only, inherited ones included, unlike the declared-field
		// walks elsewhere. A field that cannot be read is printed and left out of the map.
		HashMap ret = new HashMap();
		
		for (Field field : this.getClass().getFields()) {
			try {
				ret.put( field.getName(), field.get( this ) );
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
		}
		
		return ret;
	}
	
	/**
	 * Builds a JSON object from the non-static declared fields of superLevel class levels. It
	 * turns String and Long lists into JSONArray and String-keyed maps into JSONObject, and it
	 * recurses one level for nested keys.
	 */
	private JSONObject toJsonObject( Object object, int superLevel, ArrayList nestedKeys, ArrayList ignoredKeys ) {

		// A null object serializes this store itself.
		object = null == object ? this : object;

		Class c = object.getClass();

		ArrayList fields = new ArrayList();

		int cnt = 0;

		while (cnt < superLevel) { // superLevel 为遍历的类层数, 1 : 仅当前类; 2 : 加上父类; ...
			for (Field field : c.getDeclaredFields()) {

				// Only fields whose generic type prints exactly as java.lang.Runnable are dropped;
				// other callback types are still collected.
				if (!field.getGenericType().toString().equals( "java.lang.Runnable" )) { fields.add( field ); }

			}
			c = c.getSuperclass();
			cnt++;
		}

		JSONObject json = new JSONObject();
		// Subclass fields come first and parent fields after, so a parent field with the same name
		// overwrites the subclass value in the JSON.
		for (Object object_ : fields) {
			Field field = (Field) object_;

			// 如果忽略该项,则不写
			if ( (ignoredKeys != null) && ignoredKeys.contains(field.getName()) ) {
				continue;
			}
			
			if (Modifier.isStatic( field.getModifiers() )) {
				continue;
			} else {

				// Needed so that private fields can be read; without it field.get throws
				// IllegalAccessException.
				field.setAccessible( true );

				Object value = null;

				try {
					// On a failed read the value stays null and the key is then left out of the
					// output.
					value = field.get( object );
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					DTLog.w( "field.get(object) error! " + "field=" + field.getName() + " object=" + object
							+ " field.getGenericType().toString()=" + field.getGenericType().toString() );
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					DTLog.w( "field.get(object) error! " + "field=" + field.getName() + " object=" + object
							+ " field.getGenericType().toString()=" + field.getGenericType().toString() );
				}

				if (null != value) {
					// The whole generic type string must match, so a List<String> field or a raw
					// ArrayList skips this conversion and is put as it is.
					if (field.getGenericType().toString().equals( "java.util.ArrayList<java.lang.String>" )) {

						if (value instanceof ArrayList) {
							ArrayList arr = (ArrayList) value;
							value = new JSONArray(arr);
						} else {
							DTLog.w( "!(value instanceof ArrayList)" );
							return json;
						}
					}
				}
				
				if (null != value) {
					if (field.getGenericType().toString().equals( "java.util.ArrayList<java.lang.Long>" )) {

						if (value instanceof ArrayList) {
							ArrayList arr = (ArrayList) value;
							value = new JSONArray(arr);
						} else {
							DTLog.w( "!(value instanceof ArrayList)" );
							return json;
						}
					}
				}
				
				if (null != value) {
					// The prefix match covers any HashMap with String keys and a java.lang value
					// type, e.g. HashMap<String, Boolean>, and turns it into a JSONObject.
					if (field.getGenericType().toString().startsWith("java.util.HashMap<java.lang.String, java.lang.")) {

						if (value instanceof HashMap) {
							HashMap map = (HashMap) value;
							value = new JSONObject(map);
						} else {
							DTLog.w( "!(value instanceof HashMap)" );
							return json;
						}
					}
				}

				// The nested value is serialized at depth 1 with no ignore or nested lists, so its
				// own inherited fields and deeper nesting are not written.
				if (null != nestedKeys && nestedKeys.contains( field.getName() )) {
					value = toJsonObject( value, 1, null, null );
				}

				try {
					// Putting a null value removes the name in org.json, so null fields are absent
					// from the saved file.
					json.put( field.getName(), value );
				} catch (JSONException e) {
					e.printStackTrace();
					DTLog.w( "result.put(field.getName(), value) error! " + ", field.getName()="
							+ field.getName() + " value=" + value + " field.getGenericType().toString()="
							+ field.getGenericType().toString() );
				}

			}
		}

		return json;
	}

	/**
	 * 添加读写时忽略的字段, 该字段不会被保存到本地文件, 也不会从文件中读取
	 * 
	 * @param aKey 要忽略的字段名字
	 */
	private void addIgnoredKey( String aKey ) {
		ignoredKeys.add( aKey );
	}

	/**
	 * 默认路径下的子目录, 在创建文件和读取文件的时候使用.<br/>
	 * 只用于 useDefaultPath == true 的情况.
	 * @param aName 子目录名
	 * @param level 保留的目录层数
	 */
	private void setRootPath( String aName, int level ) {

		// level指示你每次写到哪个深度
		while (rootPath.size() > level) {
			// Trims the segment list to level entries before adding, e.g. [a, b, c] with
			// setRootPath("x", 1) becomes [a, x], and level 0 gives [x].
			rootPath.remove( rootPath.size() - 1 );
		}
		rootPath.add( aName );
	}

	/**
	 * 配置文件需要保存的路径，在创建文件和读取文件的时候使用.<br/>
	 * 注意：此方法不适用于 useDefaultPath == true 的情况.
	 * @param aName 子目录名
	 * @param level 保留的目录层数
	 */
	private void setCustomPath( String aName, int level ) {

		// level指示你每次写到哪个深度
		while (customPath.size() > level) {
			customPath.remove( customPath.size() - 1 );
		}
		// Same trimming as setRootPath, applied to the custom-path segments.
		addCustomPath( aName );
	}

	/**
	 * 添加关联, 例如:<br/> 如果 addAlias("name", "_name")<br/>
	 * 读取文件时, 如果找不到与键 name 对应的字段, 则把 name 的值赋给字段 _name
	 * @param key
	 * @param alias
	 */
	private void addAlias( String key, String alias ) {
		// A later alias for the same JSON key replaces the earlier one.
		aliases.put( key, alias );
	}

	/**
	 * 添加需要嵌套解析为子对象的字段
	 * 
	 * @param key
	 *            要嵌套解析的字段名字
	 */
	private void addNestedKey( String key ) {
		// Duplicates do no harm, since the list is only checked with contains.
		nestedKeys.add( key );
	}

	/**
	 * 已有该字段的类型提示时不覆盖
	 * 
	 * @param key
	 *            要putTypeHint的字段名字
	 * @param type
	 *            要putTypeHint的字段Type
	 */
	private void putTypeHint( String key, String type ) {

		// The first hint registered for a field wins; later calls for the same key are ignored.
		if (!typeHints.containsKey( key )) {
			typeHints.put( key, type );
		}
	}

	// ============ 私有函数 ==========

	private static boolean alwaysTrue() {
		return true;
	}


	private String resolveFilePath() {

		String _name;

		// 获取文件名字
		_name = useDefaultPath
				? defaultName
				: customName;
		// An empty or null name falls back to the runtime class's simple name.
		_name = (null != _name && _name.length() > 0)
				? (_name)
				: this.getClass().getSimpleName();

		// 自定义路径时补上 .txt 后缀
		_name = (useDefaultPath || _name.endsWith( ".txt" ))
				? _name
				: (_name + ".txt");

		String path = DTAppEnv.getBasePath().length() > 0 ? DTAppEnv.getBasePath() : "";

		// Only one segment list is used at a time, chosen by the same flag as the file name.
		ArrayList targetPath = useDefaultPath ? rootPath
												: customPath;
		for (Object key : targetPath) {
			// Each segment is joined as a child of the path built so far.
			path = new File( path, (String) key ).toString();
		}


		// This runs on every resolution, so fileExists and deleteFile pass through it as well as
		// load and save.
		DTTool.checkCreateDirectory( path);

		// Example: base "/data/app", rootPath [cfg, user] and an empty defaultName in class
		// Settings give "/data/app/cfg/user/Settings". Custom mode with customName "prefs" ends in
		// "prefs.txt".
		path = new File( path, _name ).toString();

		return path;
	}

	private void addRootPath( String aName ) {
		rootPath.add( aName );
	}

	private void addCustomPath( String aName ) {
		customPath.add( aName );
	}

	private boolean fileExists() {
		String path = resolveFilePath();
		File file = new File( path );
		// A directory at that path counts as no file.
		return file.exists() && file.isFile();
	}

	public synchronized boolean loadFromFile() {

		// Stays false when the file is missing, unreadable, empty or not a JSON object. Otherwise
		// it becomes the result of fillFromJson, which is true.
		boolean ret = false;

		if ( fileExists() ) {

			byte[] buff;
			String str;

			String filepath = resolveFilePath();
			File localFile = new File( filepath );

			FileInputStream fis;
			try {

				fis = new FileInputStream( localFile );
				// The buffer is sized from available(), which for a local file is its remaining
				// length.
				buff = new byte[fis.available()]; 
				fis.read( buff ); 
				fis.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				DTLog.w( e.getMessage() + " \n filepath="+ filepath );
				return ret;
			} catch (IOException e) {
				e.printStackTrace();
				return ret;
			}

			// An empty file decodes to an empty string, so no parsing happens and false is
			// returned.
			str = EncodingUtils.getString( buff, "UTF-8" );
			if (null != str && 0 != str.length()) {

				JSONObject json;

				try {
					json = new JSONObject( str );
				} catch (JSONException e) {
					e.printStackTrace();
					DTLog.w( e.toString() + " json=" + str );
					return ret;
				}

				// Fields whose keys are absent from the file keep their current values.
				ret = fillFromJson( this, json, ignoredKeys );
			}
			
		}
		return ret;		
	}

	private static byte[] readFileBytes( String path ) {
		byte[] retb = null;
		File localFile = new File( path );
		// Returns null when the file is missing, cannot be opened or cannot be read.
		if (localFile.exists()) {

			FileInputStream fis = null;
			try {
				fis = new FileInputStream( localFile );
			} catch (FileNotFoundException e) {
				return retb;
			}
			byte[] buff = null;
			if (null != fis) {
				try {
					buff = new byte[fis.available()];
					fis.read( buff );
					fis.close();
					retb = buff;
				} catch (IOException e) {
					// 读取失败时返回 null
				}
			}
		}
		return retb;
	}

	public synchronized boolean saveToFile() {
		
		// Uses the full configured depth together with the nested and ignored lists, so the saved
		// shape matches what fillFromJson expects.
		JSONObject json = toJsonObject( null, classDepth, nestedKeys, ignoredKeys );
		
		// Removes ignored names from the top level only; nested objects were built without the
		// ignore list.
		if (!ignoredKeys.isEmpty()) {
			for (String key : (ArrayList<String>)ignoredKeys) {
				json.remove(key);
			}
		}
		
		String filepath = resolveFilePath();
		
		boolean ret = false;
		byte[] buff;
		try {
			// "UTF8" is a Java alias for UTF-8, matching the charset loadFromFile decodes with.
			buff = json.toString().getBytes( "UTF8" );
			writeBytesToFile( buff, filepath ); // 保存到磁盘
			// Becomes true once writeBytesToFile returns, because that method logs its failures
			// and reports nothing back.
			ret = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();			
			DTLog.w( "UnsupportedEncodingException error! " + "jsonObject=" + json.toString()
					+ " path=" + resolveFilePath() );

		}

		return ret;
	}

	private synchronized void writeBytesToFile( byte[] bytes, String localFullPath ) {

		File localFile = new File( localFullPath );
		// Creates missing parent directories and then an empty file, returning early with a log
		// entry if either step fails.
		if (!localFile.exists()) {
			if (!localFile.getParentFile().exists()) {
				if (!localFile.getParentFile().mkdirs()) {
					DTLog.w( "create localPath error:" + localFullPath );
					return;
				}
			}
			try {
				boolean isSucceed = localFile.createNewFile();
				if (!isSucceed) {
					DTLog.w( "file createNewFile error! filepath=" + localFile.toString() );
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				DTLog.w( "file createNewFile error! filepath=" + localFile.toString() );
				return;
			}
		}
		localFile.setReadable( true );
		localFile.setWritable( true );
		FileOutputStream fileOutputStream;
		try {
			// Opening the stream truncates any existing content, so the file holds only the new
			// JSON.
			fileOutputStream = new FileOutputStream( localFullPath );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			DTLog.w( "FileOutputStream error! " + "localFullPath=" + localFullPath );
			return;
		}

		try {
			fileOutputStream.write( bytes );
			fileOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
			DTLog.w( "fileOutputStream.write error! " );
		} finally {
			try {
				// Closing in finally releases the stream even when the write failed.
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				DTLog.w( "fileOutputStream.close error!" );
				return;
			}
		}
	}
	
	/**
	 * Fills the object's fields from the JSON keys, always returning true; per-key failures are
	 * logged and that key is skipped. The store's classDepth, aliases, typeHints and nestedKeys
	 * apply here even to nested objects in the recursive call.
	 */
	private boolean fillFromJson( Object object, JSONObject json, ArrayList ignoredKey ) {

		object = null == object ? this : object;

		// Iterates the JSON keys rather than the fields, so unknown keys are skipped and fields
		// without a key are left alone.
		for (Iterator keys = json.keys(); keys.hasNext();) {

			String key = (String) keys.next();

			// 如果Ignored含有key,则不读
			if ((null != ignoredKey) && ignoredKey.contains( key )) {
				continue;
			}

			Object value = null;
			try {
				value = json.get( key );
			} catch (JSONException e) {
				e.printStackTrace();
				DTLog.w( e.getMessage() + " \n jsonObject=" + json + " \n key=" + key );
				continue;
			}

			// 查找Field
			Field field = findField( object, key );

			// An alias is used only when no field carries the JSON key itself, e.g. key "name"
			// with addAlias("name", "_name") sets _name.
			if (null == field && aliases.containsKey( key )) {
				field = findField( object, (String) aliases.get( key ) );
			}

			if (null != field) {

				String hint = null;
				// Hints are looked up by the field's name, which for an alias is the alias target.
				if (typeHints.containsKey( field.getName() )) {
					hint = (String) typeHints.get( field.getName() );
				}

				// Only the declared type ArrayList matches this string, not List or a subclass.
				// Long lists are split on commas as text; string lists read from a JSON array
				// keep each element whole.
				if (field.getType().toString().equals( "class java.util.ArrayList" )) {

					// A JSONArray prints as JSON text, e.g. [1,2] or ["a","b"], and a string value
					// is used as it is.
					String src = String.valueOf( value );

					// Removes only the first "[" and the first "]", e.g. "[1,2]" becomes "1,2".
					src = src.replaceFirst("\\[", "").replaceFirst( "\\]", "" );
					// An empty array leaves the field unchanged.
					if (0 == src.trim().length()) { DTLog.d( "value is null" ); continue; }

					if (hint != null && hint.equals( typeArrayLong  )) {
						String[] strings = src.split( "," );
						ArrayList tempList = new ArrayList();
						for (int i = 0; i < strings.length; i++) {
							// Each comma-separated piece is trimmed and parsed, e.g. "1, 2" gives
							// [1L, 2L].
							Long tempLong = Long.parseLong( strings[i].trim() );
							tempList.add( tempLong );
						}
						value = tempList;
					} else if (value instanceof JSONArray) {
						JSONArray arr = (JSONArray) value;
						ArrayList tempList = new ArrayList();
						for (int i = 0; i < arr.length(); i++) {
							// optString gives each element's text, so the numbers 1 and 2 become
							// "1" and "2".
							tempList.add( arr.optString( i ) );
						}
						value = tempList;
					} else {
						// Plain string input, e.g. "x,\"y\", ,z", gives x, y, "" and z; quotes are
						// stripped only when they wrap the whole piece.
						String[] strings = src.split( "," );
						ArrayList tempList = new ArrayList();
						for (int i = 0; i < strings.length; i++) {
							String temp = strings[i];
							if (temp != null && temp.trim().length() != 0) {
								temp = temp.trim();
								if ( "\"".equals( String.valueOf( temp.charAt( 0 ) ) ) &&
										 "\"".equals( String.valueOf( temp.charAt( temp.length() - 1 )))) {
									temp = temp.substring( 1, temp.length() - 1 );
								}
							} else {
								temp = "";
							}
							tempList.add( temp );
						}
						value = tempList;
					}

				}

				// Map text, except string maps read from a JSON object, is split on commas, then on
				// "=" or ":". An entry such as "k":"a:b" splits into three parts and is dropped
				// silently. Quotes and "=" are stripped from keys and values.
				if (field.getType().toString().equals( "class java.util.HashMap" )) {
					// A JSONObject prints as JSON text, e.g. {"a":true,"b":"TRUE"}.
					String src = String.valueOf( value );

					if (0 == src.trim().length()) { DTLog.d( "HashMap value is null" ); continue; }

					// Braces are removed only when both ends carry them.
					if ( "{".equals( String.valueOf( src.charAt( 0 ) ) ) && "}".equals( String.valueOf( src.charAt( src.length() - 1 )))) {
						src = src.substring( 1, src.length() - 1 );
					}
					// After splitting, the Boolean example gives "a":true and "b":"TRUE", and both
					// map to true once parseBooleanValue strips the quotes.
					String[] strings = src.split( "," );
					HashMap tempMap = null;
					if (hint != null && hint.equals( typeMapBoolean )) {
						// HashMap<String,Boolean>
						tempMap = new HashMap();
						value = tempMap;
						for (int i = 0; i < strings.length; i++) {
							if (null != strings[i] && 0 != strings[i].trim().length()) {

								// "=" is checked before ":", so an entry with both is split on
								// "=".
								if (strings[i].trim().contains( "=" )) {
									String[] temp = strings[i].trim().split( "=" );
									if (temp.length == 2) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ),
												parseBooleanValue( temp[1].trim() ) );
									} else if (temp.length == 1) {
										// A key with no value part maps to false.
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ), false );
									}
								} else if (strings[i].trim().contains( ":" )) {
									String[] temp = strings[i].trim().split( ":" );
									if (temp.length == 2) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ),
												parseBooleanValue( temp[1].trim() ) );
									} else if (temp.length == 1) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ), false );
									}
								} else {
									tempMap.put( removeBackSplashAndEquals( strings[i].trim() ), false );
								}
							}
						}
					} else if (hint != null && hint.equals( typeMapLong )) {
						// HashMap<String,Long>
						tempMap = new HashMap();
						value = tempMap;
						for (int i = 0; i < strings.length; i++) {
							if (null != strings[i] && 0 != strings[i].trim().length()) {

								if (strings[i].trim().contains( "=" )) {
									String[] temp = strings[i].trim().split( "=" );
									if (temp.length == 2) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ),
												parseLongValue( temp[1].trim() ) );
									} else if (temp.length == 1) {
										// A key with no value part maps to 0, and a quoted number
										// such as "\"7\"" parses to 7.
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ), 0L );
									}
								} else if (strings[i].trim().contains( ":" )) {
									String[] temp = strings[i].trim().split( ":" );
									if (temp.length == 2) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ),
												parseLongValue( temp[1].trim() ) );
									} else if (temp.length == 1) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ), 0L );
									}
								} else {
									tempMap.put( removeBackSplashAndEquals( strings[i].trim() ), 0L );
								}
							}
						}
					} else if (hint != null && hint.equals( typeMapString ) && value instanceof JSONObject) {
						// HashMap<String,String>
						tempMap = new HashMap();
						JSONObject mapJson = (JSONObject) value;
						value = tempMap;
						for (Iterator mapKeys = mapJson.keys(); mapKeys.hasNext();) {
							String mapKey = (String) mapKeys.next();
							tempMap.put( mapKey, mapJson.optString( mapKey ) );
						}
					} else if (hint != null && hint.equals( typeMapString )) {
						// HashMap<String,String>
						tempMap = new HashMap();
						// Used when a string map arrives as text rather than as a JSONObject.
						value = tempMap;
						for (int i = 0; i < strings.length; i++) {
							if (null != strings[i] && 0 != strings[i].trim().length()) {

								if (strings[i].trim().contains( "=" )) {
									String[] temp = strings[i].trim().split( "=" );
									if (temp.length == 2) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ),
												removeBackSplashAndEquals( temp[1].trim() ) );
									} else if (temp.length == 1) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ), "" );
									}
								} else if (strings[i].trim().contains( ":" )) {
									String[] temp = strings[i].trim().split( ":" );
									if (temp.length == 2) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ),
												removeBackSplashAndEquals( temp[1].trim() ) );
									} else if (temp.length == 1) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ), "" );
									}
								} else {
									tempMap.put( removeBackSplashAndEquals( strings[i].trim() ), "" );
								}
							}
						}
					} else {
						// HashMap<String,Object>
						tempMap = new HashMap();
						// Without a matching hint every value is stored as a String. Generic types
						// are erased, so the map is still accepted by a HashMap<String, Long>
						// field.
						value = tempMap;
						for (int i = 0; i < strings.length; i++) {
							if (null != strings[i] && 0 != strings[i].trim().length()) {

								if (strings[i].trim().contains( "=" )) {
									String[] temp = strings[i].trim().split( "=" );
									if (temp.length == 2) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ),
												removeBackSplashAndEquals( temp[1].trim() ) );
									} else if (temp.length == 1) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ), "" );
									}
								} else if (strings[i].trim().contains( ":" )) {
									String[] temp = strings[i].trim().split( ":" );
									if (temp.length == 2) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ),
												removeBackSplashAndEquals( temp[1].trim() ) );
									} else if (temp.length == 1) {
										tempMap.put( removeBackSplashAndEquals( temp[0].trim() ), "" );
									}
								} else {
									tempMap.put( removeBackSplashAndEquals( strings[i].trim() ), "" );
								}
							}
						}
					}

				}

				// Enum types declare a static valueOf(String) that matches constant names exactly,
				// case included.
				if (field.getType().isEnum()) {
					DTLog.i( "field.getGenericType().toString()2==" + field.getGenericType().toString() );

					Class c = field.getType();
					Method method;
					try {
						method = c.getDeclaredMethod( "valueOf", String.class );
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
						DTLog.w( "c.getDeclaredMethod error!" );
						continue;
					}
					try {
						// A name with no constant raises InvocationTargetException; the key is
						// then skipped and the field keeps its value.
						value = method.invoke( c, value );
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						DTLog.w( "method.invoke error! " + "c=" + c + " value=" + value );
						continue;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						DTLog.w( "method.invoke error! " + "c=" + c + " value=" + value );
						continue;
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						DTLog.w( "method.invoke error! " + "c=" + c + " value=" + value );
						continue;
					}
				}

				// 嵌套字段: 创建实例并递归填充
				if (nestedKeys.contains( field.getName() )) {

					// The nested field is skipped unless the JSON holds an object for it.
					if (!(value instanceof JSONObject)) {
						DTLog.w( "value is not JSONObject" );
						continue;
					}

					JSONObject nestedJSON = (JSONObject) value;

					try {
						// Needs an accessible no-argument constructor on the field's declared
						// type; otherwise the key is skipped.
						value = field.getType().newInstance();
					} catch (InstantiationException e) {
						e.printStackTrace();
						DTLog.w( "field.getType().newInstance()" + " error!" );
						continue;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						DTLog.w( "field.getType().newInstance()" + " error!" );
						continue;
					}

					// The recursion passes no ignore list, so the store's ignored keys do not
					// apply inside nested objects.
					fillFromJson( value, nestedJSON, null ); // 递归

				}

				// 给该变量赋值
				field.setAccessible( true );
				// A null value leaves the field untouched.
				if (null == value) {
					DTLog.d( "key:" + key + ", value is null \n"
							+ field.getGenericType().toString() + " \n"
							+ field.getType().toString() );
					continue;
				}

				if (Long.class == field.getType() && value instanceof Integer) {
					// org.json parses small whole numbers as Integer, so a Long wrapper field
					// needs this widening, e.g. 5 becomes 5L.
					value = ((Integer) value).longValue();
				}
				try {
					// Values with mismatched types, such as a Long for an int field, fail here and
					// are only logged. The field keeps its old value.
					field.set( object, value );
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					DTLog.w( e.toString() + "key:" + key + ", value:" + value
							+ "\nfield.getName():" + field.getName()
							+ "\nfield.getGenericType():"
							+ field.getGenericType().toString()
							+ "\nfield.getType():" + field.getType().toString()
							+ " " + field.getType().isEnum()
							+ "\nfield.getDeclaringClass():"
							+ field.getDeclaringClass().toString() + "\n"
							+ field.getDeclaringClass().isEnum() );
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					DTLog.w( e.toString() + "\nkey:" + key + ", value:" + value
							+ "\nfield.getName():" + field.getName()
							+ "\nfield.getGenericType():"
							+ field.getGenericType().toString()
							+ "\nfield.getType():" + field.getType().toString()
							+ " " + field.getType().isEnum()
							+ "\nfield.getDeclaringClass():"
							+ field.getDeclaringClass().toString() + "\n"
							+ field.getDeclaringClass().isEnum() );
				}
			}
		}
		return true;
	}

	// ============ New Helper ==============
	/**
	 * 判断字符串是否只包含数字
	 * 
	 * @param put
	 *            要判断的字符串数组
	 * @return 返回 boolean true 只包含数字 false 否则
	 */
	private static boolean allDigits( String[] put ) {
		// An empty or null array gives false.
		if (null != put && 0 != put.length) {
			boolean ret = false;
			for (int i = 0; i < put.length; i++) {
				// The pattern "[0-9]*" also matches an empty string, so {"12", " "} counts as all
				// digits.
				ret = Pattern.compile( "[0-9]*" ).matcher( put[i].trim() ).matches();
				if (ret == false) { return false; }
			}
			return ret;
		} else {
			return false;
		}
	}

	/**
	 * 判断字符串是否有双引号
	 * 返回去除双引号后的字符串
	 * @param check input str, like "abcd"
	 * @return return str , like abcd
	 */
	private static String CheckQuotationMarks(String check) {
		String ret = "";
		// Blank or null input gives an empty string; otherwise the trimmed text loses one pair of
		// wrapping quotes, e.g. " \"abcd\" " gives abcd.
		if (check == null || check.trim().length() == 0) {
			check = "";
		} else {
			check = check.trim();
			if ("\"".equals(String.valueOf(check.charAt(0))) &&
				"\"".equals( String.valueOf(check.charAt(check.length()-1)))) {
				check = check.substring(1, check.length()-1);
			}
		}
		ret = check;
		return ret;
	}

	private void deleteFile() {
		String path = resolveFilePath();
		File localFile = new File( path );
		if (localFile.exists()) {
			// The result of delete is not checked.
			localFile.delete();
		}
	}
	
	private static String removeBackSplashAndEquals (String str) {
		// Removes every quote and equals sign anywhere in the text, e.g. "\"a=b\"" becomes "ab".
		str = str.replaceAll( "\"", "" );
		str = str.replaceAll( "=", "" );
		return str;
	}
	
	private static long parseLongValue(String str) {
		long ret = 0;
		// Blank input gives 0; otherwise the unquoted text goes to Long.parseLong, e.g. "\"42\""
		// gives 42.
		if (str != null && str.trim().length() != 0) {
			String temp = removeBackSplashAndEquals(str);
			if (temp != null && temp.trim().length() != 0) {
				ret = Long.parseLong(temp);
			}
		}
		return ret;
	}
	
	private static boolean parseBooleanValue( String str ) {
		str = removeBackSplashAndEquals( str );

		// Only "true" and "TRUE" count as true, so "True" gives false.
		if (str.equals( "true" ) || str.equals( "TRUE" )) {
			return true;
		} else {
			return false;
		}
	}


	private static boolean isDigits(String aString) {
		// Matches an empty string as well, since the pattern allows zero digits.
		return Pattern.compile("[0-9]*").matcher(aString).matches();
	}
	// ============ 私有函数end ==========
}
