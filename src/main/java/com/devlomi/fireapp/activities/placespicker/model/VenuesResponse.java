/*
 * Plain holders that mirror the nested JSON, from response to venues to location, categories and
 * icon, so Gson can fill the private fields by name. There are no setters. A field missing from
 * the JSON stays null, or 0.0 for lat and lng.
 */
package com.devlomi.fireapp.activities.placespicker.model;

import java.util.List;

/**
 * Foursquare's venues/search answer, read by Gson; only the fields the picker shows.
 */
public final class VenuesResponse {
    /**
     * Field names must match the JSON keys exactly because they are matched by name; renaming one
     * leaves it unfilled without an error.
     */
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static final class Response {
        private List<Venue> venues;

        public List<Venue> getVenues() {
            return venues;
        }
    }

    public static final class Venue {
        private String name;
        private Location location;
        private List<Category> categories;

        public String getName() {
            return name;
        }

        public Location getLocation() {
            return location;
        }

        public List<Category> getCategories() {
            return categories;
        }
    }

    public static final class Location {
        private String address;
        private double lat;
        private double lng;

        public String getAddress() {
            return address;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public static final class Category {
        private Icon icon;

        public Icon getIcon() {
            return icon;
        }
    }

    /**
     * Prefix and suffix arrive as separate strings; nothing in these classes joins them.
     */
    public static final class Icon {
        private String prefix;
        private String suffix;

        public String getPrefix() {
            return prefix;
        }

        public String getSuffix() {
            return suffix;
        }
    }
}
