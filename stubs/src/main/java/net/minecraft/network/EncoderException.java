// Stand-in for Minecraft: a packet write failure.
package net.minecraft.network;

public class EncoderException extends RuntimeException {
    public EncoderException(String message) { super(message); }
}
