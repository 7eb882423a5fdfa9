// Stand-in for CobbleDollars' mod object: the bank menu type, the shop/bank config, the sell and buy packets, and
// the players' balances (saved in <world>/cobbledollars.json).
package fr.harmex.cobbledollars.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.harmex.cobbledollars.common.client.gui.screen.BankScreen;
import fr.harmex.cobbledollars.common.config.ShopConfig;
import fr.harmex.cobbledollars.common.network.handlers.server.BuyHandler;
import fr.harmex.cobbledollars.common.network.handlers.server.SellHandler;
import fr.harmex.cobbledollars.common.network.packets.c2s.BuyPacket;
import fr.harmex.cobbledollars.common.network.packets.c2s.SellPacket;
import fr.harmex.cobbledollars.common.world.inventory.BankMenu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_3929;
import net.minecraft.class_5218;
import net.minecraft.class_7701;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class CobbleDollars {
    public static final CobbleDollars INSTANCE = new CobbleDollars();
    public static final class_3917<BankMenu> BANK_MENU = new class_3917<>(BankMenu::new, class_7701.field_40183);
    private static final Gson GSON = new Gson();

    private ShopConfig bankConfig;
    private final Map<UUID, BigInteger> balances = new HashMap<>();
    private Path balancesFile;

    private CobbleDollars() {
    }

    /** Host hook: the mod's common start (menu type, packets and their server handlers). */
    public static void init() {
        class_2378.method_10230(class_7923.field_41187, class_2960.method_60655("cobbledollars", "bank"), BANK_MENU);
        PayloadTypeRegistry.playC2S().register(SellPacket.TYPE, SellPacket.CODEC);
        PayloadTypeRegistry.playC2S().register(BuyPacket.TYPE, BuyPacket.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(SellPacket.TYPE, (packet, context) ->
                context.server().execute(() -> SellHandler.INSTANCE.handle(packet, context.server(), context.player())));
        ServerPlayNetworking.registerGlobalReceiver(BuyPacket.TYPE, (packet, context) ->
                context.server().execute(() -> BuyHandler.INSTANCE.handle(packet, context.server(), context.player())));
    }

    /** Host hook: the mod's client start (the bank screen). */
    public static void initClient() {
        class_3929.method_17542(BANK_MENU, BankScreen::new);
    }

    public ShopConfig getBankConfig() {
        if (bankConfig == null) {
            bankConfig = ShopConfig.load();
        }
        return bankConfig;
    }

    public synchronized BigInteger getBalance(UUID playerId) {
        return loadedBalances().getOrDefault(playerId, BigInteger.ZERO);
    }

    public synchronized void setBalance(UUID playerId, BigInteger amount) {
        loadedBalances().put(playerId, amount);
        try {
            Files.createDirectories(balancesFile.getParent());
            Files.writeString(balancesFile, GSON.toJson(balances));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // Balances belong to the running server's world: a server on another run folder reads its own file.
    private Map<UUID, BigInteger> loadedBalances() {
        Path file = MinecraftServer.current().method_27050(class_5218.field_24188).resolve("cobbledollars.json");
        if (!file.equals(balancesFile)) {
            balances.clear();
            balancesFile = file;
            try {
                if (Files.exists(file)) {
                    balances.putAll(GSON.<Map<UUID, BigInteger>>fromJson(Files.readString(file), new TypeToken<Map<UUID, BigInteger>>() { }.getType()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return balances;
    }
}
