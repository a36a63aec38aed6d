// Stand-in for JourneyMap: mouse events on the fullscreen map.
package journeymap.api.v2.client.event;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class FullscreenMapEvent {
    public enum Stage { PRE }

    private final BlockPos location;
    private final ResourceKey<Level> level;
    private boolean cancelled;

    protected FullscreenMapEvent(BlockPos location, ResourceKey<Level> level) {
        this.location = location;
        this.level = level;
    }

    public BlockPos getLocation() { return location; }
    public ResourceKey<Level> getLevel() { return level; }
    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }

    public static class ClickEvent extends FullscreenMapEvent {
        private final Stage stage;
        private final int button;

        public ClickEvent(Stage stage, int button, BlockPos location, ResourceKey<Level> level) {
            super(location, level);
            this.stage = stage;
            this.button = button;
        }

        public Stage getStage() { return stage; }
        public int getButton() { return button; }
    }

    public static class MouseDraggedEvent extends ClickEvent {
        public MouseDraggedEvent(Stage stage, int button, BlockPos location, ResourceKey<Level> level) {
            super(stage, button, location, level);
        }
    }

    public static class MouseMoveEvent extends FullscreenMapEvent {
        public MouseMoveEvent(BlockPos location, ResourceKey<Level> level) { super(location, level); }
    }
}
