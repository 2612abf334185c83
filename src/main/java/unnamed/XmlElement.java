package unnamed;

import java.util.Vector;

/**
 * An element: its name, attributes and items in document order, each item a String (text, not
 * whitespace only) or a child XmlElement.
 */
public final class XmlElement {

    private final String name;
    private final Vector attributes = new Vector(4);
    private final Vector items = new Vector(4);

    public XmlElement(String name) {
	this.name = name;
    }

    public final String getName() {
	return name;
    }

    /**
     * Null when the element has no attribute of that name.
     */
    public final XmlAttribute getAttribute(String attrName) {
	for (int i = 0; i < attributes.size(); i++) {
	    XmlAttribute attribute = (XmlAttribute) attributes.elementAt(i);
	    if (attribute.name.equals(attrName))
		return attribute;
	}
	return null;
    }

    final void addAttribute(XmlAttribute attribute) {
	attributes.addElement(attribute);
    }

    public final int getItemCount() {
	return items.size();
    }

    public final Object getItem(int index) {
	return items.elementAt(index);
    }

    final void addItem(Object item) {
	items.addElement(item);
    }
}
