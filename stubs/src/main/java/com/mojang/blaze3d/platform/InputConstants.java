// Stand-in of Mojang's input constants for running the add-on here: the kinds of key codes.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }
}
