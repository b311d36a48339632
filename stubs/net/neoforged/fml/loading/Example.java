// The example run of the host stand-in (not a stand-in itself): one world, a tablet, two maids.
package net.neoforged.fml.loading;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** Starts the host with the mod, gives the player a tablet, tracks two maids and opens the dashboard. */
public final class Example {
    public static void main(String[] args) {
        GameHost host = GameHost.start();
        // No boot animation, so the dashboard draws its list at once.
        com.bradazo.tlmmaidmanager.Config.BOOT_ANIMATION.set(false);
        System.out.println("Registered items: " + BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("tlm_maid_manager")).toList());
        System.out.println("Registered payloads of the mod: " + NetworkRegistry.payloads().keySet().stream()
                .filter(id -> id.getNamespace().equals("tlm_maid_manager")).count());

        host.player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("tlm_maid_manager:maid_manager"))));
        ServerLevel level = host.overworld();
        for (String name : new String[]{"Reimu", "Marisa"}) {
            EntityMaid maid = new EntityMaid(level);
            maid.tame(host.player);
            maid.setCustomName(Component.literal(name));
            maid.moveTo(3 + name.length(), 64, 2);
            level.addFreshEntity(maid);
        }
        host.tick(5);
        // Right-click each maid with the tablet, as the player would, then open the dashboard.
        for (Entity maid : host.client.level.getEntitiesOfClass(EntityMaid.class, host.client.player.getBoundingBox().inflate(16))) {
            host.client.gameMode.interact(host.client.player, maid, InteractionHand.MAIN_HAND);
        }
        host.client.gameMode.useItem(host.client.player, InteractionHand.MAIN_HAND);
        host.tick(40);

        host.player.getMessages().forEach(m -> System.out.println("Message: " + m.getString()));
        System.out.println("Screen: " + host.client.screen.getClass().getSimpleName());
        host.client.render(0, 0).forEach(line -> System.out.println("  | " + line));
        for (EntityMaid maid : level.getEntitiesOfClass(EntityMaid.class, host.player.getBoundingBox().inflate(16))) {
            System.out.printf("Maid %s: health %.1f at %s%n", maid.getDisplayName().getString(), maid.getHealth(), maid.blockPosition());
        }
        System.out.println("Payloads delivered: " + NetworkRegistry.DELIVERED.size());
    }
}
