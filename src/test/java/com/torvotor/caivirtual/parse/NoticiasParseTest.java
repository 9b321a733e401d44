/*
 * Checks NoticiasParse.noticias and GeneralParse's two resource readers on JSON written with
 * single quotes. Missing parts of an entry become empty strings. A broken list, or any broken
 * entry, makes the whole result null.
 */
package com.torvotor.caivirtual.parse;

import com.torvotor.caivirtual.models.NoticiasModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class NoticiasParseTest {

    @Test
    public void noticiasTakeImageIdBeforePdfAndToleratesMissingParts() {
        ArrayList<NoticiasModel> list = NoticiasParse.noticias("{'list':["
                + "{'nid':'1','title':'A','body':{'value':'<b>x</b>'},'field_imagen_unica':{'file':{'id':'101'}},"
                + "'field_pdf_unico':{'file':{'id':'201'}}},"
                + "{'nid':'2','title':'B','field_pdf_unico':{'file':{'id':'201'}}},"
                + "{'nid':'3','title':'C','body':'','field_imagen_unica':{}}]}");
        assertEquals(3, list.size());
        assertEquals("A", list.get(0).getTitle());
        assertEquals("<b>x</b>", list.get(0).getBody());
        // When an entry has both an image and a PDF, the image file id is used as the resource id.
        assertEquals("101", list.get(0).getResourceId());
        assertEquals("", list.get(1).getBody());
        // Without an image, the PDF file id is used instead.
        assertEquals("201", list.get(1).getResourceId());
        assertEquals("", list.get(2).getBody());
        // An image object with no file inside and an empty body string both give "".
        assertEquals("", list.get(2).getResourceId());
        assertEquals(0, NoticiasParse.noticias("{'list':[]}").size());
    }

    @Test
    public void noticiasAreNullWhenListOrAnEntryIsBroken() {
        assertNull(NoticiasParse.noticias("{}"));
        // A single entry that is a string, not an object, makes the whole list null.
        assertNull(NoticiasParse.noticias("{'list':[{'nid':'1','title':'A'},'texto']}"));
        // field_pdf_unico given as a string instead of an object also makes the list null.
        assertNull(NoticiasParse.noticias("{'list':[{'nid':'1','field_pdf_unico':'201'}]}"));
        assertNull(NoticiasParse.noticias("no es json"));
    }

    @Test
    public void resourceReadsFirstEntryEmptyWhenNoneNullWhenMalformed() {
        String two = "{'list':[{'fid':'201','url':'http://x/a.pdf'},{'fid':'202','url':'http://x/b.pdf'}]}";
        // Only the first entry of the list is read; the second URL is ignored.
        assertEquals("http://x/a.pdf", GeneralParse.imageResource(two));
        assertArrayEquals(new String[]{"201", "http://x/a.pdf"}, GeneralParse.resource(two));
        assertEquals("", GeneralParse.imageResource("{'list':[]}"));
        // resource gives {fid, url}: a missing list gives two empty strings, just as an empty list
        // gives "" from imageResource.
        assertArrayEquals(new String[]{"", ""}, GeneralParse.resource("{}"));
        assertNull(GeneralParse.imageResource("<html>"));
        assertNull(GeneralParse.resource("<html>"));
    }
}
