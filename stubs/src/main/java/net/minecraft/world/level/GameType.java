// Stand-in of Minecraft 1.20.1 (GameType) for running the add-on here.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL("survival"), CREATIVE("creative"), ADVENTURE("adventure"), SPECTATOR("spectator");

    private final String name;

    GameType(String name) {
        this.name = name;
    }

    public String m_46405_() {
        return name;
    }
}
