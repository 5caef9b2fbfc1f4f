package melviria;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

public final class Parser {
    /**
     * Parses XML streams and builds eventbased output.
     */


    private char c,nc,nc1,nc2;     // Current and coming characters
    private Reader in;             // The I/O reader
    /**
     * A U+FFFF character read from the input is also treated as the end of input.
     */
    private final static char EOF = 0xffff;      // Special end of file mark (since EOF in Java is -1)

    private final Hashtable entities = new Hashtable(); // Named entities (e.g. &amp;)
    private final StringBuffer sbEntity = new StringBuffer();

    private int charactersRead = 0; // number of characters read - used for exception messages

    private final static byte ELEMENT_NAME = 0,ATTRIBUTE_NAME = 1,     // State constants
                              ATTRIBUTE_VALUE = 2,
                              CLOSE_ELEMENT = 3,UNKNOWN = 4,TEXT = 5,
                              PREAMPLE = 6,XML_DECLARATION = 7;
    /**
     * Until the first '<', words, quotes and '?' match no case in any handler and are dropped.
     */
    private byte expect = PREAMPLE;

    private String currentElementName = "";
    private StringBuffer currentElementText = new StringBuffer();

    private String attributeName = "";
    private StringBuffer attributeValue = new StringBuffer();

    private BuildEventListener listener;

    /**
     * Stack of open element names. start() pushes "" as the bottom entry so closing a top-level
     * element still leaves a current name.
     */
    private final Vector elements = new Vector();

    private void lessThan() { expect = ELEMENT_NAME; }

    /**
     * After a closing tag, '<?...?>' or '<!...>' no end-of-declaration event is sent. In every case,
     * text follows.
     */
    private void greaterThan() {
        if (expect != CLOSE_ELEMENT && expect != XML_DECLARATION)
	    listener.endElementDeclaration(currentElementName);
	expect = TEXT;
    }

    /**
     * In UNKNOWN (after an attribute name) a quote opens the value. In ATTRIBUTE_VALUE it closes
     * the value and emits the attribute. Quotes in other states are ignored.
     */
    private void quotes() {
	String value;
	switch (expect) {
	    case ATTRIBUTE_VALUE :
	  	value = attributeValue.toString();
		attributeValue.setLength(0);
		listener.attribute(attributeName,value);
		attributeName = "";
		expect = ATTRIBUTE_NAME;
		break;
	    case UNKNOWN :
	        expect = ATTRIBUTE_VALUE;
		break;
	    case TEXT :
	        currentElementText.append('"');
		break;
	}
    }

    private void closeTag() { expect = CLOSE_ELEMENT; }

    /**
     * Reuses the CLOSE_ELEMENT branch with an empty word, so '<x/>' closes exactly like '<x></x>'.
     */
    private void closeSingelton() {
	expect = CLOSE_ELEMENT;
	listener.endElementDeclaration(currentElementName);
	identifier("");
	expect = TEXT;
    }

    private void identifier(String identifier) {


	switch (expect) {
	    case ELEMENT_NAME :
      		// Text before the tag goes to the parent before the child opens.
      		listener.elementText(currentElementText.toString());  // All the text up to the declaration
		currentElementName = trimBlanks(identifier);
		// A word made only of blanks leaves the state unchanged, so the real name arriving next is
		// still taken as the element name.
		if (currentElementName.length() == 0) return;

		elements.addElement(currentElementName);

		listener.startElementDeclaration(currentElementName);

		currentElementText.setLength(0);

  		expect = ATTRIBUTE_NAME;
		break;
	    case ATTRIBUTE_NAME :
		attributeName = trimBlanks(identifier);
		if (attributeName.length() == 0) return;
		expect = UNKNOWN;
		break;
   	    case ATTRIBUTE_VALUE :
	        attributeValue.append(identifier);
		expect = ATTRIBUTE_VALUE;
		break;
	    // The name in a closing tag is not compared. Whichever element is on top of the stack is
	    // closed.
	    case CLOSE_ELEMENT :
		// A blank word after the name, as in '</a >', closes nothing more.
		if (identifier.length() > 0 && trimBlanks(identifier).length() == 0) return;
	        identifier = currentElementText.toString();
		currentElementText.setLength(0);
		listener.elementText(identifier);
	    	listener.closeElement(currentElementName);
	    	elements.removeElementAt(elements.size()-1);
		currentElementName = (String) elements.elementAt(elements.size()-1);
  		break;
    	    case TEXT :
	        currentElementText.append(identifier);
		break;
	}
    }

