/*
 * A marker interface that adds no members to bt.
 */
package unnamed

interface ValidatorMarker: bt
