// Stand-in for CobbleDollars' BankScreen: the sell bank on the client. It shows the balance and what the items in the
// bank sell for (from the client's bank prices); Sell is active only when that price is not zero.
package fr.harmex.cobbledollars.common.client.gui.screen;

import fr.harmex.cobbledollars.common.client.config.ClientShopConfig;
import fr.harmex.cobbledollars.common.network.packets.c2s.SellPacket;
import fr.harmex.cobbledollars.common.world.inventory.BankMenu;
import fr.harmex.cobbledollars.common.world.item.trading.shop.Bank;

import java.math.BigInteger;

import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_465;

public class BankScreen extends class_465<BankMenu> {
    private BigInteger sellPrice = BigInteger.ZERO;
    private class_4185 sellButton;

    public BankScreen(BankMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        sellButton = method_37063(new class_4185(field_2776 + field_2792 + 4, field_2800 + 18, 40, 20,
                class_2561.method_43470("Sell"), button -> new SellPacket().sendToServer(), null) { });
        field_2797.setContainerListener(this::method_5453);
        method_5453(field_2797.getBankContainer());
    }

    /** The bank's contents changed: the price is worked out again. */
    public void method_5453(class_1263 container) {
        Bank bank = ClientShopConfig.INSTANCE.getBank();
        BigInteger total = BigInteger.ZERO;
        for (int slot = 0; bank != null && slot < container.method_5439(); slot++) {
            total = total.add(bank.valueOf(container.method_5438(slot)));
        }
        setSellPrice(total);
    }

    public void setSellPrice(BigInteger price) {
        sellPrice = price;
        if (sellButton != null) {
            sellButton.field_22763 = price.signum() != 0;
        }
    }

    @Override
    protected void method_2388(class_332 context, int mouseX, int mouseY) {
        super.method_2388(context, mouseX, mouseY);
        BigInteger balance = field_22787.field_1724.serverPlayer().cobbleDollars$getCobbleDollars();
        context.method_51433(field_22793, "Balance: " + balance, field_2792 + 4, 4, 0x404040, false);
        context.method_51433(field_22793, "Sell price: " + sellPrice, field_2792 + 4, 44, 0x404040, false);
    }
}
