// Stand-in for Minecraft: the render camera.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

public class Camera {
    private final Vec3 position;
    private final Quaternionf rotation;

    /**
     * Position and rotation are fixed at construction here, while Minecraft's camera takes no
     * arguments and updates both in each frame's setup.
     */
    public Camera(Vec3 position, Quaternionf rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    public Vec3 getPosition() { return position; }
    public Quaternionf rotation() { return rotation; }
}
