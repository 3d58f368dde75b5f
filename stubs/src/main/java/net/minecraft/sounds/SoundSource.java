// Stand-in of Minecraft 1.20.1 (SoundSource) for running the add-on here.
package net.minecraft.sounds;

public enum SoundSource {
    PLAYERS
}
