/*
 * A plain mutable holder with one getter and setter per field and no checks; every field stays 0
 * until set, and nothing here ties the values together.
 */
package am.imsdk.community.task;

/**
 * 评论列表请求的一项：社区条目ID、条目类型、评论类型和起始时间。
 */
public final class CommRequest {
    private long communityId;
    private int communityType;
    private int type;
    private long time;

    public long getCommunityId() {
        return communityId;
    }

    public void setCommunityId(final long communityId) {
        this.communityId = communityId;
    }

    public int getCommunityType() {
        return communityType;
    }

    public void setCommunityType(final int communityType) {
        this.communityType = communityType;
    }

    public int getType() {
        return type;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(final long time) {
        this.time = time;
    }
}
