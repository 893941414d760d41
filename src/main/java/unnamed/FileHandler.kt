/*
 * Provides small string-file helpers over java.io.File and java.nio.file, each taking its path as
 * a string.
 */
package unnamed

import java.io.File
import java.nio.file.Files
import java.nio.file.Path

fun saveStringToFile(string: String, path: String) {
    val file = File(path)
    // Creates missing parent directories so writeText can succeed; parentFile is null for a bare
    // file name, hence the safe call.
    file.parentFile?.mkdirs()
    file.writeText(string)
}

fun readStringFromFile(path: String): String {
    val file = File(path)
    return file.readText()
}

fun deleteFile(path: String) {
    // The existence check stops Files.delete from throwing when there is nothing to delete.
    if (Files.exists(Path.of(path))) Files.delete(Path.of(path))
}


fun fileExists(path: String): Boolean {
    val file = File(path)
    return file.exists()
}
