/*
 * An Event with no state; copy builds a new instance.
 */
package fenriria.logic

class Start : Event() {
  override fun toString(): String {
    return "Start"
  }

  fun copy(): Start {
    return Start()
  }
}