    /**
     * Only leading blanks are removed: " \tab " gives "ab ".
     */
    private String trimBlanks(String string) {
	/**
	 * Removes all blanks up to the first occurence of a non-blank character
	 * in string
	 */
	for (int i=0;i<string.length();i++) {
	    char c = string.charAt(i);
	    if (c != ' ' &&
    		c != '\t' &&
    		c != '\r' &&
    		c != '\n')
		return string.substring(i);
	}
	return "";
    }

    private void start() {
       	elements.addElement("");
	listener.startDocument();
    }

    private void finish() {
	listener.finishDocument();
    }

    private void questionmark() {
	switch (expect) {
	    case ELEMENT_NAME :
		expect = XML_DECLARATION;
		break;
	    case ATTRIBUTE_VALUE :
		attributeValue.append('?');
		break;
	    case TEXT :
		currentElementText.append('?');
		break;
	}
    }

    private void setupDefaultEntities() {
	entities.put("amp","&");
	entities.put("lt","<");
	entities.put("gt",">");
	entities.put("quot","\"");
	entities.put("apos","'");
    }

    public void addNamedEntity(String entity,String substitute) {
	/**
	 * Adds a named entity to the parser.
	 */
	entities.put(entity,substitute);
    }

    private String decodeEntity(String entity) throws ParseException {
	/**
	 * Decodes entities
	 * @param entity the entity to decode
	 */
	String substitute = (String) entities.get(entity);
	if (substitute != null)
	    return substitute;
	else {
	    // An unknown entity is kept literally, e.g. "nbsp" gives "&nbsp;".
	    return "&" + entity + ";";
	}
    }

    /**
     * Shifts the four-character window: c is current, nc to nc2 are lookahead. The counter also
     * grows at end of input.
     */
    private void read() throws IOException {
	/**
	 * Reads one character of ahead
	 */
	c = nc; nc = nc1; nc1 = nc2;

	int i = in.read();

	charactersRead++;

	nc2 = (char) i; // -1 (end of stream) becomes EOF
    }

    private boolean isSpecialCharacter(char c) {
	return (c == ' ' || c == '\t' || c == '\r' || c == '\n' ||
	      	c == '"' || c == '/' || c == '<' || c == '>' || c == '=' || c == '?');
    }

    /**
     * Called with '&' as the current character. The text up to ';' is returned and the ';' becomes
     * current.
     */
    private String readEntity() throws IOException,ParseException {
	/**
	 * Reads up to a ';' character terminating an entity.
	 * @returns the string enclosed between the '&' and the ';'
	 */
	while (true) {
	    read();
	    switch (c) {
		case EOF :
		    throw new ParseException("Unexpected EOF","character "+charactersRead);
		case ';' :
	    	    String entity = sbEntity.toString();
		    sbEntity.setLength(0);
		    return entity;
		default   :
		    sbEntity.append(c);
	    }
	}
    }

    private String readCDATA() throws IOException,ParseException {
	/**
	 * Reads the text inside a CDATA section
	 */

	read("<![CDATA["); // Skip the opening '<![CDATA['

	StringBuffer sb = new StringBuffer();

	// Stops with c on the first ']' of "]]>".
	while (!(c == ']' && nc == ']' && nc1 == '>')) {
	    if (c == EOF) throw new EOFException();
	    sb.append(c);
	    read();
	}

	// Step past ']]', leaving the closing '>' as the current character
	read();
	// Leaves '>' current. The caller's continue skips the loop's read, so '>' is then handled as a
	// tag end and sets the TEXT state.
	read();

	return sb.toString();
    }

