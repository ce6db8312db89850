/*
 * Serializable base type shared by game events like Defend and Flash.
 */
package fenriria.logic

import java.io.Serializable

abstract class Event : Serializable
