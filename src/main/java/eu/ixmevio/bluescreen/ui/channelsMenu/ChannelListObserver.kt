/*
 * Marker annotation with no members, allowed only on property setters.
 */
package eu.ixmevio.bluescreen.ui.channelsMenu

@Target(AnnotationTarget.PROPERTY_SETTER)
annotation class ChannelListObserver
