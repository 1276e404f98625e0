package unnamed

/** The part of a package that one module declares. */
interface PackageFragment
