/*
 * Declares how a single game state is stored, reloaded, checked for and removed.
 */
package saving

import model.GameState

interface SaveState {
    fun saveState(gameState: GameState)
    fun loadSavedState(): GameState
    fun hasSave(): Boolean
    fun deleteSave()
}
