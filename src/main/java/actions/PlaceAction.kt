/*
 * Serializable action that carries one Entity as its only payload.
 */
package actions

import kotlinx.serialization.Serializable
import model.entities.Entity

@Serializable
class PlaceAction(val entity: Entity) : GameAction()
