// Stand-in of Minecraft 1.20.1 (Registry) for running the add-on here: a type only.
package net.minecraft.core;

public interface Registry<T> {
}
