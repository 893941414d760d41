/*
 * Implements the save contract on one fixed file path: a GameState is serialized to a string and
 * written there, and loading reads the string back and deserializes it.
 */
package saving

import model.GameState
import unnamed.deleteFile
import unnamed.fileExists
import unnamed.readStringFromFile
import unnamed.saveStringToFile

class SaveStateToFile(private val path: String) : SaveState {
    override fun saveState(gameState: GameState) {
        val gameStateSerialized = gameState.serialize()
        saveStringToFile(gameStateSerialized, path)
    }

    /**
     * readStringFromFile fails when no file exists at path, so hasSave can be checked before
     * calling this.
     */
    override fun loadSavedState(): GameState {
        val gameStateSerialized = readStringFromFile(path)
        return GameState.deserializeFromString(gameStateSerialized)
    }

    override fun hasSave(): Boolean {
        return fileExists(path)
    }

    override fun deleteSave() {
        deleteFile(path)
    }

}
