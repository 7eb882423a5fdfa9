// Stand-in for Fabric API's FabricClientCommandSource: the source of a client command, on the active client.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2172;
import net.minecraft.class_2561;

public interface FabricClientCommandSource extends class_2172 {
    /** Shows an error in the client's chat. */
    void sendError(class_2561 message);
}
