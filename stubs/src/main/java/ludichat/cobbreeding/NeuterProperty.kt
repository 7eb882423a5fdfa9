// Stand-in for Cobbreeding's NeuterProperty: whether a Pokémon is neutered (kept in its persistent data).
package ludichat.cobbreeding

import com.cobblemon.mod.common.pokemon.Pokemon

class NeuterProperty {
    companion object {
        private const val KEY = "cobbreeding:neutered"

        fun get(pokemon: Pokemon): Boolean = pokemon.persistentData.method_10577(KEY)

        fun applyToPokemon(pokemon: Pokemon, value: Boolean) {
            pokemon.persistentData.method_10556(KEY, value)
        }
    }
}
