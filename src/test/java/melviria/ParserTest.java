/*
 * Parses short XML strings with Parser into Element trees and checks names, attributes and text.
 * The cases cover a Flickr answer, text and entity handling, markup that must be skipped or
 * accepted, and input cut off inside an entity.
 */
package melviria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;

public class ParserTest {

    private static Element parse(String xml) throws Exception {
        return new Parser().parse(new StringReader(xml));
    }

    @Test
    public void parsesFlickrAnswer() throws Exception {
        Element rsp = parse("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<rsp stat=\"ok\">\n"
                + "<photos page=\"1\" total=\"2\">\n"
                + "<photo id=\"11\" secret=\"s1\" server=\"7\" title=\"A &amp; B\" />\n"
                + "<photo id=\"12\" secret=\"s2\" server=\"8\" title=\"Sea\"/>\n"
                + "</photos>\n</rsp>");
        assertEquals("ok", rsp.getAttribute("stat"));
        Vector photos = rsp.getChild("photos").getChildren("photo");
        assertEquals(2, photos.size());
        Element first = (Element) photos.elementAt(0);
        assertEquals("11", first.getAttribute("id"));
        assertEquals("s1", first.getAttribute("secret"));
        assertEquals("7", first.getAttribute("server"));
        assertEquals("A & B", first.getAttribute("title"));
        assertEquals("Sea", ((Element) photos.elementAt(1)).getAttribute("title"));
        // getChild looks only at direct children, and photo elements sit under photos.
        assertNull(rsp.getChild("photo"));
    }

    @Test
    public void textRules() throws Exception {
        // The comment is dropped but the spaces on both sides of it stay, which gives two spaces.
        assertEquals("x  y", parse("<a>x <!-- c <b/> --> y</a>").getText());
        // CDATA content is kept as written: neither its tags nor its entities are decoded.
        assertEquals("<b>&amp;", parse("<a><![CDATA[<b>&amp;]]></a>").getText());
        assertEquals("x <y>", parse("<a>x <![CDATA[<y>]]></a>").getText());

        Element a = parse("<a>before <b>in</b> after</a>");
        // An element's text joins only its own text pieces; the child's text goes to the child,
        // leaving "before " + " after".
        assertEquals("before  after", a.getText());
        assertEquals("in", a.getChild("b").getText());

        assertEquals("\"hi\" 'x' <", parse("<a>&quot;hi&quot; &apos;x&apos; &lt;</a>").getText());
        // A slash in text is not taken for the end of an empty tag.
        assertEquals("1/", parse("<a>1/</a>").getText());
        assertEquals("x&", parse("<a t=\"x&amp;\"/>").getAttribute("t"));

        Parser parser = new Parser();
        parser.addNamedEntity("copy", "(c)");
        // addNamedEntity adds names to the entity table of this parser only.
        assertEquals("x (c) y", parser.parse(new StringReader("<a>x &copy; y</a>")).getText());

        DOMBuilder builder = new DOMBuilder();
        builder.setStrictTextHandling(false);
        new Parser().parse(new StringReader("<a>one<b/>two</a>"), builder);
        // With strict text handling off, the builder keeps only the text before the first child:
        // "one" rather than "onetwo".
        assertEquals("one", builder.getRoot().getText());
    }

    @Test
    public void markupRules() throws Exception {
        // The DOCTYPE is skipped, slashes inside attribute values don't end the tag, and an end
        // tag may have a space before '>'.
        Element a = parse("<!DOCTYPE a>\n<a u=\"/p?q=1\" v=\"x/\"><b>1</b >2</a>");
        assertEquals("/p?q=1", a.getAttribute("u"));
        assertEquals("x/", a.getAttribute("v"));
        assertEquals("2", a.getText());
        assertEquals("1", a.getChild("b").getText());
    }

    @Test(expected = ParseException.class)
    public void entityCutOffByEndOfInput() throws Exception {
        // Input that ends in the middle of an entity reference must raise ParseException rather
        // than yield partial text.
        parse("<a>x &am");
    }
}
