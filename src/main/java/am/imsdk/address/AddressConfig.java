/*
 * Keeps one process-wide record of server addresses: the last SIS address, an IM address taken
 * from a domain, the last IM address used, and a list of IM addresses. The record is stored
 * through its CachedRecord base. getInstance creates the record once and loads it from file.
 * toJson and fromJson turn all four values into one JSON object and back, using the key constants
 * at the bottom. The setters and addImAddress change only the in-memory copy.
 */
package am.imsdk.address;

import am.imsdk.filecache.CachedRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressConfig extends CachedRecord {

    private String sisAddress = "";
    private String imAddressFromDomain = "";
    /**
     * A raw list of address strings. addImAddress keeps it free of duplicates, but fromJson copies
     * stored entries as they are. getImAddressList hands out this same list, so a caller's changes
     * alter the record.
     */
    private List imAddressList = new ArrayList();
    private String lastIMAddress = "";
    private static volatile AddressConfig instance;
    
    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance. The stored addresses are read when the instance is made.
     */
    public static AddressConfig getInstance() {
        if (instance == null) {
            synchronized (AddressConfig.class) {
                if (instance == null) {
                    instance = new AddressConfig();
                    instance.loadFromFile();
                }
            }
        }
        return instance;
    }

    public static AddressConfig buildDirPath() {
        return getInstance();
    }
    
    @Override
    public final String toJson() throws JSONException {
    	
        final JSONObject jsonObj = new JSONObject();
        
        jsonObj.put(mLastSISAddress, sisAddress);
        jsonObj.put(mIMAddressFromDomain, imAddressFromDomain);
        jsonObj.put(mLastIMAddress, lastIMAddress);
        // The list is wrapped in a JSONArray so that all four values go into one object, and
        // fromJson reads the same four keys back.
        jsonObj.put(mIMAddressListFromSIS, new JSONArray(imAddressList));   	
    	
        return jsonObj.toString();
    }

    @Override
    public final void fromJson(final JSONObject aJsonObj) throws JSONException {
    	if (aJsonObj != null) {
    		// Every key is optional. A missing key keeps the field's current value, so a partial
    		// object updates only the fields it holds.
    		if (aJsonObj.has(mLastSISAddress)) {
    			sisAddress = aJsonObj.getString(mLastSISAddress);
    		}
    		if (aJsonObj.has(mIMAddressFromDomain)) {
    			imAddressFromDomain = aJsonObj.getString(mIMAddressFromDomain);
    		}
    		if (aJsonObj.has(mLastIMAddress)) {
    			lastIMAddress = aJsonObj.getString(mLastIMAddress);
    		}
    		
			if (aJsonObj.has(mIMAddressListFromSIS)) {
				final JSONArray jsonArray = aJsonObj.getJSONArray(mIMAddressListFromSIS);
				// An absent or empty array leaves the list unchanged. A non-empty array replaces
				// it: stored ["a","b"] over an in-memory ["c"] gives ["a","b"].
				if (jsonArray != null && jsonArray.length() > 0) {
					imAddressList.clear();
					for (int i = 0; i < jsonArray.length(); ++i) {
						imAddressList.add(jsonArray.getString(i));
					}
				}
			}
    	}
    }

    @Override
    public final String[] getDirParts() {
        return null;
    }

    @Override
    public final String getFileName() {
        return fFileName;
    }
    
    @Override
    public final String getRecordKey() {
        return fRecordKey;
    }
    
    @Override
    public final void onDeleted() {}

    @Override
    public final String[] getKeyParts() {
        return null;
    }
    
    public final void setSisAddress(final String aSisAddress) {
    	sisAddress = aSisAddress;
    }
    
    public final String getSisAddress() {
    	return sisAddress;
    }
    
    public final void setImAddressFromDomain(final String aImAddressFromDomain) {
    	imAddressFromDomain = aImAddressFromDomain;
    }
    
    public final String getImAddressFromDomain() {
    	return imAddressFromDomain;
    }
    
    /**
     * Membership is tested with equals. Adding the same string twice keeps one entry, at the
     * position where it was first added.
     */
    public final void addImAddress(final String aImAddress) {
    	if (imAddressList.contains(aImAddress) == false) {
    		imAddressList.add(aImAddress);
    	}
    }
    
    public final List getImAddressList() {
    	return imAddressList;
    }
    
    private void setImAddressList(final List aImAddressList) {
    	imAddressList = aImAddressList;
    }
    
    public final void setLastIMAddress(final String aLastIMAddress) {
    	lastIMAddress = aLastIMAddress;
    }
    
    public final String getLastIMAddress() {
    	return lastIMAddress;
    }
    
    private static final String fFileName = "DD";
    private static final String fRecordKey = "DTDevice";
    
    /**
     * toJson writes these JSON keys and fromJson reads them. If one is renamed, data saved under
     * the old key is no longer read back.
     */
    private static final String mLastSISAddress = "mLastSISAddress";
    private static final String mIMAddressFromDomain = "mIMAddressFromDomain";
    private static final String mLastIMAddress = "mLastIMAddress";
    private static final String mIMAddressListFromSIS = "mIMAddressListFromSIS";
}
