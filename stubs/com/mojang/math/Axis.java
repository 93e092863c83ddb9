// Stand-in for Minecraft 1.21.1 (Mojang's math): rotation about an axis, as a JOML quaternion.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /**
     * Only ZP is defined here, while Minecraft also has XP, XN, YP, YN and ZN.
     */
    Axis ZP = rad -> new Quaternionf().rotationZ(rad);

    Quaternionf rotation(float rad);

    default Quaternionf rotationDegrees(float deg) {
        return rotation((float) Math.toRadians(deg));
    }
}
