/*
 * Contract for string-valued labels that can test a string for a match and copy themselves.
 */
package label;

public interface Label {

  boolean matches(String communities);

  Label copy();

  String getValue();

  String toString();
}
