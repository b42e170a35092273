// Stand-in for Minecraft: text that can be appended to and coloured.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Map<String, String> lang;
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting color;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }
    public MutableComponent append(String text) { return append(Component.literal(text)); }
    public MutableComponent append(Component sibling) { siblings.add(sibling); return this; }
    public MutableComponent withStyle(ChatFormatting format) { color = format; return this; }
    /**
     * Gives the format's RGB value; Minecraft reads colour through getStyle().getColor(), a
     * TextColor.
     */
    @Override public Integer getColor() { return color == null ? null : color.getColor(); }

    @Override public String getString() {
        String template = key == null ? null : translations().get(key);
        StringBuilder out = new StringBuilder(template != null ? "" : key == null ? text : key);
        Matcher m = ARG.matcher(template == null ? "" : template);
        for (int next = 0; m.find(); ) {
            int i = m.group(2).equals("%") ? -1 : m.group(1) == null ? next++ : Integer.parseInt(m.group(1)) - 1;
            Object arg = i < 0 ? "%" : i < args.length ? args[i] : m.group();
            m.appendReplacement(out, Matcher.quoteReplacement(arg instanceof Component c ? c.getString() : String.valueOf(arg)));
        }
        m.appendTail(out);
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }

    // Every assets/<namespace>/lang/en_us.json in the classpath directories and jars.
    private static synchronized Map<String, String> translations() {
        if (lang != null) return lang;
        lang = new HashMap<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("assets"))) {
                URI uri = url.toURI();
                try (FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()) : null; var namespaces = Files.list(Path.of(uri))) {
                    for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList())
                        JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read lang files", e);
        }
        return lang;
    }

    private List<Object> content() { return Arrays.asList(text, key, Arrays.asList(args), siblings, color); }
    @Override public boolean equals(Object o) { return o instanceof MutableComponent m && content().equals(m.content()); }
    @Override public int hashCode() { return content().hashCode(); }
}
