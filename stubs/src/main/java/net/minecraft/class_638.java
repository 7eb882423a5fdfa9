// Stand-in for Minecraft's class_638 (ClientWorld): the world a client sees; its players are the host's client players.
package net.minecraft;

import java.util.List;

public class class_638 {
    public List<class_742> method_18456() {
        return class_310.players();
    }
}
