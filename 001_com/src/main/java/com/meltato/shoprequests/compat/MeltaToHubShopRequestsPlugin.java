/*
 * Registers the Shop Requests module with a registrar object that is only known at runtime,
 * calling its registerModule method through reflection so this code needs no compile-time type for
 * it. The registered Runnable opens the client screen through the executor from
 * class_310.method_1551(), not on the caller's thread.
 */
package com.meltato.shoprequests.compat;

import com.meltato.shoprequests.client.ShopRequestsClient;

import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class MeltaToHubShopRequestsPlugin {
    public void registerMeltaToHub(Object registrar) {
        try {
            // The lookup needs a public registerModule method taking exactly four Strings and a
            // Runnable. Any other signature throws NoSuchMethodException, which the catch below
            // handles.
            Method registerModule = registrar.getClass().getMethod(
                    "registerModule",
                    String.class,
                    String.class,
                    String.class,
                    String.class,
                    Runnable.class
            );
            registerModule.invoke(registrar,
                    "shoprequestwaystones",
                    "Shop Requests",
                    "Request a shop sharestone or review pending player shop requests.",
                    "minecraft:yellow_dye",
                    (Runnable) () -> class_310.method_1551().execute(ShopRequestsClient::openScreen));
        } catch (Exception exception) {
            // Any reflective failure, including an exception thrown inside registerModule itself,
            // is rethrown unchecked, so a failed registration cannot pass unnoticed.
            throw new IllegalStateException("Failed to register Shop Requests with MeltaTo Hub.", exception);
        }
    }
}