    /**
     * Matches expected against successive characters starting at the current one, leaving c on the
     * character after them.
     */
    private void read(String expected) throws IOException,ParseException {
	for (int i=0;i<expected.length();i++) {
	    if (c == EOF) throw new EOFException();
	    char c1 = expected.charAt(i);
	    if (c1 != c)
		throw new ParseException("expected " + c1 + "! in CDATA","");
	    read();
	}
    }

    private void skipComment() throws IOException {
	while (!(c == '-' && nc == '-' && nc1 == '>')) {
	    if (c == EOF) throw new EOFException();
	    read();
	}

	// Read away '-->'-stuff

	read();
	read();
	// Moves past "-->". The caller's continue skips the loop's read, so the next character is
	// processed.
	read();
    }

    public void parse(Reader in,BuildEventListener listener) throws IOException,ParseException {
	/**
	 * Parses the XML
	 * @param in the source from where to read the XML data
	 * @param listener the eventlistener deliviered to use the parser events
	 */
	this.in = in;
	StringBuffer sb = new StringBuffer();

	this.listener = listener;

	start();

	// Init Lookahead
	read();
	read();
	read();
	// Four reads fill c, nc, nc1 and nc2. Comment and CDATA detection need all three lookahead
	// characters.
	read();

	do {
    	    switch (c) {
		case '<' :
		    if (nc == '!' && nc1 == '-' && nc2 == '-') { // Comment?
			skipComment();
			continue;
		    }
		    if (nc == '!' && nc1 == '[' && nc2 == 'C') { // CDATA
      			String s = readCDATA();
      			currentElementText.append(s);
			continue;
		    }
		    // A '<!DOCTYPE ...>' is skipped like the XML declaration.
		    if (nc == '!') expect = XML_DECLARATION;
		    else if (nc == '/') {
			// Skips '/', so the following name is read in CLOSE_ELEMENT. The close fires when that
			// word ends.
			closeTag(); read();
		    }
		    else
    			lessThan();
		    break;
		case '>' :
		    greaterThan();
		    break;
		case '/' :
		    // A '/' not followed by '>' is ordinary word text.
		    if (nc == '>') {closeSingelton(); read();}
		    else {
			sb.append(c);
			if (isSpecialCharacter(nc)) {identifier(sb.toString()); sb.setLength(0);}
		    }
		    break;
		case '"' :
		    quotes();
		    break;
		case '?' :
		    questionmark();
		    break;
		case '&' :   // Entity, e.g. '&amp;'
		    String entity = readEntity();
		    entity = decodeEntity(entity);
		    // The decoded entity joins the current word rather than being emitted alone.
		    sb.append(entity);
		    if (isSpecialCharacter(nc)) {identifier(sb.toString()); sb.setLength(0);}
		    break;
		case EOF :
   	            finish();
	            return;
		default   :
	            sb.append(c);
                    // A word is emitted when the next character is a delimiter, so blank runs and
                    // words reach identifier as separate pieces.
                    if (isSpecialCharacter(nc)) {
		       String id = sb.toString();
		       sb.setLength(0);
		       identifier(id);
		    }
	    }
	    read();
	} while (true);
    }

    public Element parse(Reader in) throws IOException,ParseException {
	/**
	 * Parses the XML
	 * @param in the source from where to read the XML data
	 * @returns a DOM representation of the XML doc. read from in
	 */
	DOMBuilder dbuilder = new DOMBuilder();
	parse(in,dbuilder);
	return dbuilder.getRoot();
    }

    public Parser() {
	setupDefaultEntities();
    }
}
