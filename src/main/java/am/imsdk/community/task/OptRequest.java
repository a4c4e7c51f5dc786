/*
 * A plain mutable holder with a getter and setter per field and no validation; all five fields are
 * 0 until set, and each value is stored and returned exactly as given.
 */
package am.imsdk.community.task;

/**
 * 用户操作列表请求的一项：社区条目ID、操作类型、条目类型、过滤类型和起始时间。
 */
public final class OptRequest {
    private long communityId;
    private int type;
    private int communityType;
    private int filterType;
    private long time;

    public long getCommunityId() {
        return communityId;
    }

    public void setCommunityId(final long communityId) {
        this.communityId = communityId;
    }

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public int getCommunityType() {
        return communityType;
    }

    public void setCommunityType(final int communityType) {
        this.communityType = communityType;
    }

    public int getFilterType() {
        return filterType;
    }

    public void setFilterType(final int filterType) {
        this.filterType = filterType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(final long time) {
        this.time = time;
    }
}
