package melviria;

import java.util.Hashtable;

public final class DOMBuilder implements BuildEventListener {
    /**
     * Builds a DOM model from the parser events
     * <p>
     * The API of DOMBuilder is enforced by the fact
     * that it implements the BuildEventListener interface.
     * </p>
     */

    private Element root,currentElement; // The root element (hidden)
    /**
     * Maps each name, value and text to one shared String instance, so equal strings are kept as a
     * single object.
     */
    private final Hashtable strings = new Hashtable();

    private final StringBuffer text = new StringBuffer();
    private boolean strictTextHandling = true;

    private String internalise(String string) {
	/**
	 * Returns an internalised version of string
	 */
	if (strings.containsKey(string))
    	    return (String) strings.get(string);
	else {
	    // A fresh copy is made and becomes the shared instance for every later equal string.
	    string = new String(string.toCharArray());
	    strings.put(string,string);
	    return string;
	}
    }

    public void setStrictTextHandling(boolean handling) {
	/**
	 * Determines how this model deals with mixed content.
	 * Strict handling concatinates all text. Non-strict
	 * handling keeps only the first piece of text delivered
	 * while the buffer is not empty.
	 */
	strictTextHandling = handling;
    }

    /**
     * Text gathered so far belongs to the parent, so it is stored on the parent before descending
     * into the new child.
     */
    public void startElementDeclaration(String name) {
	// Called when an element declaration begins
	currentElement.setText(text.toString());
	name = internalise(name);
	Element element = new Element(name);
	currentElement.addElement(element);
	currentElement = element;
	text.setLength(0);
    }

    public void attribute(String name,String value) {
	name = internalise(name);
	value = internalise(value);
	currentElement.setAttribute(name,value);
    }

    public void endElementDeclaration(String name) {
    }

    /**
     * Stores the child's text, then moves up and reloads the parent's text into the buffer so text
     * after the child adds onto it.
     */
    public void closeElement(String name) {
	String text = this.text.toString();
	this.text.setLength(0);
	text = internalise(text);
	currentElement.setText(text);
	currentElement = currentElement.getParent();
	this.text.append(currentElement.getText());
    }

    /**
     * With non-strict handling, only the first nonempty piece since the buffer was last cleared is
     * kept.
     */
    public void elementText(String text) {
	if (!strictTextHandling && this.text.length() > 0)
	    return;
	this.text.append(text);
    }

    public void startDocument() {
	// The root is an unnamed hidden element. The document's top element becomes its first child.
	root = currentElement = new Element();
    }
    public void finishDocument() {}

    /**
     * Requires startDocument to have run and at least one element to have been parsed, otherwise
     * elementAt(0) throws.
     */
    public Element getRoot() {
	return (Element) root.getChildren().elementAt(0);
    }
}
