package melviria;

/**
 * Callbacks driven by Parser in document order. startDocument always comes first. finishDocument
 * comes only when the end of input is reached.
 */
public interface BuildEventListener {
	void startElementDeclaration(String name);   // Invoked when element declaration begins
	void attribute(String name,String value);    // Invoked when parsing attributes
	void endElementDeclaration(String name);     // Invoked when an element declaration ends
	void closeElement(String name);              // Invoked when a element is terminated, both on singeltons and
                                                 // non-singeltons.
	void elementText(String text);               // Delivers CDATA and strings text within elements
	void startDocument();                        // Invoked when the document begins
	void finishDocument();                       // Invoke on document end.
}
