// Stand-in for Waystones' WarpStoneItem: held in use for its use time, then it opens the waystone selection (the host
// shows the menu; the warp itself is the player's choice there).
package net.blay09.mods.waystones.item;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import stubhost.HostLog;

public class WarpStoneItem extends class_1792 {
    private static final int USE_TIME = 32;

    public WarpStoneItem(class_1793 settings) {
        super(settings);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        return USE_TIME;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        user.method_6019(hand);
        return class_1271.method_22428(user.method_5998(hand));
    }

    /** finishUsing. */
    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        if (!world.field_9236 && user instanceof class_3222 player) {
            HostLog.print("[menu " + player.method_7334().getName() + "] waystones:warp_stone_selection \"Select Destination\"");
        }
        return stack;
    }
}
