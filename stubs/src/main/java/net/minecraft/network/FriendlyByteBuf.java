// Stand-in of Minecraft 1.20.1 (FriendlyByteBuf) for running the add-on here: a growing byte buffer
// read from the front.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer reading;

    public FriendlyByteBuf writeInt(int value) {
        written.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
        return this;
    }

    public int readInt() {
        if (reading == null) {
            reading = ByteBuffer.wrap(written.toByteArray());
        }
        return reading.getInt();
    }

    public int size() {
        return written.size();
    }
}
