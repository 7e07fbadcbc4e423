/*
 * Holds a slot's elements and merges newer versions of the same slot into it. updateWithSlot
 * checks the template and sequence, lets the incoming slot apply its group-matching overrides to
 * its own elements, then copies metadata, sequence and each element across through replaceWith.
 * The element list and a lazily built id-keyed map are kept in step by replaceWith, and every
 * lookup goes through the map.
 */
package com.tornerex.models.slots

import android.os.Parcelable
import com.tornerex.models.slots.element.Element
import timber.log.Timber

abstract class Slot protected constructor(
    val id: String,
    val template: String,
    protected var sequence: Long,
    protected var metadata: SlotMetadata,
    protected val overrides: List<Element>,
    protected val elements: MutableList<Element>
) : Parcelable {
  val isEmpty: Boolean
  /**
   * Built from elements on first read and cached; later changes reach it only through replaceWith,
   * which writes both the list and this map.
   */
  private var _elementsMap: Map<String, Element>? = null
    get() {
      if (field == null) {
        field = elements.associateBy { element -> element.id }.toMutableMap()
      }
      return field
    }

  open fun init() {}
  abstract fun isReplaceable(
      lots: Map<Long, FilteredLot>): Boolean

  /**
   * The cache is created with toMutableMap, so the cast to a mutable map holds for the value the
   * getter builds.
   */
  @Suppress("UNCHECKED_CAST")
  private val elementsMap: MutableMap<String, Element>
    get() {
      return _elementsMap as MutableMap<String, Element>
    }

  protected operator fun get(elementId: String): Element? {
    return elementsMap.get(elementId)
  }

  /**
   * Parameters are merged with the new element winning on shared keys: old {a:1, b:2} and new
   * {b:3} become {b:3, a:1}; a new element without parameters inherits the old ones whole.
   */
  protected fun replaceWith(newElement: Element) {
    val element = get(newElement.id)
    val newParameters = newElement.parameters
    // if new element adds no `parameters` (body), just fill them out
    if (newParameters == null) {
      newElement.parameters = element?.parameters
    } else if (element != null) {
      // loop over existing define parameters and merge into newElement.parameters
      element.parameters?.entrySet()?.forEach { entry ->
        if (!newParameters.has(entry.key)) {
          newParameters.add(entry.key, entry.value)
        }
      }
    }
    // replace current element with new one
    newElement.let { newElementNotNull ->
      elements.indexOf(newElementNotNull)
          .takeIf { it >= 0 }
          ?.let { elements[it] = newElementNotNull }
          ?: elements.add(newElementNotNull)
      elementsMap[newElementNotNull.id] = newElement
    }
  }

  protected open fun replaceWith(newElements: List<Element>) {
    newElements.forEach { newElement ->
      replaceWith(newElement)
    }
  }

  /**
   * Hook for subclasses; here every override passed in is applied and true is returned.
   */
  protected open fun replaceWithOverride(override: Element, element: Element?): Boolean {
    replaceWith(override)
    return true
  }

  open fun updateWithSlot(newSlot: Slot, groups: List<String>): Boolean {
    if (template != newSlot.template) {
      Timber.d("SLOTS - Bailing out due template " + template + " versus " + newSlot.template)
      return false
    } else if (sequence > newSlot.sequence) {
      Timber.d("SLOTS - Bailing out due to sequence, " + sequence + " > " + newSlot.sequence + " for " + newSlot.template)
      Timber.d("SLOTS - Current: %s", this)
      Timber.d("SLOTS - New: %s", newSlot)
      return false
    }
    // Overrides are applied to the incoming slot first, so its elements already carry the winning
    // overrides when they are copied below.
    newSlot.applyOverrides(groups)
    metadata = newSlot.metadata
    sequence = newSlot.sequence
    replaceWith(newSlot.elements)
    return true
  }

  /**
   * An empty groups list applies nothing. An override is kept when any of its groups is listed; it
   * then replaces the element with its id unless that element's priority is strictly higher, and
   * it is also applied when no element has that id.
   */
  @Synchronized
  fun applyOverrides(groups: List<String?>) {
    if (groups.isNotEmpty()) {
      overrides
          .filter { override ->
            override.overrideGroups?.any { groups.contains(it) } ?: false
          }
          .let { filteredOverrides ->
            filteredOverrides.toList().forEach { override ->
              get(override.id)
                  ?.takeIf { element ->
                    element.priority > override.priority
                  }
                  ?: replaceWithOverride(override, get(override.id))
            }
          }
    }
  }

  /**
   * Identity is the id alone, so slots with different contents but the same id are equal and hash
   * alike.
   */
  override  fun equals(other: Any?): Boolean {
    return if (this === other) true else other is Slot && id == other.id
  }

  override fun hashCode(): Int {
    return id.hashCode()
  }

  companion object {
    const val EMPTY_SLOT = "EmptySlot"
    const val AUCTION_SLOT = "AuctionSlot"
    const val REMINDER_SLOT = "ReminderSlot"
    const val UPCOMING_SLOT = "UpcomingSlot"
  }

  init {
    // Reflects elements as passed to the constructor; replaceWith does not update it.
    isEmpty = elements.isEmpty()
  }
}
