/*
 * Computes how far a rectangle really moves once obstacles push it out: each obstacle's outVector
 * is applied in turn, and the result is the final position minus the start.
 */
package unnamed

import util.Vec2d

fun calcOutVector(me: Rectangled, delta: Vec2d, obstacles: List<Rectangled>): Vec2d {
    // resolve collisions on each axis separately, then on the combined position
    var nextMeX = me.move(Vec2d(delta.x, 0.0))
    var nextMeY = me.move(Vec2d(0.0, delta.y))

    for (obstacle in obstacles) {
        nextMeX = nextMeX.move(obstacle.outVector(nextMeX))
        nextMeY = nextMeY.move(obstacle.outVector(nextMeY))
    }

    // Takes X from the horizontal-only trial and Y from the vertical-only trial, so being blocked
    // on one axis still lets motion along the other through; the last pass clears overlaps this
    // combined spot creates.
    var nextMe = Rectangled.fromPosSize(
        Vec2d(nextMeX.posTopLeft.x, nextMeY.posTopLeft.y),
        me.size
    )
    for (obstacle in obstacles) {
        nextMe = nextMe.move(obstacle.outVector(nextMe))
    }
    return nextMe.position - me.position
}

fun calcOutVector(me: Rectangled, obstacles: List<Rectangled>): Vec2d {
    var nextMe = me
    // Nearer obstacles, by distance between positions, push first, and each later push starts from
    // the already shifted rectangle.
    val obstaclesFromClosest = obstacles.sortedBy { (me.position - it.position).length() }
    for (obstacle in obstaclesFromClosest) {
        nextMe = nextMe.move(obstacle.outVector(nextMe))
    }
    return nextMe.position - me.position
}
