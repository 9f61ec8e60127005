package app.jalrera.android;

import common.TextBuilder;
import java.util.Objects;

/**
 * Immutable value for one displayed line. Equality and hashing both cover icon, text and emphasis,
 * and a null icon or text equals only another null.
 */
final class ChatListModel$Line extends TextBuilder {
    public ChatListModel$Line(LineIcon icon, String text, boolean emphasis) {
        this.icon = icon;
        this.text = text;
        this.emphasis = emphasis;
    }

    public boolean emphasis() {
        return emphasis;
    }

    @Override public final boolean equals(Object o) {
        if (!(o instanceof ChatListModel$Line)) return false;
        ChatListModel$Line other = (ChatListModel$Line) o;
        return emphasis == other.emphasis && Objects.equals(icon, other.icon) && Objects.equals(text, other.text);
    }

    @Override public final int hashCode() {
        return (Objects.hashCode(icon) + Boolean.hashCode(emphasis) * 31) * 31 + Objects.hashCode(text);
    }

    public LineIcon icon() {
        return icon;
    }

    public String text() {
        return text;
    }

    @Override public final String toString() {
        Object[] values = {icon, text, emphasis};
        String names = "icon;text;emphasis";
        // Names are split on ";" and paired with values by position, so both lists must keep the
        // same order and count.
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder();
        TextBuilder.appendHeader(ChatListModel$Line.class, builder, "[");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]).append("=").append(values[i]);
            if (i != fields.length - 1) builder.append(", ");
        }
        return builder.append("]").toString();
    }

    private final LineIcon icon;
    private final String text;
    private final boolean emphasis;
}
