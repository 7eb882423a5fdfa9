// Stand-in for CobbleDollars' shop/bank configuration: read from <config>/cobbledollars/shop.json (written with defaults when absent).
package fr.harmex.cobbledollars.common.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.harmex.cobbledollars.common.world.item.trading.shop.Bank;
import fr.harmex.cobbledollars.common.world.item.trading.shop.Offer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public final class ShopConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DEFAULTS = """
            {
              "bank": {"offers": [
                {"item": "cobblemon:red_apricorn", "price": 10},
                {"item": "cobblemon:yellow_apricorn", "price": 10},
                {"item": "cobblemon:green_apricorn", "price": 10},
                {"item": "cobblemon:blue_apricorn", "price": 10},
                {"item": "cobblemon:pink_apricorn", "price": 10},
                {"item": "cobblemon:black_apricorn", "price": 10},
                {"item": "cobblemon:white_apricorn", "price": 10},
                {"item": "minecraft:diamond", "price": 100}
              ]},
              "shop": [
                {"item": "cobblemon:poke_ball", "count": 1, "price": 100},
                {"item": "minecraft:diamond", "count": 1, "price": 1000}
              ]
            }
            """;

    private Bank bank = new Bank();
    private List<Offer> shop = new ArrayList<>();

    public static ShopConfig load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("cobbledollars").resolve("shop.json");
        try {
            if (!Files.exists(file)) {
                Files.createDirectories(file.getParent());
                Files.writeString(file, DEFAULTS);
            }
            return GSON.fromJson(Files.readString(file), ShopConfig.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Bank getBank() {
        return bank;
    }

    /** The offers players can buy, in shop order. */
    public List<Offer> getShop() {
        return shop;
    }
}
