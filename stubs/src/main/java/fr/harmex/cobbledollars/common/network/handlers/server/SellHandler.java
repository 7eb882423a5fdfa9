// Stand-in for CobbleDollars' sell handler: on the server, sells every bank item the bank config prices and pays the
// player. Items without a price stay in the bank.
package fr.harmex.cobbledollars.common.network.handlers.server;

import fr.harmex.cobbledollars.common.CobbleDollars;
import fr.harmex.cobbledollars.common.network.packets.c2s.SellPacket;
import fr.harmex.cobbledollars.common.world.inventory.BankMenu;
import fr.harmex.cobbledollars.common.world.item.trading.shop.Bank;

import java.math.BigInteger;

import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class SellHandler {
    public static final SellHandler INSTANCE = new SellHandler();

    private SellHandler() {
    }

    public void handle(SellPacket packet, MinecraftServer server, class_3222 player) {
        if (!(player.field_7512 instanceof BankMenu menu)) {
            return;
        }
        Bank bank = CobbleDollars.INSTANCE.getBankConfig().getBank();
        class_1277 container = menu.getBankContainer();
        BigInteger total = BigInteger.ZERO;
        for (int slot = 0; slot < container.method_5439(); slot++) {
            BigInteger value = bank.valueOf(container.method_5438(slot));
            if (value.signum() > 0) {
                total = total.add(value);
                container.method_5447(slot, class_1799.field_8037);
            }
        }
        if (total.signum() > 0) {
            player.cobbleDollars$setCobbleDollars(player.cobbleDollars$getCobbleDollars().add(total));
            player.method_43496(class_2561.method_43470("Sold for " + total + " CobbleDollars."));
        }
        menu.method_7623();
    }
}
