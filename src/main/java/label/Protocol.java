/*
 * Label holding one non-null protocol string. It matches a comma-separated list that contains the
 * string, and its equality and hashing follow the value.
 */
package label;

public class Protocol implements Label {

  private final String value;

  public Protocol(String value) {
    // Null is refused here so that matches, equals and hashCode can use value without checks.
    if (value == null) {
      throw new IllegalArgumentException();
    }
    this.value = value;
  }

  @Override
  public boolean matches(String protocol) {
    // Spaces are removed before splitting, so "tcp, udp" yields tcp and udp. A null argument
    // throws.
    for (String s : protocol.replaceAll(" ", "").split(",")) {
      if (value.equals(s)) {
        return true;
      }
    }

    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Protocol protocol = (Protocol) o;
    return value.equals(protocol.value);
  }

  @Override
  public Label copy() {
    return new Protocol(getValue());
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return getValue();
  }
}
