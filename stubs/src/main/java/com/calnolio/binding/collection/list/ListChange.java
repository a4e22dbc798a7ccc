// Stand-in for the maker's library com.calnolio.binding: kinds of list change events
package com.calnolio.binding.collection.list;

/**
 * The kind of a list change. Events come one per element.
 */
public enum ListChange {
    /** An element was added (fired after the change). */
    ADDED,
    /** An element is about to be removed (fired before the change). */
    WILL_REMOVE,
    /** An element was removed (fired after the change). */
    REMOVED
}
