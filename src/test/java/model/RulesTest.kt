/*
 * Checks the rules below play, with no GameModel involved. The tests cover ValueRange clamping and
 * transfers, pressure-driven inventory flow, which pairs of entities may collide, fireball
 * bounces, rectangle overlap and push-out, terrain tile lookup across chunks, and SimpleColor
 * parsing and scaling. Each expected value can be traced by hand from the inputs.
 */
package model

import model.entities.Campfire
import model.entities.Enemy
import model.entities.Fireball
import model.entities.Player
import model.entities.Tree
import model.terrain.GrassTile
import model.terrain.Terrain
import org.joml.Vector4f
import unnamed.Rectangled
import util.Vec2d
import util.Vec2i
import view.quickgraphics.SimpleColor
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The rules that play rests on. */
class RulesTest {
    @Test
    fun `a ValueRange clamps, and add, take and transferTo keep what does not fit`() {
        // Values clamp into range: 15 with max 10 becomes 10. With three arguments, 1 is raised to
        // the bound 2.
        assertEquals(10.0, ValueRange(15.0, 10.0).value)
        assertEquals(2.0, ValueRange(1.0, 2.0, 5.0).value)

        val range = ValueRange(8.0, 10.0)
        // Adding 5 to 8 of 10 fills to 10 and returns the 3 that did not fit. take returns what it
        // removed: 10 of the 12 asked.
        assertEquals(3.0, range.add(5.0))
        assertEquals(10.0, range.value)
        assertEquals(10.0, range.take(12.0))
        assertEquals(0.0, range.value)

        val source = ValueRange(6.0, 10.0)
        val destination = ValueRange(8.0, 10.0)
        // The destination has room for 2 of the 5, so 2 moves and is returned. The source goes
        // from 6 to 4.
        assertEquals(2.0, source.transferTo(5.0, destination))
        assertEquals(4.0, source.value)
        assertEquals(10.0, destination.value)
    }

    @Test
    fun `an inventory flows by the gap in fullness, and never toward a fuller one`() {
        val from = Inventory.sameMaxForAll(10.0)
        from[Resource.FOOD].value = 8.0
        val to = ValueRange(3.0, 10.0)
        // The source is 0.8 full and the destination 0.3. The 0.5 gap times max 10 gives 5 of the
        // 10 asked, leaving 3 and 8.
        assertEquals(5.0, from.transferTo(10.0, Resource.FOOD, to), 1e-9)
        assertEquals(8.0, to.value, 1e-9)

        // The source is now 3 of 10 against a destination at 5 of 10, so nothing flows toward the
        // fuller side. Without pressure, the full 2 asked moves.
        assertEquals(0.0, from.transferTo(10.0, Resource.FOOD, ValueRange(5.0, 10.0)))
        assertEquals(2.0, from.transferTo(2.0, Resource.FOOD, ValueRange(0.0, 10.0), usePressure = false))
    }

    @Test
    fun `walkers collide with trees and each other, not with tiles, and fireballs fly over all but trees and enemies`() {
        val player = Player("a", Vec2d())
        val tree = Tree(0.0, 0.0)
        val tile = GrassTile(Vec2d(), Vec2d(100.0, 100.0))
        val fireball = Fireball(Vec2d(), Vec2d(1.0, 0.0))
        // Walkers collide with trees and other players but not with tiles or campfires. Fireballs
        // pass tiles and players but hit trees and enemies.
        assertTrue(player.canCollide(tree))
        assertTrue(player.canCollide(Player("b", Vec2d())))
        assertFalse(player.canCollide(tile))
        assertFalse(fireball.canCollide(tile))
        assertFalse(fireball.canCollide(player))
        assertTrue(fireball.canCollide(tree))
        assertTrue(fireball.canCollide(Enemy(0.0, 0.0)))
        assertFalse(player.canCollide(Campfire(0.0, 0.0)))
    }

    @Test
    fun `a fireball bounces off what it can't pierce and keeps its speed`() {
        val fireball = Fireball(Vec2d(), Vec2d(1.0, 0.0))
        fireball.onCollision(Fireball(Vec2d(20.0, 0.0), Vec2d(-1.0, 0.0)))
        // A unit direction gives a speed of 600. Bouncing reverses x and keeps that speed.
        assertEquals(Vec2d(-600.0, 0.0), fireball.velocity)
    }

    @Test
    fun `rectangles overlap only past a shared edge, and push out along the smaller overlap`() {
        val a = Rectangled.fromPosSize(Vec2d(0.0, 0.0), Vec2d(10.0, 10.0))
        // Boxes that only share the edge x 10 do not overlap.
        assertFalse(a.overlaps(Rectangled.fromPosSize(Vec2d(10.0, 0.0), Vec2d(10.0, 10.0))))
        val b = Rectangled.fromPosSize(Vec2d(8.0, 5.0), Vec2d(10.0, 10.0))
        assertTrue(a.overlaps(b))
        // The overlap is 2 in x (8 to 10) and 5 in y (5 to 15 against 0 to 10). The smaller one,
        // x, gives the push of 2.
        assertEquals(Vec2d(2.0, 0.0), a.outVector(b))
        // Boxes that do not overlap give a zero push.
        assertEquals(Vec2d(), a.outVector(Rectangled.fromPosSize(Vec2d(20.0, 0.0), Vec2d(1.0, 1.0))))
    }

    @Test
    fun `tiles overlapping a box are found across chunks, and missing chunks give none`() {
        val terrain = Terrain.generateTerrainRandomly(Vec2i(5, 5), 0f, 0f, Vec2d(100.0, 100.0), -1..0, -1..0)
        // The box spans −50 to 50, touching one corner tile of each of four chunks. Tile pos is
        // the tile centre.
        val tiles = terrain.getTilesOverlapping(Rectangled.fromCenter(Vec2d(), Vec2d(100.0, 100.0)))
        assertEquals(
            setOf(Vec2d(-50.0, -50.0), Vec2d(50.0, -50.0), Vec2d(-50.0, 50.0), Vec2d(50.0, 50.0)),
            tiles.map { it.pos }.toSet()
        )
        // (450, −450) falls in chunk (0, −1). (550, 50) is past x 500, where no chunk was
        // generated.
        assertEquals(1, terrain.getTilesOverlapping(Rectangled.fromCenter(Vec2d(450.0, -450.0), Vec2d(10.0, 10.0))).size)
        assertTrue(terrain.getTilesOverlapping(Rectangled.fromCenter(Vec2d(550.0, 50.0), Vec2d(10.0, 10.0))).isEmpty())
    }

    @Test
    fun `colours are read from 3, 4, 6 and 8 hex digits, and scaled channel by channel`() {
        // Four digits are RGBA with each digit doubled: f, a, 6, 4 give 255, 170, 102, 68.
        assertEquals(SimpleColor(255, 170, 102, 68), SimpleColor.fromHex("#fa64"))
        assertEquals(SimpleColor(0x33, 0xdd, 0x33), SimpleColor.fromHex("3d3"))
        assertEquals(SimpleColor(0x8b, 0x45, 0x13), SimpleColor.fromHex("8b4513"))
        assertEquals(SimpleColor.RED, SimpleColor.fromHex(SimpleColor.RED.toString()))
        // Five digits is not an accepted length, so the result is BLACK.
        assertEquals(SimpleColor.BLACK, SimpleColor.fromHex("#12345"))
        // Alpha 255 × 0.5 = 127.5 truncates to 127.
        assertEquals(SimpleColor(255, 0, 0, 127), SimpleColor.RED.mul(Vector4f(1f, 1f, 1f, 0.5f)))
    }
}
