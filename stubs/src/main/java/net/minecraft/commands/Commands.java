// Stand-in of Minecraft 1.20.1 (Commands) for running the add-on here: keeps every command run with
// its source; "gamerule <name> <value>" sets the rule in the source's level.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.GameRules;

public class Commands {
    public record Run(CommandSourceStack source, String command) {
    }

    public final List<Run> runs = new ArrayList<>();

    public int m_230957_(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        runs.add(new Run(source, line));
        String[] words = line.split(" ");
        if (words.length == 3 && words[0].equals("gamerule") && source.level != null) {
            GameRules.Key<?> key = GameRules.byName(words[1]);
            if (key == null) {
                return 0;
            }
            source.level.m_46469_().getRule(key).setFromString(words[2]);
        }
        return 1;
    }
}
