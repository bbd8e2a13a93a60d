/*
 * Gson fills sources from the response body; it stays null when the field is absent.
 */
package com.jaldavel.neatnews.data.model;

import java.util.List;

/**
 * The answer of v2/sources.
 */
public class SourceList {
    private List<Source> sources;

    public List<Source> getSources() {
        return sources;
    }
}
