// Stand-in for Minecraft: chat text.
package net.minecraft.network.chat;

public interface Component {
    String getString();
    Integer getColor();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args.clone()); }
    static MutableComponent empty() { return literal(""); }
}
