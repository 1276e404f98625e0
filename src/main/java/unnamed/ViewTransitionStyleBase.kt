package unnamed

/** Base of the view transition styles; declares no members. */
abstract class ViewTransitionStyleBase
