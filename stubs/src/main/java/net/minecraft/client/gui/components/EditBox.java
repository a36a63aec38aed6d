// Stand-in for Minecraft: a one-line text field keeping its value, length limit, hint, cursor and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public String getValue() { return value; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            changed();
        }
    }

    public int getMaxLength() { return maxLength; }
    public void setHint(Component hint) { this.hint = hint; }
    public Component getHint() { return hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    /**
     * These setters are ignored here since nothing is drawn, while Minecraft's text field uses
     * them when rendering.
     */
    public void setBordered(boolean bordered) {}
    public void setEditable(boolean editable) { this.editable = editable; }
    public void setTextColor(int color) {}
    public void setTextColorUneditable(int color) {}

    private void changed() { if (responder != null) responder.accept(value); }
    private boolean canConsumeInput() { return visible && isFocused() && editable; }

    /** Inserts the character at the cursor, unless the value is at its length limit. */
    @Override
    public boolean charTyped(char character, int modifiers) {
        if (!canConsumeInput() || character < ' ' || character == 127 || character == '\u00a7') return false;
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + character + value.substring(cursor);
            cursor++;
            changed();
        }
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        // Only one-character edits and cursor moves are handled here; Minecraft's field also
        // handles Shift selection, Ctrl word steps, select-all, copy, cut and paste, and those
        // keys return false here.
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (cursor > 0) { value = value.substring(0, cursor - 1) + value.substring(cursor); cursor--; changed(); } }
            case GLFW.GLFW_KEY_DELETE -> { if (cursor < value.length()) { value = value.substring(0, cursor) + value.substring(cursor + 1); changed(); } }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.literal(getMessage().getString() + ": " + value));
    }
}
