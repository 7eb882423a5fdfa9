// Stand-in for CobbleDollars' player extensions: openBank opens the sell bank menu for the player.
package fr.harmex.cobbledollars.common.utils.extensions

import fr.harmex.cobbledollars.common.CobbleDollars
import fr.harmex.cobbledollars.common.client.config.ClientShopConfig
import fr.harmex.cobbledollars.common.world.inventory.BankMenu
import net.minecraft.class_2561
import net.minecraft.class_3222
import net.minecraft.class_747

fun class_3222.openBank() {
    // The server sends its bank prices along, so the client screen can show what a sale would pay.
    ClientShopConfig.INSTANCE.bank = CobbleDollars.INSTANCE.bankConfig.bank
    method_17355(class_747({ syncId, inventory, _ -> BankMenu(syncId, inventory) }, class_2561.method_43470("Bank")))
}
