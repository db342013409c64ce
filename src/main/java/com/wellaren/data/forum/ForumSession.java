package com.wellaren.data.forum;

/**
 * One forum module's state: the forum's info and the signed-in user, as its server sent them.
 * The flags are strings, "1" for yes.
 */
public final class ForumSession {

    public final long moduleId;
    public Info info;
    public User user;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canSearch() {
        return info != null && "1".equals(info.guestCanSearch);
    }

    public boolean canSendMessages() {
        return user != null && "1".equals(user.canSendMessages);
    }

    public boolean canStartConversations() {
        return user != null && "1".equals(user.canStartConversations);
    }

    public boolean isUserListDisabled() {
        return info != null && "1".equals(info.userListDisabled);
    }

    /** The forum's flags, as GET /info answers them. */
    public static final class Info {
        public String signUpEnabled;
        public String guestCanViewUsers;
        public String guestCanSearch;
        public String userListDisabled;
    }

    /** The signed-in account, as POST /login answers it. */
    public static final class User {
        public long userId;
        public String userName;
        public String avatarUrl;
        public String canSendMessages;
        public String canStartConversations;
    }
}
