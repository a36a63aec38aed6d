// Stand-in for Minecraft: a key binding that counts its clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    /** Mappings registered through RegisterKeyMappingsEvent; only these receive key presses. */
    public static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) { this.key = key; }

    /** A press of the given key (GLFW code) clicks every registered mapping bound to it. */
    public static void press(int key) {
        for (KeyMapping mapping : REGISTERED) if (mapping.key == key) mapping.click();
    }

    private synchronized void click() { clickCount++; }

    public synchronized boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
