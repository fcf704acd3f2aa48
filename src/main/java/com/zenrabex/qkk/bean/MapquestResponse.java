/*
 * Response shape holding a list of results, each with a list of locations whose parts combine into
 * an address.
 */
package com.zenrabex.qkk.bean;

import java.util.List;

public class MapquestResponse {
    private List<MapquestResult> results;

    public List<MapquestResult> getResults() {
        return results;
    }

    public static class MapquestResult {
        public List<MapquestLocation> locations;
    }

    public static class MapquestLocation {
        private String street;
        private String adminArea5;
        private String adminArea6;

        public String getAddress() {
            // Joins adminArea5, adminArea6 and street with no separator; by Java string
            // concatenation, a null part appears as the text "null".
            return adminArea5 + adminArea6 + street;
        }
    }




}
