/*
 * Maps the Entity, Creature and Tile base types to their concrete subclasses and installs that
 * mapping in the shared Json instance FORMAT, so values typed as those bases can be encoded and
 * decoded polymorphically.
 */
package unnamed

import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import model.entities.Campfire
import model.entities.Creature
import model.entities.Enemy
import model.entities.Entity
import model.entities.Farmland
import model.entities.Fireball
import model.entities.Player
import model.entities.Tree
import model.terrain.GrassTile
import model.terrain.Tile
import model.terrain.WaterTile

val SERIALIZATION_MODULE = SerializersModule {
    polymorphic(Entity::class) {
        // Registered on the enclosing module builder, not on the Entity builder.
        polymorphic(Creature::class) {
            subclass(Player::class)
            subclass(Enemy::class)
        }
        // Player and Enemy are listed again because the Creature block feeds only the Creature
        // base, and Entity needs its own entries.
        subclass(Player::class)
        subclass(Enemy::class)
        subclass(Campfire::class)
        subclass(Farmland::class)
        subclass(Fireball::class)
        subclass(Tree::class)
        polymorphic(Tile::class) {
            subclass(GrassTile::class)
            subclass(WaterTile::class)
        }
        // These compile under Entity only because tiles are Entity subtypes, so Entity-typed
        // fields can hold tiles too.
        subclass(GrassTile::class)
        subclass(WaterTile::class)
    }
}

val FORMAT = Json {
    serializersModule = SERIALIZATION_MODULE
    // Input keys with no matching property are skipped instead of failing decoding.
    ignoreUnknownKeys = true
    // Maps with non-primitive keys are written as arrays of alternating keys and values.
    allowStructuredMapKeys = true
}
