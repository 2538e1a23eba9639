// Stand-in (stubs/) for the game's Entity: position, level, rotation, age.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public int tickCount;
    private final UUID uuid;
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;

    protected Entity(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /**
     * Eye height is a fixed 1.62 above the position in this stub, where the game takes it from the
     * entity's type and pose.
     */
    public Vec3 getEyePosition() {
        return position.add(0, 1.62, 0);
    }

    public UUID getUUID() {
        return uuid;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void tick() {
        tickCount++;
    }
}
