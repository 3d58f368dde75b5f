// Stand-in of Minecraft 1.20.1 (Team) for running the add-on here: a named team, allied with itself.
package net.minecraft.world.scores;

public class Team {
    private final String name;

    public Team(String name) {
        this.name = name;
    }

    public boolean m_83536_(Team other) {
        return other == this;
    }

    public String name() {
        return name;
    }
}
