/*
 * A list type that fixes the element type of e72 to cy3.
 */
package unnamed

class DeviceStateList : e72<cy3>()
