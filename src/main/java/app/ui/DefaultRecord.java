/*
 * An AnimatedView subtype that declares no members of its own.
 */
package app.ui;

public class DefaultRecord extends AnimatedView {

}
