/*
 * Checks the static parsers of GeneralParse with plain JUnit and no Android runtime. Each parser
 * returns its fields, uses empty strings for missing keys, and returns null when the answer is not
 * the JSON it expects.
 */
package com.torvotor.caivirtual.parse;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The answers of /app_login, /nuevo_usuario, /mensaje_login/general.json and /node.json?nid=139. */
public class GeneralParseTest {

    @Test
    public void loginGivesMessageAndUidOrEmptyUid() {
        // login gives {message, uid}: a numeric uid 7 becomes "7", and a user of "0" gives an
        // empty uid.
        assertArrayEquals(new String[]{"User logged successfully", "7"},
                GeneralParse.login("{\"message\":\"User logged successfully\",\"user\":{\"uid\":7}}"));
        assertArrayEquals(new String[]{"Wrong username o password", ""},
                GeneralParse.login("{\"message\":\"Wrong username o password\",\"user\":\"0\"}"));
        // A user value that is neither an object nor "0" makes the whole result null, as does
        // empty input.
        assertNull(GeneralParse.login("{\"message\":\"x\",\"user\":\"abc\"}"));
        assertNull(GeneralParse.login(""));
    }

    @Test
    public void registerGivesIdAndNullForRefusalText() {
        assertEquals("100", GeneralParse.register("{\"id\":100}"));
        // A missing id gives "", while text that is not JSON gives null.
        assertEquals("", GeneralParse.register("{}"));
        assertNull(GeneralParse.register("406 Not Acceptable: El usuario ya existe"));
    }

    @Test
    public void messageAndTermsKeepOrderAndMissingParts() {
        // The array is always {titulo, descripcion}, and a missing key leaves its slot empty.
        assertArrayEquals(new String[]{"T", ""}, GeneralParse.messageLogin("{\"titulo\":\"T\"}"));
        assertArrayEquals(new String[]{"", "D"}, GeneralParse.messageLogin("{\"descripcion\":\"D\"}"));
        assertNull(GeneralParse.messageLogin("<html>"));
        assertEquals("<p>x</p>", GeneralParse.terminos("{\"list\":[{\"body\":{\"value\":\"<p>x</p>\"}}]}"));
        assertEquals("", GeneralParse.terminos("{\"list\":[]}"));
        // A body that is an array, not an object, gives an empty text instead of null.
        assertEquals("", GeneralParse.terminos("{\"list\":[{\"body\":[]}]}"));
        assertNull(GeneralParse.terminos("<html>"));
    }
}
