// Stand-in for Minecraft's LocalPlayer (plain host stand-in written from the mod's callers).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

/** The client's copy of the local player; the host refreshes it from the server player each client tick. */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Sends the close to the server, then closes the screen here. */
    @Override
    public void closeContainer() {
        Minecraft.getInstance().closeMenuOnServer(this);
        containerMenu = inventoryMenu;
        Minecraft.getInstance().setScreen(null);
    }
}
