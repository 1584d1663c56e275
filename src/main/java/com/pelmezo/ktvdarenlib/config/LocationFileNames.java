/*
 * Builds versioned XML file names; version 3 gives locationrenqiinfo3.xml.
 */
package com.pelmezo.ktvdarenlib.config;

public class LocationFileNames {

    public static String getLocationFileName(int version){
        return "locationrenqiinfo" + version + ".xml";
    }


}
