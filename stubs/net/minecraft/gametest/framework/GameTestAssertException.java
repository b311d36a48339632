// Stand-in for Minecraft's GameTestAssertException (plain host stand-in written from the mod's callers).
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
