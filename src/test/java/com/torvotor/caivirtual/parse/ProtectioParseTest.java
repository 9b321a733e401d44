/*
 * Checks ProtectioParse's device and report parsers on single-quoted JSON. fields joins all nine
 * device getters with "|", so one string comparison covers every key and shows a missing key as an
 * empty segment. One bad entry or a non-JSON answer makes the result null.
 */
package com.torvotor.caivirtual.parse;

import com.torvotor.caivirtual.models.ProtectioHijosModel;
import com.torvotor.caivirtual.models.ReportesHijosModel;

import java.util.ArrayList;

import org.junit.Test;

import static org.junit.Assert.*;

public class ProtectioParseTest {

    /**
     * device_linked is a number here, yet it comes back as the text "1700000000".
     */
    private static final String DEVICE = "{'id':'11','device_name':'Tablet','device_hash':'A1B2','device_status':'linked',"
            + "'device_parent':'7','device_updated':'5','device_linked':1700000000,'device_latitude':'6.2',"
            + "'device_longitude':'-75.5'}";

    private static String fields(ProtectioHijosModel m) {
        return String.join("|", m.getId(), m.getDevice_name(), m.getDevice_hash(), m.getDevice_status(),
                m.getDevice_parent(), m.getDevice_updated(), m.getDevice_linked(), m.getDevice_latitude(),
                m.getDevice_longitude());
    }

    @Test
    public void devicesReadEveryKeyAndFailWhole() {
        String all = "11|Tablet|A1B2|linked|7|5|1700000000|6.2|-75.5";
        ArrayList<ProtectioHijosModel> list = ProtectioParse.protectioHijos("{'list':[" + DEVICE + ",{'device_name':'Solo'}]}");
        assertEquals(all, fields(list.get(0)));
        // An entry with only a name gives empty strings for the other eight fields.
        assertEquals("|Solo|||||||", fields(list.get(1)));
        assertEquals(all, fields(ProtectioParse.protectioHijo(DEVICE)));
        assertTrue(ProtectioParse.protectioHijos("{'list':[]}").isEmpty());
        // The list is all-or-nothing: the number 3 among the entries makes the whole result null.
        assertNull(ProtectioParse.protectioHijos("{'list':[" + DEVICE + ",3]}"));
        assertNull(ProtectioParse.protectioHijo("406 Not Acceptable"));
    }

    @Test
    public void reportsReadDeviceImageStateAndDate() {
        ReportesHijosModel r = ProtectioParse.reportesHijos("{'list':[{'id':'21','dispositivo_hijo':'11',"
                + "'imagen':'http://h/i.png','estado':'CREATED','created':1700003600}]}").get(0);
        assertEquals("21|11|http://h/i.png|CREATED|1700003600",
                String.join("|", r.getId(), r.getHijo_id(), r.getImagen(), r.getEstado(), r.getCreated()));
        // A list given as an object instead of an array gives null.
        assertNull(ProtectioParse.reportesHijos("{'list':{}}"));
    }
}
