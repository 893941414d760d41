/*
 * Drives GameModel directly, as the server steps it, and checks movement, combat, building,
 * resource flow, hunger and enemy behaviour through the numbers they produce. Each test gets a
 * fresh model, regenerated terrain and a logged-in player "wizard" starting at (100, 100).
 * run(seconds) splits time into 0.05 s updates, so rates can be traced step by step.
 */
package model

import actions.AttackAction
import actions.MoveAction
import actions.PlaceAction
import model.entities.Campfire
import model.entities.Enemy
import model.entities.Entity
import model.entities.Farmland
import model.entities.Player
import model.entities.Tree
import model.terrain.Terrain
import unnamed.IRenderer
import util.Vec2d
import util.Vec2i
import java.lang.reflect.Proxy
import kotlin.math.roundToInt
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The game's play, through GameModel as the server runs it, on grass with no trees. */
class GameModelTest {
    private val model = GameModel()
    private lateinit var player: Player

    @BeforeTest
    fun joinPlayer() {
        // A 3-by-3 block of chunks, each made of 5x5 tiles that are 100 units wide.
        model.state.terrain = Terrain.generateTerrainRandomly(Vec2i(5, 5), 0f, 0f, Vec2d(100.0, 100.0), -1..1, -1..1)
        model.createPlayer("wizard")
        model.loginPlayer("wizard")
        player = model.lookupPlayer("wizard")!!
    }

    /**
     * run(2.0) makes 40 updates and run(4.9) makes 98.
     */
    private fun run(seconds: Double) = repeat((seconds / 0.05).roundToInt()) { model.update(0.05) }

    /**
     * Returns whatever getPossibleCollisions gives for a 400x400 box centred on pos.
     */
    private fun entitiesAround(pos: Vec2d) = model.getPossibleCollisions(unnamed.Rectangled.fromCenter(pos, Vec2d(400.0, 400.0)))

    private inline fun <reified T : Entity> placed(): List<T> = entitiesAround(player.pos).filterIsInstance<T>()

    @Test
    fun `a MoveAction walks the player at its move speed until a tree stops it`() {
        val tree = Tree(400.0, 100.0)
        model.place(tree)
        model.acceptAction(MoveAction(1.0, 0.0), "wizard")
        model.update(0.05)
        model.update(0.1)
        // The 130 means 0.1 s at 300 units per second. The 0.05 s update that takes the action
        // adds no distance, which the water test's numbers also bear out.
        assertEquals(130.0, player.pos.x, 1e-9)

        run(2.0)
        // The tree's left edge may be passed by at most 15 units (0.3 × 50).
        assertTrue(player.hitbox.rightX <= tree.hitbox.leftX + 0.3 * 50, "stopped at ${player.pos}")
        assertEquals(100.0, player.pos.y, 1e-9)
    }

    @Test
    fun `water slows the player down`() {
        model.state.terrain = Terrain.generateTerrainRandomly(Vec2i(5, 5), 1f, 0f, Vec2d(100.0, 100.0), -1..1, -1..1)
        model.acceptAction(MoveAction(0.0, 1.0), "wizard")
        model.update(0.05)
        run(0.5)
        // Water scales speed by 0.6: 0.6 × 300 × 0.5 s = 90, so y goes from 100 to 190.
        assertEquals(100.0 + 0.6 * 300 * 0.5, player.pos.y, 1e-6)
    }

    @Test
    fun `an AttackAction's fireball hurts an enemy, and its death gives the killer gold`() {
        val enemy = Enemy(Vec2d(400.0, 100.0))
        model.place(enemy)
        player.inventory[Resource.GOLD].value = 0.0

        model.acceptAction(AttackAction(400.0, 100.0), "wizard")
        run(0.4)
        // One fireball hit takes 20 health (100 to 80). Setting health to 20 below makes the next
        // hit lethal.
        assertEquals(80.0, enemy.health.value, 1e-9)

        enemy.health.value = 20.0
        model.acceptAction(AttackAction(enemy.pos), "wizard")
        run(0.4)
        // The kill is worth exactly 10 gold, since gold was zeroed first.
        assertEquals(10.0, player.inventory[Resource.GOLD].value)
        assertTrue(placed<Enemy>().isEmpty())
    }

    @Test
    fun `a fireball that hits a tree close by gives the player wood and leaves the tree whole`() {
        // The tree stands 70 units from the player. The hit yields 1 wood and costs the tree no
        // health.
        val tree = Tree(170.0, 100.0)
        model.place(tree)
        player.inventory[Resource.WOOD].value = 0.0
        model.acceptAction(AttackAction(tree.pos), "wizard")
        run(0.3)
        assertEquals(1.0, player.inventory[Resource.WOOD].value)
        assertEquals(100.0, tree.health.value)
    }

    @Test
    fun `a PlaceAction places a building at the player for its gold cost, and nothing without it`() {
        player.inventory[Resource.GOLD].value = 25.0
        model.acceptAction(PlaceAction(Campfire(0.0, 0.0)), "wizard")
        model.update(0.05)
        assertEquals(player.pos, placed<Campfire>().single().pos)
        // From 25 gold, the campfire leaves 5. Farmland is then unaffordable, so nothing is
        // placed.
        assertEquals(5.0, player.inventory[Resource.GOLD].value, 0.01)

        model.acceptAction(PlaceAction(Farmland(0.0, 0.0)), "wizard")
        model.update(0.05)
        assertTrue(placed<Farmland>().isEmpty())
    }

