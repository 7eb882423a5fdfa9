// Stand-in for CobbleDollars' buy handler: on the server, buys a shop offer if the balance covers it, takes the
// price and gives the items.
package fr.harmex.cobbledollars.common.network.handlers.server;

import fr.harmex.cobbledollars.common.CobbleDollars;
import fr.harmex.cobbledollars.common.network.packets.c2s.BuyPacket;
import fr.harmex.cobbledollars.common.world.item.trading.shop.Offer;

import java.math.BigInteger;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class BuyHandler {
    public static final BuyHandler INSTANCE = new BuyHandler();

    private BuyHandler() {
    }

    public void handle(BuyPacket packet, MinecraftServer server, class_3222 player) {
        List<Offer> shop = CobbleDollars.INSTANCE.getBankConfig().getShop();
        if (packet.offerIndex() < 0 || packet.offerIndex() >= shop.size() || packet.amount() <= 0) {
            return;
        }
        Offer offer = shop.get(packet.offerIndex());
        class_1799 bought = offer.createStack(packet.amount());
        BigInteger cost = offer.getPrice().multiply(BigInteger.valueOf(packet.amount()));
        BigInteger balance = player.cobbleDollars$getCobbleDollars();
        if (bought.method_7960() || balance.compareTo(cost) < 0) {
            player.method_43496(class_2561.method_43470("You cannot buy " + packet.amount() + " x " + offer + "."));
            return;
        }
        player.cobbleDollars$setCobbleDollars(balance.subtract(cost));
        player.method_31548().method_7398(bought);
        player.method_43496(class_2561.method_43470("Bought " + packet.amount() + " x " + offer + "."));
    }
}
