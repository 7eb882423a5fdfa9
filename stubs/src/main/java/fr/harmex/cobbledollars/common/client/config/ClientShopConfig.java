// Stand-in for CobbleDollars' ClientShopConfig: the client's copy of the bank and shop, sent when the server opens the bank.
package fr.harmex.cobbledollars.common.client.config;

import fr.harmex.cobbledollars.common.world.item.trading.shop.Bank;

public final class ClientShopConfig {
    public static final ClientShopConfig INSTANCE = new ClientShopConfig();
    private Bank bank;

    private ClientShopConfig() {
    }

    public Bank getBank() {
        return bank;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }
}