    @Test
    fun `farmland grows food that a campfire takes and feeds to a player's hunger`() {
        val farmland = Farmland(500.0, 100.0)
        model.place(farmland)
        model.place(Campfire(400.0, 100.0))
        player.pos = Vec2d(300.0, 100.0)
        player.hunger.value = 50.0

        run(5.0)
        // The bounds assume food grows at 4 per second (20 in 5 s) and hunger drains at 4 per
        // second. Each side passing by more than 5 shows food moved from farmland to player.
        assertTrue(farmland.inventory[Resource.FOOD].value < 4.0 * 5.0 - 5.0)
        assertTrue(player.hunger.value > 50.0 - 4.0 * 5.0 + 5.0)
    }

    @Test
    fun `each client frame draws a campfire's transfer lines anew`() {
        val campfire = Campfire(400.0, 100.0)
        model.place(Farmland(500.0, 100.0))
        model.place(campfire)
        repeat(3) { model.clientUpdate(0.016) }

        var lines = 0
        // The proxy returns null for every IRenderer call and counts only drawLine calls.
        val renderer = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IRenderer::class.java)) { _, method, _ ->
            if (method.name == "drawLine") lines++
            null
        } as IRenderer
        campfire.render(renderer)
        // After three frames there is still one line, so lines are redrawn each frame and do not
        // pile up.
        assertEquals(1, lines)
    }

    @Test
    fun `a campfire burns wood to keep its durability, and is removed when it runs out`() {
        val fed = Campfire(600.0, 100.0)
        val unfed = Campfire(600.0, 400.0)
        model.place(fed)
        model.place(unfed)
        fed.durability.value = 100.0
        fed.inventory[Resource.WOOD].value = 10.0
        // This campfire loses 1 durability per second, so 0.04 runs out within the 0.5 s update.
        // It is gone after the next update.
        unfed.durability.value = 0.04

        model.update(0.5)
        // Traced: 100 − 0.5 s of wear + 2 from burning 2 wood = 101.5, with wood falling from 10
        // to 8.
        assertEquals(100.0 - 0.5 + 2.0, fed.durability.value, 1e-6)
        assertEquals(8.0, fed.inventory[Resource.WOOD].value, 1e-6)
        model.update(0.05)
        // The box spans y 50 to 450, so it covers both campfires.
        assertEquals(listOf(fed), model.getPossibleCollisions(unnamed.Rectangled.fromCenter(Vec2d(600.0, 250.0), Vec2d(100.0, 400.0))).filterIsInstance<Campfire>())
    }

    @Test
    fun `campfires share with each other and hurt enemies in range`() {
        val full = Campfire(500.0, 100.0)
        val empty = Campfire(600.0, 100.0)
        val enemy = Enemy(650.0, 100.0)
        listOf(full, empty, enemy).forEach { model.place(it) }
        full.inventory[Resource.FOOD].value = 40.0

        model.update(0.1)
        assertTrue(empty.inventory[Resource.FOOD].value > 0.0)
        assertTrue(enemy.health.value < 100.0)
    }

    @Test
    fun `hunger drains, starving costs health, a full stomach heals`() {
        run(1.0)
        // Hunger drains 4 per second: 100 to 96.
        assertEquals(96.0, player.hunger.value, 1e-4)

        player.health.value = 50.0
        run(1.0)
        // While fed, health rises 1 per second (50 to 51). At zero hunger, it falls 1 per second
        // (51 to 50).
        assertEquals(51.0, player.health.value, 1e-4)

        player.hunger.value = 0.0
        run(1.0)
        assertEquals(50.0, player.health.value, 1e-4)
    }

    @Test
    fun `a player at zero health respawns at the origin`() {
        player.pos = Vec2d(300.0, 300.0)
        player.hunger.value = 0.0
        // At zero hunger, 0.01 health runs out within one 0.05 s update, which triggers the
        // respawn.
        player.health.value = 0.01
        model.update(0.05)
        assertEquals(Vec2d(), player.pos)
        assertEquals(100.0, player.health.value)
        assertEquals(100.0, player.hunger.value)
    }

    @Test
    fun `a ghost's lethal hit respawns the player at the origin, and it walks on`() {
        player.pos = Vec2d(300.0, 300.0)
        player.health.value = 5.0
        model.place(Enemy(360.0, 300.0))
        run(0.5)
        // A bound rather than an exact origin, since later updates may move the respawned player.
        assertTrue(player.pos.length() < 100.0, "respawned at ${player.pos}")
        assertEquals(100.0, player.health.value)

        model.acceptAction(MoveAction(-1.0, 0.0), "wizard")
        run(1.0)
        // After respawning, the player must still follow a new MoveAction: 1 s at 300 takes it
        // below −150.
        assertTrue(player.pos.x < -150.0, "walked to ${player.pos}")
    }

    @Test
    fun `a ghost chases a player near it, hurts it and knocks it back on contact`() {
        val enemy = Enemy(400.0, 100.0)
        model.place(enemy)
        run(0.5)
        // The ghost closes more than 50 units in 0.5 s, moving straight along y 100.
        assertTrue(enemy.pos.x < 400.0 - 50)
        assertEquals(100.0, enemy.pos.y, 1e-9)

        run(2.0)
        assertTrue(player.health.value < 100.0)
        // The player, which started at x 100, ends further left, so contact knocked it back.
        assertTrue(player.pos.x < 100.0)
    }

    @Test
    fun `a ghost with no player near walks randomly after standing still`() {
        player.pos = Vec2d(-500.0, -500.0)
        val enemy = Enemy(200.0, 200.0)
        model.place(enemy)
        // The ghost stays put for 98 updates, then moves within the next 10.
        run(4.9)
        assertEquals(Vec2d(200.0, 200.0), enemy.pos)
        run(0.5)
        assertFalse(enemy.pos == Vec2d(200.0, 200.0))
    }
}
