package unnamed;

/**
 * A parsed document. Its children are the root element's items: node type 4 is an element, 1 is
 * text.
 */
public final class XmlDocument {

    public static final int TEXT = 1;
    public static final int ELEMENT = 4;

    private final XmlElement root;

    public XmlDocument(XmlElement root) {
	this.root = root;
    }

    public final int getChildCount() {
	return root.getItemCount();
    }

    public final int getNodeType(int index) {
	return root.getItem(index) instanceof XmlElement ? ELEMENT : TEXT;
    }

    public final XmlElement getElement(int index) {
	return (XmlElement) root.getItem(index);
    }
}
