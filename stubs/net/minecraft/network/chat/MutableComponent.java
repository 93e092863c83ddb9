// Stand-in for Minecraft 1.21.1: a component with siblings and a style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String text;
    private final Object[] args; // null for a literal
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) { return withStyle(Style.EMPTY.withColor(format)); }

    public MutableComponent withStyle(Style s) {
        style = s.applyTo(style);
        return this;
    }

    public Style getStyle() { return style; }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (args == null) sb.append(text);
        else {
            Matcher m = FORMAT.matcher(Language.getInstance().getOrDefault(text));
            int next = 0;
            while (m.find()) {
                if (m.group(2).equals("%")) { m.appendReplacement(sb, "%"); continue; }
                // An index past the end gives empty text here, and %d fills like %s; the game
                // rejects both and shows the unformatted translation.
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                Object a = i < args.length ? args[i] : "";
                m.appendReplacement(sb, Matcher.quoteReplacement(a instanceof Component c ? c.getString() : String.valueOf(a)));
            }
            m.appendTail(sb);
        }
        siblings.forEach(c -> sb.append(c.getString()));
        return sb.toString();
    }

    @Override
    public String toString() { return getString(); }
}
