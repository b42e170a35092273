// Stand-in for Minecraft: a packet read failure.
package net.minecraft.network;

public class DecoderException extends RuntimeException {
    public DecoderException(String message) { super(message); }
}
