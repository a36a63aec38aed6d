// Stand-in for NeoForge: screen input events.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) { this.screen = screen; }

    public Screen getScreen() { return screen; }

    public abstract static class MouseButtonReleased extends ScreenEvent {
        private final int button;

        protected MouseButtonReleased(Screen screen, int button) {
            super(screen);
            this.button = button;
        }

        public int getButton() { return button; }

        /** Posted before the screen sees the release; cancelling keeps it from the screen. */
        public static class Pre extends MouseButtonReleased implements ICancellableEvent {
            public Pre(Screen screen, int button) { super(screen, button); }
        }
    }
}
