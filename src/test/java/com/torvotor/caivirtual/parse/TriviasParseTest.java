/*
 * Checks TriviasParse and UtilsParse.array with plain JUnit. A trivia's answers arrive as a string
 * that itself holds a JSON array, which becomes a list. Missing fields are read as empty strings,
 * or as null for the answer list. Input that is not the expected JSON gives null.
 */
package com.torvotor.caivirtual.parse;

import com.torvotor.caivirtual.models.MessageTriviasModel;
import com.torvotor.caivirtual.models.TriviasModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TriviasParseTest {

    @Test
    public void triviasReadLevelCorrectAndTheAnswersStringAsList() {
        // field_respuestas_trivias is a string containing an escaped JSON array, not a JSON array
        // itself.
        ArrayList<TriviasModel> trivias = TriviasParse.trivias("{\"list\":[{\"nid\":\"1\",\"title\":\"P\","
                + "\"field_nivel_de_dificultad\":\"2\",\"field_respuesta_correcta\":\"4\","
                + "\"field_respuestas_trivias\":\"[\\\"a\\\",\\\"b\\\",\\\"c\\\",\\\"d\\\"]\"},{\"title\":\"Q\"}]}");
        // The second entry, which has only a title, is still kept in the list.
        assertEquals(2, trivias.size());
        assertEquals("P", trivias.get(0).getTitle());
        assertEquals("2", trivias.get(0).getLevel());
        assertEquals("4", trivias.get(0).getCorrect());
        assertEquals(Arrays.asList("a", "b", "c", "d"), trivias.get(0).getResponse());
        // Missing answers spoil only their own trivia.
        assertNull(trivias.get(1).getResponse());
        assertNull(TriviasParse.trivias("{}"));
        // A list entry that is not an object makes the whole result null.
        assertNull(TriviasParse.trivias("{\"list\":[1]}"));
    }

    @Test
    public void arrayGivesEachItemAsTextAndNullWhenUnreadable() {
        // Each item becomes its text: the number 1 gives "1", and an object gives its JSON text.
        assertEquals(Arrays.asList("1", "x", "{\"k\":2}"), UtilsParse.array("[1,\"x\",{\"k\":2}]"));
        assertEquals(0, UtilsParse.array("[]").size());
        // An empty string is unreadable as an array and gives null.
        assertNull(UtilsParse.array(""));
    }

    @Test
    public void messagesReadTheirFieldsAndLeaveMissingLevelsEmpty() {
        MessageTriviasModel message = TriviasParse.messageTrivias("{\"titulo\":\"T\",\"maximo_de_intentos\":3,"
                + "\"mensaje_de_felicitacion\":\"F\"}");
        assertEquals("T", message.getTitulo());
        // The numeric maximo_de_intentos 3 is read as the text "3".
        assertEquals("3", message.getMaximo_de_intentos());
        assertEquals("F", message.getMensaje_de_felicitacion());
        assertEquals("", message.getSubtitulo());

        MessageTriviasModel niveles = TriviasParse.messageNivelesTrivias("{\"nivel_1\":{\"nombre\":\"B\","
                + "\"imagen_pequena\":\"p\",\"imagen_grande\":\"g\"},\"nivel_2\":\"x\",\"nivel_3\":{\"nombre\":\"A\"}}");
        assertEquals("B p g", niveles.getNameNivel1() + " " + niveles.getImagePNivel1() + " " + niveles.getImageGNivel1());
        assertEquals("", niveles.getNameNivel2());
        assertEquals("A", niveles.getNameNivel3());
        assertEquals("", niveles.getImageGNivel3());

        assertNull(TriviasParse.messageTrivias("no json"));
        assertNull(TriviasParse.messageNivelesTrivias("no json"));
    }
}
