/*
 * Reuses the per-contact history of UserMsgHistory for custom messages. The directory parts match
 * the parent's, so the different file name and record key are what keep the two records apart.
 */
package am.imsdk.history;

import am.imsdk.t.DTTool;

public final class UserCustomMsgHistory extends UserMsgHistory {

    @Override
    public final String[] getDirParts() {

        return new String[] { "IUM", DTTool.getEncodedString(getUid()),
                DTTool.getMD5String(getOppositeCustomUserID()) };
    }

    @Override
    public final String[] getKeyParts() {
        return new String[] { "IMUserMsg", getUid() + "",
                getOppositeCustomUserID() };
    }

    @Override
    public final String getFileName() {
        return "IUCUMH";
    }

    @Override
    public final String getRecordKey() {
        return "IMUserCustomMsgHistory";
    }

}
