// Stand-in for ShareSDK's PlatformDb: the signed-in user of a platform (empty before sign-in).
package cn.sharesdk.framework;

public final class PlatformDb {
    private final String userId;
    private final String userName;
    private final String gender;

    PlatformDb(String userId, String userName, String gender) {
        this.userId = userId;
        this.userName = userName;
        this.gender = gender;
    }

    public String getToken() {
        return userId.isEmpty() ? "" : "token-" + userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /** "m" or "f". */
    public String getUserGender() {
        return gender;
    }

    // 没有头像
    public String getUserIcon() {
        return "";
    }
}
