/*
 * Turns a JSON object into a SearchRefine for Gson. Most keys are handed to the Gson context with
 * a TypeToken that fixes their generic type. The facets object is walked by hand so that only
 * entries whose value is itself a JSON object are kept. The five results are then placed on a new
 * SearchRefine through its setters.
 */
package com.tornerex.models;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SearchRefineDeserializer implements JsonDeserializer<SearchRefine> {

    @Override
    public SearchRefine deserialize(final JsonElement json, Type typeOfT,
            JsonDeserializationContext context) {
        final JsonObject root = json.getAsJsonObject();

        // The anonymous TypeToken subclass captures the full generic type, so Gson builds
        // SearchRefineUniversalItem elements instead of generic maps.
        final List<SearchRefineUniversalItem> categorySpecific = context.deserialize(
                root.get("category_specific"),
                new TypeToken<List<SearchRefineUniversalItem>>() {
                }.getType());

        final Map<String, String> facetMapping = context.deserialize(
                root.get("facet_mapping"),
                new TypeToken<Map<String, String>>() {
                }.getType());

        // Example: {"a": {"c": ["r"]}, "b": 5} keeps only "a", mapped to {"c": ["r"]}, and drops
        // "b" because its value is not a JSON object.
        final Map<String, Map<String, List<String>>> facets = new HashMap<>();
        final JsonObject facetsObject = root.get("facets").getAsJsonObject();
        final Set<Entry<String, JsonElement>> facetsSet = facetsObject.entrySet();

        for (final Entry<String, JsonElement> entry : facetsSet) {
            final String key = entry.getKey();
            final JsonElement element = entry.getValue();
            if (element.isJsonObject()) {
                facets.put(key, context.deserialize(element,
                        new TypeToken<Map<String, List<String>>>() {
                        }.getType()));
            }
        }

        // Each value is deserialized as a list of strings, keyed by the JSON field name.
        final Map<String, List<String>> facetsRequired = context.deserialize(
                root.get("facets_required"),
                new TypeToken<Map<String, List<String>>>() {
                }.getType());

        final List<SearchRefineUniversalItem> universal = context.deserialize(
                root.get("universal"),
                new TypeToken<List<SearchRefineUniversalItem>>() {
                }.getType());

        // Uses the no-argument constructor and then the setters, which store each deserialized
        // collection as it is.
        final SearchRefine searchRefine = new SearchRefine();
        searchRefine.setSearchRefineCategorySpecific(categorySpecific);
        searchRefine.setSearchRefineFacetMapping(facetMapping);
        searchRefine.setSearchRefineFacets(facets);
        searchRefine.setSearchRefineFacetsRequired(facetsRequired);
        searchRefine.setSearchRefineUniversal(universal);

        return searchRefine;
    }
}
