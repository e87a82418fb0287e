/*
 * Holds an image's width and height as a mutable data-class pair.
 */
package app.display.model

data class ImageDimension(
    var imageWidth: Int,
    var imageHeight: Int
) {

}
