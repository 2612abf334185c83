/*
 * Holds one name/value pair; name stays package-visible so XmlElement.getAttribute can match on
 * it.
 */
package unnamed;

/**
 * One attribute of an XmlElement.
 */
public final class XmlAttribute {

    final String name;
    private final String value;

    public XmlAttribute(String name, String value) {
	this.name = name;
	this.value = value;
    }

    public final String getValue() {
	return value;
    }
}
