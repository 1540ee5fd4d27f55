/*
 * Adapts SAX events from DefaultHandler2 to the parser object it holds by passing each callback's
 * arguments straight on.
 */
package unnamed;

import com.caverock.androidsvg.SVGParseException;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public final class SvgXmlHandler extends DefaultHandler2
{
    public final com.caverock.androidsvg.l parser;
    
    public SvgXmlHandler(final com.caverock.androidsvg.l parser) {
        this.parser = parser;
    }
    
    @Override
    public final void characters(final char[] array, final int n, final int n2) throws SVGParseException {
        this.parser.G(new String(array, n, n2));
    }
    
    @Override
    public final void endDocument() {
    }
    
    @Override
    public final void endElement(final String s, final String s2, final String s3) {
        this.parser.c(s, s2, s3);
    }
    
    @Override
    public final void processingInstruction(final String s, final String s2) {
        // Only the instruction's data, not its target, is wrapped and handed to the static method.
        com.caverock.androidsvg.l.z(new com.caverock.androidsvg.k(s2));
        s.equals("xml-stylesheet");
    }
    
    @Override
    public final void startDocument() {
        this.parser.E();
    }
    
    @Override
    public final void startElement(final String s, final String s2, final String s3, final Attributes attributes) throws SVGParseException {
        this.parser.F(s, s2, s3, attributes);
    }
}
