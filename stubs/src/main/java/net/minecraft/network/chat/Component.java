// Stand-in for Minecraft: a chat text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    /** Own text (translated for translatable components) followed by the siblings' text. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    /** Text from the en_us.json lang files on the class path, else the key; args replace %s and %1$s. */
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }
}
