// Stand-in of Minecraft 1.20.1 (CommandSource) for running the add-on here.
package net.minecraft.commands;

public interface CommandSource {
    CommandSource f_80164_ = new CommandSource() {
    };
}
