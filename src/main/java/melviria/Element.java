package melviria;

import java.util.Hashtable;
import java.util.Vector;

public final class Element {
    /**
     * One node of the DOM that DOMBuilder builds: a name, attributes, text and child elements.
     */

    private final String name;
    private String text;
    private Element parent;
    private final Hashtable attributes = new Hashtable();
    private final Vector children = new Vector();

    public Element() {
	// The unnamed hidden root
	this(null);
    }

    public Element(String name) {
	this.name = name;
    }

    public void setText(String text) { this.text = text; }

    public String getText() { return text; }

    public Element getParent() { return parent; }

    public void addElement(Element element) {
	element.parent = this;
	children.addElement(element);
    }

    public void setAttribute(String name,String value) { attributes.put(name,value); }

    public String getAttribute(String name) { return (String) attributes.get(name); }

    public Vector getChildren() { return children; }

    /**
     * The children with the given name, in document order; empty when there are none.
     */
    public Vector getChildren(String name) {
	Vector named = new Vector();
	for (int i=0;i<children.size();i++) {
	    Element child = (Element) children.elementAt(i);
	    if (name.equals(child.name))
		named.addElement(child);
	}
	return named;
    }

    /**
     * The first child with the given name, or null.
     */
    public Element getChild(String name) {
	Vector named = getChildren(name);
	return named.isEmpty() ? null : (Element) named.elementAt(0);
    }
}
