/*
 * Interface that adds no members to PackageFragment; it only provides a type to implement.
 */
package unnamed

interface TypeMarker : PackageFragment
