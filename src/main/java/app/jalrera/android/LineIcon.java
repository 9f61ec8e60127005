package app.jalrera.android;

/** The mark drawn before a line of a chat-list row (ChatListModel.Line). */
enum LineIcon {
    PHOTO,
    VIEW_ONCE
}
