package melviria;

public final class ParseException extends Exception {

    /**
     * The position is inserted into the message exactly as given, so callers pass it as text.
     */
    public ParseException(String message,String position) {
	/**
	 * Thrown by Parser when the parser meets grammatical problems
	 * in the source it's decoding.
	 * @param message the actual reason(textual) for the failure
	 * @param position the characterposition(textual!) in the source
	 * that has caused the problem.
	 */
	super("error at character " + position + ":" + message);
    }
}
