// Stand-in for Cobbreeding's ToggleNeuterButton: the summary button (an icon; here labelled "Neuter") that asks the
// server to toggle the Pokémon's neuter flag.
package ludichat.cobbreeding.gui;

import com.cobblemon.mod.common.pokemon.Pokemon;

import ludichat.cobbreeding.network.ToggleNeuterPacket;

import net.minecraft.class_2561;
import net.minecraft.class_4185;

public class ToggleNeuterButton extends class_4185 {
    private final Pokemon pokemon;

    public ToggleNeuterButton(int x, int y, int width, int height, Pokemon pokemon) {
        super(x, y, width, height, class_2561.method_43470("Neuter"), button -> { }, field_40754);
        this.pokemon = pokemon;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        new ToggleNeuterPacket(pokemon.getUuid()).sendToServer();
    }
}
