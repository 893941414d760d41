/*
 * Checks that game state survives each way it leaves memory. A SaveStateToFile save must load back
 * with the same players, tiles and trees. A reloaded world must keep feeding a player. Delta
 * states sent through their JSON must rebuild a player's surroundings. A PlaceAction must keep its
 * building through polymorphic JSON. Every test starts from a created world with a tree at (120,
 * 130) and a logged-in player at (150, 50).
 */
package model

import actions.GameAction
import actions.PlaceAction
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import model.entities.Campfire
import model.entities.Farmland
import model.entities.Player
import model.entities.Tree
import org.junit.jupiter.api.io.TempDir
import saving.SaveStateToFile
import unnamed.FORMAT
import unnamed.Rectangled
import util.Vec2d
import java.nio.file.Path
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class SerializationTest {
    @TempDir
    lateinit var dir: Path

    private val model = GameModel().apply {
        createWorld()
        place(Tree(120.0, 130.0))
        createPlayer("wizard")
        loginPlayer("wizard")
        lookupPlayer("wizard")!!.pos = Vec2d(150.0, 50.0)
    }

    /**
     * A 1x1 box finds the tile under pos, and only trees exactly at pos are counted.
     */
    private fun treesAt(state: GameState, pos: Vec2d) =
        state.terrain.getTilesOverlapping(Rectangled.fromCenter(pos, Vec2d(1.0, 1.0)))
            .flatMap { it.entitiesOnMeList() }.filterIsInstance<Tree>().filter { it.pos == pos }

    /**
     * Sets health and gold away from their starting values, so a match after the round trip shows
     * they were carried.
     */
    private fun hurtAndPoor() = model.lookupPlayer("wizard")!!.apply {
        health.value = 15.0
        inventory.get(Resource.GOLD).value = 50.0
    }

    private fun assertHurtAndPoor(player: Player) {
        assertEquals(15.0, player.health.value)
        assertEquals(50.0, player.inventory.get(Resource.GOLD).value)
    }

    @Test
    fun `a game state comes back from its save file`() {
        val save = SaveStateToFile("$dir/save/world.json")
        // The temp dir starts empty, so no save exists yet.
        assertFalse(save.hasSave())
        hurtAndPoor()
        save.saveState(model.state)

        val loaded = save.loadSavedState()
        assertEquals(Vec2d(150.0, 50.0), loaded.lookupPlayer("wizard")!!.pos)
        assertHurtAndPoor(loaded.lookupPlayer("wizard")!!)
        // Tile positions and classes must match in the same order.
        assertEquals(model.terrain.getAllTiles().map { it.pos to it::class }, loaded.terrain.getAllTiles().map { it.pos to it::class })
        assertEquals(1, treesAt(loaded, Vec2d(120.0, 130.0)).size)

        save.deleteSave()
        assertFalse(save.hasSave())
    }

    @Test
    fun `after a save and a load, a campfire still feeds a player from the farmland beside it`() {
        listOf(Farmland(340.0, 100.0), Campfire(490.0, 100.0), Farmland(490.0, 270.0)).forEach { model.place(it) }
        model.lookupPlayer("wizard")!!.apply { pos = Vec2d(490.0, 180.0); hunger.value = 10.0 }
        val save = SaveStateToFile("$dir/world.json")
        save.saveState(model.state)
        val loaded = GameModel().apply { state = save.loadSavedState() }

        // 1200 steps of 0.05 s make 60 s on both models. Hunger agreeing within 1 shows the loaded
        // campfire still moves food.
        repeat(1200) { model.update(0.05); loaded.update(0.05) }
        assertEquals(model.lookupPlayer("wizard")!!.hunger.value, loaded.lookupPlayer("wizard")!!.hunger.value, 1.0)
    }

    @Test
    fun `the delta states around a player rebuild its surroundings from their JSON`() {
        val received = GameState()
        hurtAndPoor()
        // Each chunk's delta state goes through serialize and deserializeFromString before merging
        // into an empty GameState, as on a client.
        model.getDeltaStatesForPosition(Vec2d(150.0, 50.0))
            .forEach { received.merge(DeltaState.deserializeFromString(it.serialize())) }

        assertEquals(listOf("wizard"), received.activePlayers.map { it.name })
        assertHurtAndPoor(received.activePlayers.single())
        // Every tile of the created world arrives, not only those near the player.
        assertEquals(model.terrain.getAllTiles().size, received.terrain.getAllTiles().size)
        assertEquals(1, treesAt(received, Vec2d(120.0, 130.0)).size)
    }

    @Test
    fun `a PlaceAction carries its building through JSON`() {
        // The explicit GameAction type argument gives the polymorphic form that the server
        // decodes.
        val action = FORMAT.decodeFromString<GameAction>(FORMAT.encodeToString<GameAction>(PlaceAction(Campfire(1.0, 2.0))))
        assertIs<PlaceAction>(action)
        assertTrue(action.entity is Campfire && action.entity.pos == Vec2d(1.0, 2.0))
    }
}
