/*
 * Helpers that return true with the given probability, or its complement.
 */
package util

fun happensWithProbability(prob: Double) = Math.random() < prob
fun doesNotHappenWithProbability(prob: Double) = happensWithProbability(1.0 - prob)
